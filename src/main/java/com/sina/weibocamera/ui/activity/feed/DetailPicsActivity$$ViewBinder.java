/*
 * Binds the five view fields of DetailPicsActivity to views from its layout by id, and returns an
 * unbinder that clears those fields again. bind looks up each required view, casts it to the
 * field's type and stores it on the target. ViewUnbinder keeps the target so that a single unbind
 * call can null the same fields.
 */
package com.sina.weibocamera.ui.activity.feed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class DetailPicsActivity$$ViewBinder<T extends DetailPicsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the field name in its message when the id is absent, so a layout
    // missing any of these ids stops binding here.
    view = finder.findRequiredView(source, R.id.pics, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pics, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pic_num, "field 'numText'");
    target.numText = finder.castView(view, R.id.pic_num, "field 'numText'");
    view = finder.findRequiredView(source, R.id.detail_get, "field 'mGet'");
    target.mGet = finder.castView(view, R.id.detail_get, "field 'mGet'");
    view = finder.findRequiredView(source, R.id.detail_save, "field 'mSave'");
    target.mSave = finder.castView(view, R.id.detail_save, "field 'mSave'");
    view = finder.findRequiredView(source, R.id.detail_bottom_bar, "field 'mBottom'");
    target.mBottom = finder.castView(view, R.id.detail_bottom_bar, "field 'mBottom'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends DetailPicsActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call throws, because the first call clears target below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mViewPager = null;
      target.numText = null;
      target.mGet = null;
      target.mSave = null;
      target.mBottom = null;
      target = null;
    }
  }
}
