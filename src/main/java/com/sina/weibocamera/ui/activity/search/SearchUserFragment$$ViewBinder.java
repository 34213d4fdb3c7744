/*
 * Wires the four views of a SearchUserFragment from its inflated layout and returns an unbinder
 * that clears them again. bind looks up each id through the Finder, casts the view to the field's
 * type and stores it on the target. The unbinder keeps the target only until unbind nulls the same
 * four fields. createUnbinder lets a subclass supply its own unbinder before any field is set.
 */
package com.sina.weibocamera.ui.activity.search;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.LoadingView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class SearchUserFragment$$ViewBinder<T extends SearchUserFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each required lookup fails, naming the quoted field, when the id is absent from source, so
    // every id here must exist in the fragment's layout.
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    return unbinder;
  }

  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<>(target);
  }

  protected static class FragmentUnbinder<T extends SearchUserFragment> implements Unbinder {
    private T target;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws because the first call drops the target reference at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mLoadingView = null;
      target.mSwipeRefreshLayout = null;
      target.mListView = null;
      target.mEmptyView = null;
      target = null;
    }
  }
}
