/*
 * Implements ButterKnife binding for MainActivity: it finds the ControlViewPager by id and assigns
 * it to mPager, failing if the view is missing or has the wrong type. unbind clears the field and
 * throws IllegalStateException if called twice.
 */
package com.sina.weibocamera.ui.activity.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.widget.ControlViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.main_pager, "field 'mPager'", ControlViewPager.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
  }
}
