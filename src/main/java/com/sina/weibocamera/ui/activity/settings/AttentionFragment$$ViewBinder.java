/*
 * Copies the three views of AttentionFragment's layout into the fragment's fields. Each id is
 * looked up as a required view in the given source and cast to the field's type before it is
 * assigned. bind gets its unbinder from createUnbinder, which subclasses may override, and returns
 * it. That unbinder's unbind only clears its own reference to the target and leaves the assigned
 * fields in place.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class AttentionFragment$$ViewBinder<T extends AttentionFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        AttentionFragmentUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // The quoted field description goes into the error raised when the id is not found in the
        // source, so the layout must hold all three ids.
        view = finder.findRequiredView(source, R.id.background, "field 'mEmptyView'");
        target.mEmptyView = finder.castView(view, R.id.background, "field 'mEmptyView'");

        view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.refresh_layout, "field 'mRefreshLayout'");

        view = finder.findRequiredView(source, R.id.listview, "field 'mAttentionListView'");
        target.mAttentionListView = finder.castView(view, R.id.listview, "field 'mAttentionListView'");

        return unbinder;
    }

    /** Creates the unbinder for the bound fields. */
    protected AttentionFragmentUnbinder<T> createUnbinder(T target) {
        return new AttentionFragmentUnbinder<>(target);
    }

    protected static class AttentionFragmentUnbinder<T extends AttentionFragment> implements Unbinder {
        private T target;

        /** Initializes unbinding instance with its target. */
        protected AttentionFragmentUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
