/*
 * Connects a HotDiscoverFragment to the views of a layout that has already been inflated. bind
 * finds the list and the empty-state background by id, casts each one to its field type, stores it
 * on the target, and returns an unbinder that holds the same target. Calling unbind on that
 * unbinder sets both fields, and its own reference, to null.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class HotDiscoverFragment$$ViewBinder<T extends HotDiscoverFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        HotDiscoverFragmentUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Both lookups are required, so a missing id or a view of the wrong type makes the bind
        // fail instead of leaving the field null.
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = (PullToRefreshListView) finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.background, "field 'backgroundView'");
        target.backgroundView = (NoDataBackgroundView) finder.castView(view, R.id.background, "field 'backgroundView'");
        return unbinder;
    }

    /**
     * Subclasses can override this to supply their own unbinder. The one here stores the
     * target and clears its bound views on unbind.
     */
    protected HotDiscoverFragmentUnbinder<T> createUnbinder(T target) {
        return new HotDiscoverFragmentUnbinder<T>(target);
    }

    protected static class HotDiscoverFragmentUnbinder<T extends HotDiscoverFragment> implements Unbinder {
        private T target;

        protected HotDiscoverFragmentUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target.listView = null;
            target.backgroundView = null;
            target = null;
        }
    }
}
