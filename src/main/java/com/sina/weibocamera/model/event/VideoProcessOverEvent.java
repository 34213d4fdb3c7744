/*
 * Carries no data; receivers act on the event's type alone.
 */
package com.sina.weibocamera.model.event;

/**
 * 视频处理完成
 *
 */
public class VideoProcessOverEvent {
	public VideoProcessOverEvent() {
		
	}
}
