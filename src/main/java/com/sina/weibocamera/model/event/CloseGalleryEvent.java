/*
 * Carries no data; receivers act on the event's type alone.
 */
package com.sina.weibocamera.model.event;

/**
 * 关闭gallery
 *
 */
public class CloseGalleryEvent {
	public CloseGalleryEvent() {
		
	}
}
