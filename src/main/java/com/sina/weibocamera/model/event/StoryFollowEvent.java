/*
 * Carries a single user id string for a follow from a story.
 */
package com.sina.weibocamera.model.event;

public class StoryFollowEvent {

	public String uid;

	public StoryFollowEvent(String uid) {
		this.uid = uid;
	}

}
