package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.ui.view.NoDataBackgroundView;

/**
 * The retry button of the empty background loads the first page again.
 */
class RecommendPicsRetryListener implements NoDataBackgroundView.OnButtonClickListener {

    private final DiscoverRecommendPicsActivity mActivity;

    RecommendPicsRetryListener(DiscoverRecommendPicsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onButtonClick() {
        mActivity.refreshFirstPage();
    }
}
