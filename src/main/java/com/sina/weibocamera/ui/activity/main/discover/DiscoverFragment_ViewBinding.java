/*
 * Binds the discover fragment's list, refresh layout and error view with ButterKnife, and sends
 * debounced clicks on the search bar to onSearchClick. unbind clears those fields and the
 * listener, and a second call throws.
 */
package com.sina.weibocamera.ui.activity.main.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.NestedRecyclerView;

public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  /**
   * Held here so unbind can remove the click listener, since the fragment has no field for the
   * search bar.
   */
  private View searchBarView;

  public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", NestedRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    // Looked up only to attach the listener; the text names the method in the error thrown when
    // the id is missing.
    searchBarView = Utils.findRequiredView(source, R.id.discover_search_bar, "method 'onSearchClick'");
    searchBarView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
  }

  @Override
  public void unbind() {
    DiscoverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the guard above.
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mErrorView = null;

    // Detaching the listener stops debounced clicks from reaching a fragment whose bindings are
    // gone.
    searchBarView.setOnClickListener(null);
    searchBarView = null;
  }
}
