/*
 * Fills the six view fields of a HomeActivity from its layout and returns an object that can clear
 * them later. bind looks up each view by id in the source, casts it to the field's type and
 * assigns it. The returned unbinder keeps the activity until unbind empties the same six fields.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewBinderUnbinder<T> viewBinderUnbinder = createUnbinder(target);
    View view;
    // The quoted field name goes with each id so that the error raised for a missing required view
    // names the field.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.tabView, "field 'mTabView'");
    target.mTabView = finder.castView(view, R.id.tabView, "field 'mTabView'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.scrollableLayout, "field 'mScrollableLayout'");
    target.mScrollableLayout = finder.castView(view, R.id.scrollableLayout, "field 'mScrollableLayout'");
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipe_layout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    return viewBinderUnbinder;
  }

  /**
   * A subclass binder can override this to return an unbinder that clears more fields.
   */
  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<T>(target);
  }

  protected static class ViewBinderUnbinder<T extends HomeActivity> implements Unbinder {
    private T target;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so a binding can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHeader = null;
      target.mTabView = null;
      target.mViewPager = null;
      target.mScrollableLayout = null;
      target.mSwipeLayout = null;
      target.mEmptyView = null;
      // Dropping the reference releases the activity and marks this unbinder as used.
      this.target = null;
    }
  }
}
