/*
 * Carries no data; receivers act on the event's type alone.
 */
package com.sina.weibocamera.model.event;

/**
 * 关闭视频录制
 *
 */
public class CloseVideoCameraEvent {
	public CloseVideoCameraEvent() {
		
	}
}
