/*
 * Carries a uuid string and a needPlay flag for a video pause.
 */
package com.sina.weibocamera.model.event;

public class VideoPauseEvent {
	public String uuid;
	public boolean needPlay;

	public VideoPauseEvent(String uuid, boolean needPlay) {
		this.uuid = uuid;
		this.needPlay = needPlay;
	}
}
