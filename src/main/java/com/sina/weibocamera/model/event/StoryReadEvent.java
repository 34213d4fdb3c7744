/*
 * Carries the id of the story that was read.
 */
package com.sina.weibocamera.model.event;

public class StoryReadEvent {
	public String mStoryId;

	public StoryReadEvent(String id) {
		mStoryId = id;
	}
}
