/*
 * ButterKnife binding for PostCommentActivity: the constructor looks up each bound id in the
 * source view and writes it into the activity's field, and Utils.findRequiredView or
 * findRequiredViewAsType fails when a view is missing or of another type. unbind nulls the same
 * fields and clears target, so a second unbind throws IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.EmotionView;

public class PostCommentActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which is what the check in unbind relies
   * on.
   */
  private PostCommentActivity target;

  public PostCommentActivity_ViewBinding(PostCommentActivity target, View source) {
    this.target = target;

    // Bound as a plain View, so unlike the lines below no type check applies.
    target.mRootView = Utils.findRequiredView(source, R.id.input_root, "field 'mRootView'");
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.reply_edit, "field 'mEditText'", EditText.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendButton'", TextView.class);
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
    target.mEmotionButton = Utils.findRequiredViewAsType(source, R.id.emotion_btn, "field 'mEmotionButton'", ImageView.class);
    target.mAtButton = Utils.findRequiredViewAsType(source, R.id.at_btn, "field 'mAtButton'", ImageView.class);
    target.mInputToolBar = Utils.findRequiredViewAsType(source, R.id.input_toolbar_layout, "field 'mInputToolBar'", LinearLayout.class);
    target.mEmotionView = Utils.findRequiredViewAsType(source, R.id.emotion_view, "field 'mEmotionView'", EmotionView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PostCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mEditText = null;
    target.mSendButton = null;
    target.mInputLayout = null;
    target.mEmotionButton = null;
    target.mAtButton = null;
    target.mInputToolBar = null;
    target.mEmotionView = null;
    target.mBottomLayout = null;
  }
}
