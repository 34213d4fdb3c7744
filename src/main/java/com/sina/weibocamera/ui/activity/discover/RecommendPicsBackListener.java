package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

/**
 * The action bar's back button closes the picture grid.
 */
class RecommendPicsBackListener implements View.OnClickListener {

    private final DiscoverRecommendPicsActivity mActivity;

    RecommendPicsBackListener(DiscoverRecommendPicsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
