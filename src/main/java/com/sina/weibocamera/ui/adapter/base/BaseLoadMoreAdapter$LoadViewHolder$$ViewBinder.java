/*
 * Binds the four views of the list footer holder by id from a source view, with findRequiredView
 * failing when an id is absent, and returns an unbinder. That unbinder only drops its own
 * reference to the holder and leaves the holder's view fields set.
 */
package com.sina.weibocamera.ui.adapter.base;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class BaseLoadMoreAdapter$LoadViewHolder$$ViewBinder<T extends BaseLoadMoreAdapter.LoadViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is made before the lookups, and subclasses can override createUnbinder to
        // return their own type.
        LoadMoreUnbinder<T> unbinder = createUnbinder(target);
        target.layout = (View) finder.findRequiredView(source, R.id.load_more_background, "field 'layout'");
        target.loadView = (View) finder.findRequiredView(source, R.id.load_more_layout, "field 'loadView'");
        target.loadProgress = (View) finder.findRequiredView(source, R.id.load_more_progress, "field 'loadProgress'");
        target.loadText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.load_more_text, "field 'loadText'"), R.id.load_more_text, "field 'loadText'");
        return unbinder;
    }

    protected LoadMoreUnbinder<T> createUnbinder(T target) {
        return new LoadMoreUnbinder<T>(target);
    }

    protected static class LoadMoreUnbinder<T extends BaseLoadMoreAdapter.LoadViewHolder> implements Unbinder {
        private T target;

        protected LoadMoreUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
