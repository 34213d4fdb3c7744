package com.sina.weibocamera.model.event;

/**
 * Carries the index of the clicked tab.
 */
public class TabClickEvent {
	public int index;

	public TabClickEvent(int index) {
		this.index = index;
	}
}
