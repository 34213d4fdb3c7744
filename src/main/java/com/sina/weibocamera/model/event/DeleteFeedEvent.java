/*
 * Carries the feed to drop after a delete.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

public class DeleteFeedEvent {
	public Feed feed;

	public DeleteFeedEvent(Feed feed) {
		this.feed = feed;
	}
}
