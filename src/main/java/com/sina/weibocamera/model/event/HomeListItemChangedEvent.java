/*
 * Carries the feed whose home-list item changed.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

public class HomeListItemChangedEvent {
	public Feed feed;

	public HomeListItemChangedEvent(Feed feed) {
		this.feed = feed;
	}
}
