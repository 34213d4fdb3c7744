package com.sina.weibocamera.ui.activity.discover;

import android.app.Activity;
import android.view.View;

import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.activity.feed.FeedDetailActivity;

import java.util.List;

/**
 * Opens the feed behind one of a discover row's three pictures.
 */
class TopicPicClickListener implements View.OnClickListener {

    private final DiscoverMainActivity.TopicAdapter.TopicViewHolder mHolder;
    private final List<JsonFeed> mFeeds;
    private final int mIndex;

    TopicPicClickListener(DiscoverMainActivity.TopicAdapter.TopicViewHolder holder, List<JsonFeed> feeds, int index) {
        mHolder = holder;
        mFeeds = feeds;
        mIndex = index;
    }

    @Override
    public void onClick(View v) {
        FeedDetailActivity.jumpToThis((Activity) v.getContext(), null, mFeeds.get(mIndex), false);
    }
}
