/*
 * Connects the fragment's four layout fields to views found by resource id, and returns an
 * unbinder that sets them back to null. bind looks up each required view in the source and casts
 * it to the field's type. The unbinder keeps the target until unbind is called.
 */
package com.sina.weibocamera.ui.activity.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SearchTopicFragment$$ViewBinder<T extends SearchTopicFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView throws with the quoted field description when an id is absent, so the
    // layout must contain all four ids.
    target.mLoadingView = finder.castView(finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'"), R.id.loading_view, "field 'mLoadingView'");
    target.mSwipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'"), R.id.refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    target.mEmptyView = finder.castView(finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'"), R.id.empty_view, "field 'mEmptyView'");
    return unbinder;
  }

  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<>(target);
  }

  protected static class FragmentUnbinder<T extends SearchTopicFragment> implements Unbinder {
    private T target;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind finds target already null and throws, so each unbinder can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mLoadingView = null;
      target.mSwipeRefreshLayout = null;
      target.mListView = null;
      target.mEmptyView = null;
      // Dropping the target reference is what makes a repeat call fail at the check above.
      target = null;
    }
  }
}
