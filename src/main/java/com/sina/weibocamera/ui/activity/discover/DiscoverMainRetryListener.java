package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.ui.view.NoDataBackgroundView;

/**
 * The retry button of the empty background loads the first page again.
 */
class DiscoverMainRetryListener implements NoDataBackgroundView.OnButtonClickListener {

    private final DiscoverMainActivity mActivity;

    DiscoverMainRetryListener(DiscoverMainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onButtonClick() {
        mActivity.refreshFirstPage();
    }
}
