/*
 * Binding for VideoToolbarSegment: it finds the top and right bars by id as plain views, throwing
 * if either is missing, and nulls both on unbind. A second unbind throws because target is already
 * null.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoToolbarSegment_ViewBinding implements Unbinder {
  private VideoToolbarSegment target;

  public VideoToolbarSegment_ViewBinding(VideoToolbarSegment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredView(source, R.id.process_topbar, "field 'mTopBar'");
    target.mRightBar = Utils.findRequiredView(source, R.id.process_rightbar, "field 'mRightBar'");
  }

  @Override
  public void unbind() {
    VideoToolbarSegment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mTopBar = null;
    target.mRightBar = null;
  }
}
