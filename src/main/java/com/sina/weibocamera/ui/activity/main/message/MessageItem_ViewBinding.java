/*
 * Looks up the nine row views of a MessageItem by id in the given root view and assigns them to
 * its fields. Each lookup throws IllegalStateException, naming the quoted field, when the id is
 * missing or has the wrong class. unbind nulls the same fields and can run only once.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SquareImageView;
import com.sina.weibocamera.ui.view.UserAvatarView;

public class MessageItem_ViewBinding implements Unbinder {
  private MessageItem target;

  public MessageItem_ViewBinding(MessageItem target, View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.msg_avatar, "field 'mAvatar'", UserAvatarView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.msg_name, "field 'mName'", TextView.class);
    target.mTip = Utils.findRequiredViewAsType(source, R.id.msg_tip, "field 'mTip'", TextView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.msg_content, "field 'mTextView'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.msg_time, "field 'mTime'", TextView.class);
    // findRequiredView checks only that the id exists. mRightLayout is a plain View, so no type
    // check is done.
    target.mRightLayout = Utils.findRequiredView(source, R.id.msg_right_layout, "field 'mRightLayout'");
    target.mImage = Utils.findRequiredViewAsType(source, R.id.msg_image_view, "field 'mImage'", SquareImageView.class);
    target.mDotIcon = Utils.findRequiredViewAsType(source, R.id.msg_dot_icon, "field 'mDotIcon'", ImageView.class);
    target.mTopicBtn = Utils.findRequiredViewAsType(source, R.id.msg_topic_btn, "field 'mTopicBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageItem target = this.target;
    // Clearing target before the fields means a second call fails here rather than silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
    target.mTip = null;
    target.mTextView = null;
    target.mTime = null;
    target.mRightLayout = null;
    target.mImage = null;
    target.mDotIcon = null;
    target.mTopicBtn = null;
  }
}
