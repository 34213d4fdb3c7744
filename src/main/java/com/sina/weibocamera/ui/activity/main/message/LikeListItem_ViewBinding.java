/*
 * Connects a LikeListItem to the views of its row. The constructor looks up each id in the source
 * view and assigns the matching field, and unbind sets all of those fields back to null.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SquareImageView;
import com.sina.weibocamera.ui.view.UserAvatarView;

public class LikeListItem_ViewBinding implements Unbinder {
  private LikeListItem target;

  public LikeListItem_ViewBinding(LikeListItem target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.like_avatar, "field 'mAvatar'", UserAvatarView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.like_name, "field 'mName'", TextView.class);
    target.mTip = Utils.findRequiredViewAsType(source, R.id.like_tip, "field 'mTip'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.like_time, "field 'mTime'", TextView.class);
    // mRightLayout is looked up as a plain View, so no type check is made for it.
    target.mRightLayout = Utils.findRequiredView(source, R.id.like_right_layout, "field 'mRightLayout'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.like_image_view, "field 'mImage'", SquareImageView.class);
  }

  @Override
  public void unbind() {
    LikeListItem target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
    target.mTip = null;
    target.mTime = null;
    target.mRightLayout = null;
    target.mImage = null;
  }
}
