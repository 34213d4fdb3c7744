/*
 * Binds the three views an AttentionMainActivity needs from its layout into its fields, and clears
 * them again on unbind. bind looks up each view by id from source, casts it to the field's type,
 * and returns the unbinder made by createUnbinder, which a subclass can override. The unbinder
 * keeps the target until unbind nulls the three fields and drops its own reference.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class AttentionMainActivity$$ViewBinder<T extends AttentionMainActivity> implements butterknife.internal.ViewBinder<T> {
  @Override
  public Unbinder bind(butterknife.internal.Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView is used for every field, so each of these ids must be present in the bound
    // layout; the string only names the field in any resulting error.
    view = (View) finder.findRequiredView(source, R.id.background, "field 'mEmptyView'");
    target.mEmptyView = (NoDataBackgroundView) finder.castView(view, R.id.background, "field 'mEmptyView'");
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'mPushListView'");
    target.mPushListView = (ListView) finder.castView(view, R.id.listview, "field 'mPushListView'");
    view = (View) finder.findRequiredView(source, R.id.refresh_layout, "field 'mSwipeLayout'");
    target.mSwipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.refresh_layout, "field 'mSwipeLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AttentionMainActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target.mEmptyView = null;
      target.mPushListView = null;
      target.mSwipeLayout = null;
      // Clearing the reference as well as the fields means the unbinder no longer holds the
      // activity after unbinding.
      target = null;
    }

  }
}
