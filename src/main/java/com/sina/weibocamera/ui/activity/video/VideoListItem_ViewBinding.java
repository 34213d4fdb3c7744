/*
 * Fills VideoListItem's five view fields by id from a root view and clears them on unbind. Each
 * findRequiredViewAsType lookup throws when the id is missing or has the wrong type, and the
 * description string names the field in that error.
 */
package com.sina.weibocamera.ui.activity.video;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.ui.view.UserAvatarView;

public class VideoListItem_ViewBinding implements Unbinder {
  private VideoListItem target;

  public VideoListItem_ViewBinding(VideoListItem target, View source) {
    this.target = target;

    target.mVideoHomeUserImage = Utils.findRequiredViewAsType(source, R.id.video_home_user_image, "field 'mVideoHomeUserImage'", UserAvatarView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mLikeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'mLikeCount'", TextView.class);
    target.mImageCover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'mImageCover'", IconImageView.class);
  }

  @Override
  public void unbind() {
    VideoListItem target = this.target;
    // Unbinding works only once; a second call finds target already null and throws. Afterwards
    // the item's view fields are null, so bindItem must not run until the item is bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoHomeUserImage = null;
    target.mUserName = null;
    target.mContent = null;
    target.mLikeCount = null;
    target.mImageCover = null;
  }
}
