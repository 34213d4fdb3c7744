/*
 * Finds the save button and save toast by id under the root view and assigns them to
 * VideoSaveSegment's fields; unbind nulls both fields.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoSaveSegment_ViewBinding implements Unbinder {
  private VideoSaveSegment target;

  public VideoSaveSegment_ViewBinding(VideoSaveSegment target, View source) {
    this.target = target;

    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'mSaveButton'", ImageView.class);
    target.mSaveToast = Utils.findRequiredViewAsType(source, R.id.save_toast, "field 'mSaveToast'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoSaveSegment target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveButton = null;
    target.mSaveToast = null;
  }
}
