/*
 * Binds the five UserHeaderView widget fields by id and clears them again. The two-argument
 * constructor finds each view under source and casts it; a missing or wrongly typed view causes a
 * failure that names the field. unbind nulls the same fields and works only once: a second call
 * throws IllegalStateException.
 */
package com.sina.weibocamera.ui.view.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.RoundedImageView;

public class UserHeaderView_ViewBinding implements Unbinder {
    private UserHeaderView target;

    public UserHeaderView_ViewBinding(UserHeaderView target) {
        // The target itself serves as the root searched for the views.
        this(target, target);
    }

    public UserHeaderView_ViewBinding(UserHeaderView target, View source) {
        this.target = target;

        target.portrait = Utils.findRequiredViewAsType(source, R.id.portrait, "field 'portrait'", RoundedImageView.class);
        target.mask = Utils.findRequiredViewAsType(source, R.id.portrait_mask, "field 'mask'", ImageView.class);
        target.nick = Utils.findRequiredViewAsType(source, R.id.screen_name, "field 'nick'", TextView.class);
        target.time_from = Utils.findRequiredViewAsType(source, R.id.time_from, "field 'time_from'", TextView.class);
        target.mHeaderMoreBtn = Utils.findRequiredViewAsType(source, R.id.header_more_btn, "field 'mHeaderMoreBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserHeaderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.portrait = null;
        target.mask = null;
        target.nick = null;
        target.time_from = null;
        target.mHeaderMoreBtn = null;
    }
}
