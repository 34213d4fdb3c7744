/*
 * Binds the sound_btn TextView into a VideoVoiceSegment when constructed and clears it on unbind;
 * findRequiredViewAsType throws if the view is missing or has another type.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoVoiceSegment_ViewBinding implements Unbinder {
  private VideoVoiceSegment target;

  public VideoVoiceSegment_ViewBinding(VideoVoiceSegment target, View source) {
    this.target = target;

    target.mSoundButton = Utils.findRequiredViewAsType(source, R.id.sound_btn, "field 'mSoundButton'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoVoiceSegment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind reach the throw above.
    this.target = null;

    target.mSoundButton = null;
  }
}
