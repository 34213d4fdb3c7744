package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;

/**
 * Reaching the end of the picture grid asks for the next page.
 */
class RecommendPicsLoadMoreListener implements PullToRefreshListView.OnLoadMoreListener {

    private final DiscoverRecommendPicsActivity mActivity;

    RecommendPicsLoadMoreListener(DiscoverRecommendPicsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLoadMore() {
        mActivity.loadPics("2");
    }
}
