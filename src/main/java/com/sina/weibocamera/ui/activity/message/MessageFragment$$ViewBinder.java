/*
 * Binds MessageFragment's refresh layout, list view and empty view from the inflated root by id.
 * It returns an unbinder that nulls those three fields again.
 */
package com.sina.weibocamera.ui.activity.message;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class MessageFragment$$ViewBinder<T extends MessageFragment> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        View view;
        MessageFragmentUnbinder<T> unbinder = createUnbinder(target);
        // Each lookup throws through findRequiredView when its id is absent and names the field in
        // the message. castView checks the view's type before the cast and assignment.
        view = finder.castView((View) finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'"), R.id.refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = (SwipeRefreshLayout) view;
        view = finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
        target.mListView = (ListView) view;
        view = finder.castView((View) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'"), R.id.empty_view, "field 'mEmptyView'");
        target.mEmptyView = (NoDataBackgroundView) view;
        return unbinder;
    }

    protected MessageFragmentUnbinder<T> createUnbinder(T target) {
        return new MessageFragmentUnbinder<T>(target);
    }

    protected static class MessageFragmentUnbinder<T extends MessageFragment> implements Unbinder {
        private T target;

        protected MessageFragmentUnbinder(T target) {
            this.target =target;
        }

        @Override
        public void unbind() {
            // A second unbind throws. The target is kept until now so its view fields can be
            // cleared, and then it is dropped so the unbinder no longer holds the fragment.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mRefreshLayout = null;
            target.mListView = null;
            target.mEmptyView = null;
            target = null;
        }
    }
}
