/*
 * Fills VideoListItem's six view fields from an inflated row and clears them on unbind.
 */
package com.sina.weibocamera.ui.view.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class VideoListItem_ViewBinding implements Unbinder {
  private VideoListItem target;

  /**
   * Each view is looked up by id and cast to its field type. The lookup throws if the view is
   * missing or of another type, naming the field in the message.
   */
  public VideoListItem_ViewBinding(VideoListItem target, View source) {
    this.target = target;

    target.mVideoHomeUserImage = Utils.findRequiredViewAsType(source, R.id.video_home_user_image, "field 'mVideoHomeUserImage'", UserHeadRoundedImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mLikeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'mLikeCount'", TextView.class);
    target.mImageCover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'mImageCover'", IconImageView.class);
    target.mWebpCover = Utils.findRequiredViewAsType(source, R.id.webp_cover, "field 'mWebpCover'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    VideoListItem target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the item's view fields are null, so bindData must not run again until the views
    // are bound anew.
    target.mVideoHomeUserImage = null;
    target.mUserName = null;
    target.mContent = null;
    target.mLikeCount = null;
    target.mImageCover = null;
    target.mWebpCover = null;
  }
}
