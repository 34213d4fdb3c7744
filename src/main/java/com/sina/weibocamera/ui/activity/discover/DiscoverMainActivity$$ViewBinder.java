/*
 * Binds the two required views of the discover list activity into its listView and backgroundView
 * fields through ButterKnife's Finder. The quoted field name is what ButterKnife reports if a
 * required view can't be found. bind returns an Unbinder that holds the target activity.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class DiscoverMainActivity$$ViewBinder<T extends DiscoverMainActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewBinderUnbinder<T> viewBinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.discover_listview, "field 'listView'");
        target.listView = finder.castView(view, R.id.discover_listview, "field 'listView'");

        view = finder.findRequiredView(source, R.id.background, "field 'backgroundView'");
        target.backgroundView = finder.castView(view, R.id.background, "field 'backgroundView'");

        return viewBinder;
    }

    /**
     * Protected so that a subclass can supply its own Unbinder; bind returns whatever this method
     * creates.
     */
    protected ViewBinderUnbinder<T> createUnbinder(T target) {
        return new ViewBinderUnbinder<>(target);
    }

    protected static class ViewBinderUnbinder<T extends DiscoverMainActivity> implements Unbinder {
        private T target;

        protected ViewBinderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Only drops the reference to the activity; the view fields that bind set on it are
            // left as they are.
            target = null;
        }
    }
}
