package com.sina.weibocamera.ui.activity.discover;

/**
 * The recommended-users screen's listener on the older event queue.
 */
class EventListener {

    private final DiscoverRecommendUsersActivity mActivity;

    EventListener(DiscoverRecommendUsersActivity activity) {
        mActivity = activity;
    }
}
