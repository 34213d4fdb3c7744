/*
 * Carries a single feed, in mFeed, for an invalid-video update.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

public class UpdateInvalidVideo {

	public Feed mFeed;

	public UpdateInvalidVideo(Feed feed) {
		mFeed = feed;
	}

}
