package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.util.ArrayList;

/**
 * Starts the picture grid off the main thread: the tab's cached page shows first, then the first
 * page is asked for again.
 */
class RecommendPicsLoadEvent implements Runnable {

    private final DiscoverRecommendPicsActivity mActivity;

    RecommendPicsLoadEvent(DiscoverRecommendPicsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        final ArrayList<JsonFeed> cached = DataCache.getInstance().get(mActivity.cacheKey);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) {
                    return;
                }
                if (cached != null && !cached.isEmpty()) {
                    mActivity.feeds = cached;
                    RecommendPicsRequest.show(mActivity);
                    mActivity.loadPics("1");
                } else {
                    mActivity.refreshFirstPage();
                }
            }
        });
    }
}
