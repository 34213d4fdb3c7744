/*
 * Binding for VideoShareSegment, used by ButterKnife.bind: the constructor finds each of the seven
 * bound views by id under the source view and assigns it to the segment's field, and unbind nulls
 * those fields. findRequiredViewAsType throws when an id is missing or the view has another type,
 * so the layout must contain all seven views.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoShareSegment_ViewBinding implements Unbinder {
  private VideoShareSegment target;

  public VideoShareSegment_ViewBinding(VideoShareSegment target, View source) {
    this.target = target;

    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ImageView.class);
    target.mWeixin = Utils.findRequiredViewAsType(source, R.id.weixin, "field 'mWeixin'", TextView.class);
    target.mFriend = Utils.findRequiredViewAsType(source, R.id.friend, "field 'mFriend'", TextView.class);
    target.mQzone = Utils.findRequiredViewAsType(source, R.id.qzone, "field 'mQzone'", TextView.class);
    target.mQq = Utils.findRequiredViewAsType(source, R.id.qq, "field 'mQq'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'mShareLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoShareSegment target = this.target;
    if (target == null) {
      // A second unbind fails, because the first one already set target to null.
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mShareView = null;
    target.mWeixin = null;
    target.mFriend = null;
    target.mQzone = null;
    target.mQq = null;
    target.mCancel = null;
    target.mShareLayout = null;
  }
}
