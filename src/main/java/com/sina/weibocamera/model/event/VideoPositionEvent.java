/*
 * Event holding a video URL, a playback position and a playing flag in public mutable fields.
 */
package com.sina.weibocamera.model.event;

public class VideoPositionEvent {
	public String videoUrl;
	public int position;
	public boolean play;
	
	public VideoPositionEvent(String url, int pos, boolean isPlaying) {
		videoUrl = url;
		position = pos;
		play = isPlaying;
	}
	
}
