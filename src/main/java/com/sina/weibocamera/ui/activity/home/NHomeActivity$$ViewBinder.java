/*
 * Binds three required views from the source into NHomeActivity's mListView, mSwipeLayout and
 * mEmptyView fields. bind creates the unbinder first, then looks up, type-checks and assigns each
 * view in turn. The unbinder keeps only the target reference.
 */
package com.sina.weibocamera.ui.activity.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class NHomeActivity$$ViewBinder<T extends NHomeActivity> implements butterknife.internal.ViewBinder<T> {
    @Override
    public Unbinder bind(butterknife.internal.Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // Under ButterKnife, findRequiredView fails with an error naming the quoted field if the
        // id is absent. castView then checks that the found view has the field's type.
        View view = (View) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = (RecyclerView) finder.castView(view, R.id.list_view, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeLayout'");
        target.mSwipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_layout, "field 'mSwipeLayout'");
        view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mEmptyView = (NoDataBackgroundView) finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
        return unbinder;
    }

    /**
     * This is a protected hook, so a subclass binder can return its own InnerUnbinder subtype.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends NHomeActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // This only drops the held target reference; the bound fields on the activity keep
            // their views.
            target = null;
        }
    }
}
