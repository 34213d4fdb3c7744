package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;

/**
 * Reaching the end of the topic list asks for the next page.
 */
class DiscoverMainLoadMoreListener implements PullToRefreshListView.OnLoadMoreListener {

    private final DiscoverMainActivity mActivity;

    DiscoverMainLoadMoreListener(DiscoverMainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLoadMore() {
        mActivity.loadTopics("2", false);
    }
}
