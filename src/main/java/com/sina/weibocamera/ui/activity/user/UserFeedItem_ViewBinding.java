/*
 * Assigns UserFeedItem.mImage from the R.id.image view inside a row, failing if it is missing or
 * of the wrong type, and nulls it again on unbind; a second unbind throws IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.IconImageView;

public class UserFeedItem_ViewBinding implements Unbinder {
    private UserFeedItem target;

    public UserFeedItem_ViewBinding(UserFeedItem target, View source) {
        this.target = target;

        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", IconImageView.class);
    }

    @Override
    public void unbind() {
        UserFeedItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
    }
}
