/*
 * Binds the privacy screen's details label to mDetails when constructed, which needs the inflated
 * layout, and sets it to null in unbind. A second unbind throws IllegalStateException because
 * target is already cleared.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class SettingPrivacyActivity_ViewBinding implements Unbinder {
  private SettingPrivacyActivity target;

  public SettingPrivacyActivity_ViewBinding(SettingPrivacyActivity target, View source) {
    this.target = target;

    target.mDetails = Utils.findRequiredViewAsType(source, R.id.details, "field 'mDetails'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingPrivacyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetails = null;
  }
}
