/*
 * Binds a VideoEditActivity's preview container and back image from a source view into its fields,
 * and clears both fields again on unbind. No click handlers are wired here.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.weibo.image.core.view.ProcessRelativeContainer;

public class VideoEditActivity_ViewBinding implements Unbinder {
  private VideoEditActivity target;

  public VideoEditActivity_ViewBinding(VideoEditActivity target, View source) {
    this.target = target;

    target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.frame, "field 'mPreviewLayout'", ProcessRelativeContainer.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoEditActivity target = this.target;
    // A null target marks the bindings as already cleared, so calling unbind twice throws instead
    // of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewLayout = null;
    target.mBack = null;
  }
}
