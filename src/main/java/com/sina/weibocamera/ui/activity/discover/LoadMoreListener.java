package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;

/**
 * Reaching the end of the user list asks for the next page.
 */
class LoadMoreListener implements PullToRefreshListView.OnLoadMoreListener {

    private final DiscoverRecommendUsersActivity mActivity;

    LoadMoreListener(DiscoverRecommendUsersActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLoadMore() {
        mActivity.loadUsers("2");
    }
}
