package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.ui.view.NoDataBackgroundView;

/**
 * The retry button of the empty background loads the first page of users again.
 */
class RetryListener implements NoDataBackgroundView.OnButtonClickListener {

    private final DiscoverRecommendUsersActivity mActivity;

    RetryListener(DiscoverRecommendUsersActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onButtonClick() {
        mActivity.reload();
    }
}
