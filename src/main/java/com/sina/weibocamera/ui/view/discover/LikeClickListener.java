package com.sina.weibocamera.ui.view.discover;

import android.view.View;

import com.sina.weibocamera.model.json.feed.JsonFeed;

/**
 * The like button turns the picture's like over; it takes no taps until the answer is in.
 */
class LikeClickListener implements View.OnClickListener {

    private final DiscoverRecommendPicsItem mItem;
    private final JsonFeed mFeed;

    LikeClickListener(DiscoverRecommendPicsItem item, JsonFeed feed) {
        mItem = item;
        mFeed = feed;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        mItem.requestLikeStatus(!mItem.isLiked, mFeed);
    }
}
