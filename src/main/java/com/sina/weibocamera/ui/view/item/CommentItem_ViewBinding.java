/*
 * Fills CommentItem's five view fields from an inflated row and clears them again on unbind.
 */
package com.sina.weibocamera.ui.view.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.RoundedImageView;

public class CommentItem_ViewBinding implements Unbinder {
  private CommentItem target;

  /**
   * Each lookup throws if the id is missing from the layout or the view has the wrong type. The
   * quoted field name is used in that error message.
   */
  public CommentItem_ViewBinding(CommentItem target, View source) {
    this.target = target;

    target.mHeader = Utils.findRequiredViewAsType(source, R.id.comment_item_header, "field 'mHeader'", RoundedImageView.class);
    target.mHeaderVip = Utils.findRequiredViewAsType(source, R.id.comment_item_header_mask, "field 'mHeaderVip'", ImageView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.comment_item_name, "field 'mNickname'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.comment_item_time, "field 'mTime'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.comment_item_content, "field 'mContent'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentItem target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeader = null;
    target.mHeaderVip = null;
    target.mNickname = null;
    target.mTime = null;
    target.mContent = null;
  }
}
