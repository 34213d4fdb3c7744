package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

/**
 * The action bar's back button closes the user list.
 */
class BackClickListener implements View.OnClickListener {

    private final DiscoverRecommendUsersActivity mActivity;

    BackClickListener(DiscoverRecommendUsersActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
