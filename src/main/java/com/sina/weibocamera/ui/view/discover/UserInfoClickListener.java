/*
 * Opens the user page of a picture's author, using the item's context. When the item has no user,
 * a tap on the author line does nothing.
 */
package com.sina.weibocamera.ui.view.discover;

import android.view.View;

import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.ui.activity.user.UserActivity;

/**
 * The author line of a picture opens the author's page.
 */
class UserInfoClickListener implements View.OnClickListener {

    private final DiscoverRecommendPicsItem mItem;
    private final JsonUser mUser;

    UserInfoClickListener(DiscoverRecommendPicsItem item, JsonUser user) {
        mItem = item;
        mUser = user;
    }

    @Override
    public void onClick(View v) {
        // A feed without a user leaves the tap with no effect.
        if (mUser != null) {
            UserActivity.launchById(mItem.getContext(), mUser.getId());
        }
    }
}
