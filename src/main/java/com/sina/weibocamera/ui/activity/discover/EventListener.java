package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.model.request.RUserAddFollow;
import com.sina.weibocamera.model.request.RUserDelFollow;
import com.sina.weibocamera.utils.task.EventBus2;

/**
 * The recommended-users screen's listener on the older event queue: an answered follow or unfollow
 * of a row's user is written into that user, and the rows show it.
 */
class EventListener implements EventBus2.Listener {

    private final DiscoverRecommendUsersActivity mActivity;

    EventListener(DiscoverRecommendUsersActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof RUserAddFollow) {
            ((RUserAddFollow) event).updateStatus(true);
        } else if (event instanceof RUserDelFollow) {
            ((RUserDelFollow) event).mUser.setFollowing(false);
        } else {
            return;
        }
        mActivity.adapter.notifyDataSetChanged();
    }
}
