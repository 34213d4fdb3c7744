package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;

/**
 * Pulling the topic list down asks for its first page again.
 */
class DiscoverMainRefreshListener implements BasePullToRefresh.OnRefreshListener {

    private final DiscoverMainActivity mActivity;

    DiscoverMainRefreshListener(DiscoverMainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onRefresh() {
        mActivity.loadTopics("1", false);
    }
}
