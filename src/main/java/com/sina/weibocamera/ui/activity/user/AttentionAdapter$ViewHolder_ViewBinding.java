/*
 * Binds the five views of an attention list row (content, avatar, name, time and follow button)
 * into the holder's fields, and unbind sets them back to null. Each lookup throws if its id is
 * missing from the row layout, and calling unbind a second time throws because target has already
 * been cleared.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class AttentionAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AttentionAdapter.ViewHolder target;

    public AttentionAdapter$ViewHolder_ViewBinding(AttentionAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
        target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHead'", UserHeadRoundedImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserName'", TextView.class);
        target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
        target.mFocusButton = Utils.findRequiredViewAsType(source, R.id.focus_button, "field 'mFocusButton'", FocusButton.class);
    }

    @Override
    public void unbind() {
        AttentionAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContent = null;
        target.mUserHead = null;
        target.mUserName = null;
        target.mTime = null;
        target.mFocusButton = null;
    }
}
