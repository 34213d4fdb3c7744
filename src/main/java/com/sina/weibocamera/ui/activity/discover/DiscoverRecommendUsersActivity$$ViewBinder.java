/*
 * Connects three views from the inflated layout to fields of DiscoverRecommendUsersActivity. bind
 * looks up each view by id, casts it to the field's type, stores it in the target, and then
 * returns an unbinder. That unbinder only drops its own reference to the target and leaves the
 * activity's fields set.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class DiscoverRecommendUsersActivity$$ViewBinder<T extends DiscoverRecommendUsersActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when the id is missing from the layout, and the quoted field name
        // goes into that error message; castView does the same when the view has the wrong type.
        view = finder.findRequiredView(source, R.id.discover_recommended_users_container, "field 'mUsersContainer'");
        target.mUsersContainer = finder.castView(view, R.id.discover_recommended_users_container, "field 'mUsersContainer'");
        view = finder.findRequiredView(source, R.id.background, "field 'backgroundView'");
        target.backgroundView = finder.castView(view, R.id.background, "field 'backgroundView'");
        view = finder.findRequiredView(source, R.id.actionbar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.actionbar, "field 'titleBar'");
        return unbinder;
    }

    /**
     * Factory for the unbinder that bind returns; it holds the target until unbind is called.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    protected static class ViewUnbinder<T extends DiscoverRecommendUsersActivity> implements Unbinder {
        private T target;


        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }

    }
}
