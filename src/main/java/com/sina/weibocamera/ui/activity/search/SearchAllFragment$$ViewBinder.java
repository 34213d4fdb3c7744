/*
 * Fills the three view fields of a SearchAllFragment from its inflated layout and returns an
 * unbinder that clears them again. bind looks each view up by id, with the Finder failing when a
 * required view is missing, then casts it to the field's type. The unbinder keeps the target until
 * unbind nulls the fields and drops its own reference.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.LoadingView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class SearchAllFragment$$ViewBinder<T extends SearchAllFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    return unbinder;
  }

  /**
   * A subclass binder can override this to return another unbinder for the same target.
   */
  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<T>(target);
  }

  protected static class FragmentUnbinder<T extends SearchAllFragment> implements Unbinder {
    private T target;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call finds target already null and returns without touching any fields.
      if (target == null) {
        return;
      }
      target.mLoadingView = null;
      target.mListview = null;
      target.mEmptyView = null;
      target = null;
    }
  }
}
