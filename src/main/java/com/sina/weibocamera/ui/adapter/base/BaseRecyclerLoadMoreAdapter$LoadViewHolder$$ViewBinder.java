/*
 * Binds the three views of the recycler footer holder by id from a source view and returns an
 * unbinder that later nulls those fields. Unbinding twice throws IllegalStateException because the
 * first call clears its target.
 */
package com.sina.weibocamera.ui.adapter.base;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class BaseRecyclerLoadMoreAdapter$LoadViewHolder$$ViewBinder<T extends BaseRecyclerLoadMoreAdapter.LoadViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        RecyclerLoadMoreUnbinder<T> unbinder = createUnbinder(target);
        // The holder's layout field takes the load_more_layout view itself, so
        // setLoadMoreBackground paints that view.
        target.layout = (View) finder.findRequiredView(source, R.id.load_more_layout, "field 'layout'");
        target.loadProgress = (View) finder.findRequiredView(source, R.id.load_more_progress, "field 'loadProgress'");
        target.loadText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.load_more_text, "field 'loadText'"), R.id.load_more_text, "field 'loadText'");
        return unbinder;
    }

    /**
     * Hook for subclasses to supply an unbinder subclass; bind returns whatever this yields.
     */
    protected RecyclerLoadMoreUnbinder<T> createUnbinder(T target) {
        return new RecyclerLoadMoreUnbinder<T>(target);
    }

    protected static class RecyclerLoadMoreUnbinder<T extends BaseRecyclerLoadMoreAdapter.LoadViewHolder> implements Unbinder {
        private T target;

        protected RecyclerLoadMoreUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.layout = null;
            target.loadProgress = null;
            target.loadText = null;
            target = null;
        }
    }
}
