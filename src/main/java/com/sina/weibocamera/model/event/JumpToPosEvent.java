/*
 * Carries a position, a page number, a cursor string and the feed list that these refer to.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

import java.util.List;

public class JumpToPosEvent {
	public int mPostion;
	public int mPage;
	public String mCursor;
	public List<Feed> mFeeds;

	public JumpToPosEvent(int postion, int page, String cursor, List<Feed> feeds) {
		mPostion = postion;
		mPage = page;
		mCursor = cursor;
		mFeeds = feeds;
	}
}
