/*
 * Assigns AtSearchActivity's search bar, refresh layout and recycler view fields from the views
 * with matching ids under a root view, and sets them back to null on unbind.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class AtSearchActivity_ViewBinding implements Unbinder {
    private AtSearchActivity target;

    public AtSearchActivity_ViewBinding(AtSearchActivity target, View source) {
        this.target = target;

        // Binding fails at once when an id is missing or, for the typed lookups, when the view has
        // another class, naming the field in the message.
        target.mSearchBar = Utils.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    }

    @Override
    public void unbind() {
        AtSearchActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchBar = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
