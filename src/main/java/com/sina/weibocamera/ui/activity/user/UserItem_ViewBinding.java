/*
 * Assigns UserItem's four view fields from the row view by id, each found through ButterKnife's
 * Utils.findRequiredViewAsType, which fails when a view is missing or has the wrong type. unbind
 * nulls all four fields and drops the target, so the item no longer holds views afterwards. It is
 * single-use: a second call throws IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserAvatarView;

public class UserItem_ViewBinding implements Unbinder {
  private UserItem target;

  public UserItem_ViewBinding(UserItem target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHead'", UserAvatarView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserName'", TextView.class);
    target.mFocusButton = Utils.findRequiredViewAsType(source, R.id.focus_button, "field 'mFocusButton'", FocusButton.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field cleared first, so a repeated call sees null
    // and throws instead of clearing twice.
    UserItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mUserHead = null;
    target.mUserName = null;
    target.mFocusButton = null;
  }
}
