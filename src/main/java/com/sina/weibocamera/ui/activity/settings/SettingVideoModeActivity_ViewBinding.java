/*
 * Binds the video mode screen's two labels and two selection buttons to the activity's fields and
 * clears them in unbind. Every lookup is required, so the layout must hold each id with a matching
 * TextView or ImageView type. unbind sets target to null first, so any second call throws
 * IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class SettingVideoModeActivity_ViewBinding implements Unbinder {
  private SettingVideoModeActivity target;

  public SettingVideoModeActivity_ViewBinding(SettingVideoModeActivity target, View source) {
    this.target = target;

    target.mListMode = Utils.findRequiredViewAsType(source, R.id.list_mode, "field 'mListMode'", TextView.class);
    target.mListModeBtn = Utils.findRequiredViewAsType(source, R.id.list_mode_btn, "field 'mListModeBtn'", ImageView.class);
    target.mFullscreenMode = Utils.findRequiredViewAsType(source, R.id.fullscreen_mode, "field 'mFullscreenMode'", TextView.class);
    target.mFullscreenModeBtn = Utils.findRequiredViewAsType(source, R.id.fullscreen_mode_btn, "field 'mFullscreenModeBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingVideoModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListMode = null;
    target.mListModeBtn = null;
    target.mFullscreenMode = null;
    target.mFullscreenModeBtn = null;
  }
}
