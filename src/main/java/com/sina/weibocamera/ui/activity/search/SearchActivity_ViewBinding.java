/*
 * Assigns SearchActivity's seven bound view fields by id from a root view, checking each view's
 * class, and sets all of them back to null on unbind. mTipSearchText is not among them, because
 * SearchActivity looks it up in its own header view.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        // Each lookup fails when the id is missing from the layout or the view has another class,
        // and names the field in the message, so a layout mismatch shows up as soon as the
        // activity binds rather than as a later null field.
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'mSearchEditText'", EditText.class);
        target.mClearText = Utils.findRequiredViewAsType(source, R.id.x, "field 'mClearText'", ImageView.class);
        target.mCancelText = Utils.findRequiredViewAsType(source, R.id.cancel_text, "field 'mCancelText'", TextView.class);
        target.mTopicContent = Utils.findRequiredViewAsType(source, R.id.item_search_topic, "field 'mTopicContent'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // Unbinding twice throws, because target is cleared on the first call. After unbind these
        // activity fields are null, so callbacks that still run must not use them.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchEditText = null;
        target.mClearText = null;
        target.mCancelText = null;
        target.mTopicContent = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mEmptyView = null;
    }
}
