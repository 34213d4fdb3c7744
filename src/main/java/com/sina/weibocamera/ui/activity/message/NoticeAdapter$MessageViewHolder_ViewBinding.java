/*
 * Assigns the seven view fields of a NoticeAdapter row holder from the row's root view, each found
 * by resource id and type-checked, and nulls them on unbind. The ids match those of
 * MessageAdapter's holder because both adapters inflate the same row layout.
 */
package com.sina.weibocamera.ui.activity.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.PictureView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class NoticeAdapter$MessageViewHolder_ViewBinding implements Unbinder {
  private NoticeAdapter.MessageViewHolder target;

  /**
   * Runs from ButterKnife.bind in the holder's constructor. A missing id or a mismatched view type
   * fails there, naming the field in the message.
   */
  public NoticeAdapter$MessageViewHolder_ViewBinding(NoticeAdapter.MessageViewHolder target, View source) {
    this.target = target;

    target.mTextView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mTextView'", TextView.class);
    target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHead'", UserHeadRoundedImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mPic0 = Utils.findRequiredViewAsType(source, R.id.image_pic_0, "field 'mPic0'", PictureView.class);
    target.mDotIcon = Utils.findRequiredViewAsType(source, R.id.dot_icon, "field 'mDotIcon'", ImageView.class);
    target.mVideoIcon = Utils.findRequiredViewAsType(source, R.id.video_play_btn, "field 'mVideoIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    NoticeAdapter.MessageViewHolder target = this.target;
    // target is nulled before the fields, so calling unbind twice throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mUserHead = null;
    target.mUserName = null;
    target.mTime = null;
    target.mPic0 = null;
    target.mDotIcon = null;
    target.mVideoIcon = null;
  }
}
