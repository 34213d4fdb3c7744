/*
 * Binds the push screen's three switches to the activity's fields and clears them again in unbind.
 * Each id must resolve to a SwitchButton in source, so the constructor runs after the layout is
 * inflated. unbind sets target to null first, so a second call throws.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.weibo.common.widget.toggle.SwitchButton;

public class SettingPushActivity_ViewBinding implements Unbinder {
  private SettingPushActivity target;

  public SettingPushActivity_ViewBinding(SettingPushActivity target, View source) {
    this.target = target;

    target.mLikeCheckbox = Utils.findRequiredViewAsType(source, R.id.like_checkbox, "field 'mLikeCheckbox'", SwitchButton.class);
    target.mCommentCheckbox = Utils.findRequiredViewAsType(source, R.id.comment_checkbox, "field 'mCommentCheckbox'", SwitchButton.class);
    target.mAtCheckbox = Utils.findRequiredViewAsType(source, R.id.at_checkbox, "field 'mAtCheckbox'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    SettingPushActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLikeCheckbox = null;
    target.mCommentCheckbox = null;
    target.mAtCheckbox = null;
  }
}
