/*
 * Binding for VideoTextSegment: it assigns the text button and text container from the source view
 * by id, throwing if either is missing or has the wrong type, and nulls both fields on unbind.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoTextSegment_ViewBinding implements Unbinder {
  private VideoTextSegment target;

  public VideoTextSegment_ViewBinding(VideoTextSegment target, View source) {
    this.target = target;

    target.mTextBtn = Utils.findRequiredViewAsType(source, R.id.text_btn, "field 'mTextBtn'", TextView.class);
    target.mTextContainer = Utils.findRequiredViewAsType(source, R.id.text_container_layout, "field 'mTextContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideoTextSegment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Clearing target first makes any later unbind throw.
    this.target = null;

    target.mTextBtn = null;
    target.mTextContainer = null;
  }
}
