/*
 * Binds seven views from the activity's layout into the fields of a ProfileActivity target and
 * returns an Unbinder that clears those fields again. bind looks up each view by id, casts it to
 * the field's type and assigns it. createUnbinder supplies the TargetUnbinder that holds the
 * target until unbind runs. bind must finish before the activity reads any of these fields. unbind
 * nulls the same seven fields and drops its reference to the target.
 */
package com.sina.weibocamera.ui.activity.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.EmptyListView;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.IconTabView;
import com.sina.weibocamera.ui.view.PullDownSwipeRefreshLayout;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup so that it holds the same target whose fields are
    // filled below.
    TargetUnbinder<T> unbinder = createUnbinder(target);
    View view1;
    // findRequiredView fails when the id is absent from source. The quoted field name only labels
    // that failure, so a layout missing any of these ids stops binding at that point.
    view1 = finder.findRequiredView(source, R.id.add_focus_layout, "field 'mAddFocusBtn'");
    target.mAddFocusBtn = (FocusButton) finder.castView(view1, R.id.add_focus_layout, "field 'mAddFocusBtn'");
    view1 = finder.findRequiredView(source, R.id.focus_shadow_bottom, "field 'mFocusBtnShadow'");
    target.mFocusBtnShadow = (ImageView) finder.castView(view1, R.id.focus_shadow_bottom, "field 'mFocusBtnShadow'");
    view1 = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = (EmptyListView) finder.castView(view1, R.id.listview, "field 'mListView'");
    view1 = finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (PullDownSwipeRefreshLayout) finder.castView(view1, R.id.refresh_layout, "field 'mRefreshLayout'");
    view1 = finder.findRequiredView(source, R.id.actionbar, "field 'mActionBar'");
    target.mActionBar = (ActionBar) finder.castView(view1, R.id.actionbar, "field 'mActionBar'");
    view1 = finder.findRequiredView(source, R.id.tabview_float, "field 'mTabViewFloat'");
    target.mTabViewFloat = (IconTabView) finder.castView(view1, R.id.tabview_float, "field 'mTabViewFloat'");
    view1 = finder.findRequiredView(source, R.id.float_layout, "field 'mFloatLayout'");
    target.mFloatLayout = (RelativeLayout) finder.castView(view1, R.id.float_layout, "field 'mFloatLayout'");
    return unbinder;
  }

  /**
   * Protected so that a subclass binder can return its own unbinder for the same target.
   */
  protected TargetUnbinder<T> createUnbinder(T target) {
    return new TargetUnbinder<>(target);
  }

  protected static class TargetUnbinder<T extends ProfileActivity> implements Unbinder {
    private T target;

    protected TargetUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // The target is set to null at the end of the first unbind, so a second call throws here
      // instead of clearing fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mAddFocusBtn = null;
      target.mFocusBtnShadow = null;
      target.mListView = null;
      target.mRefreshLayout = null;
      target.mActionBar = null;
      target.mTabViewFloat = null;
      target.mFloatLayout = null;
      // Dropping the reference lets the activity be collected even while this unbinder object is
      // still reachable.
      target = null;
    }
  }
}
