/*
 * Carries a feed and a needRefresh flag that every caller must pass.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

public class LikeEvent {
	public Feed feed;
	public boolean needRefresh;

	public LikeEvent(Feed feed, boolean needRefresh) {
		this.feed = feed;
		this.needRefresh = needRefresh;
	}
}
