/*
 * Inflated tab-item views get their icon and indicator image views copied into a
 * MainFragment.TabItemHolder's fields, and unbind later clears those fields. The constructor must
 * run before unbind, and unbind may succeed only once per binding.
 */
package com.sina.weibocamera.ui.activity.main;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class MainFragment$TabItemHolder_ViewBinding implements Unbinder {
  private MainFragment.TabItemHolder target;

  public MainFragment$TabItemHolder_ViewBinding(MainFragment.TabItemHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.tab_icon, "field 'icon'", ImageView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator, "field 'indicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainFragment.TabItemHolder target = this.target;
    // The target reference is nulled on the first call, so any second unbind throws here instead
    // of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.indicator = null;
  }
}
