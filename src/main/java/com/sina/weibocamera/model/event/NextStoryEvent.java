/*
 * Carries a single isNext flag for moving between stories.
 */
package com.sina.weibocamera.model.event;

public class NextStoryEvent {

	public boolean isNext;

	public NextStoryEvent(boolean isNext) {
		this.isNext = isNext;
	}

}
