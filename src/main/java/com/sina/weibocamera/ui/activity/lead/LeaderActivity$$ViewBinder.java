/*
 * Binds the view with id adv_view into LeaderActivity.mAdvView through Butter Knife and returns an
 * unbinder that only drops its reference to the activity.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.AdvertisementView;

public class LeaderActivity$$ViewBinder<T extends LeaderActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        View view;
        LeaderActivityUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView throws, naming the quoted field, if the layout has no adv_view, so a
        // missing view fails at bind time rather than as a later null.
        view = finder.castView((View) finder.findRequiredView(source, R.id.adv_view, "field 'mAdvView'"), R.id.adv_view, "field 'mAdvView'");
        target.mAdvView = (AdvertisementView) view;
        return unbinder;
    }

    protected LeaderActivityUnbinder<T> createUnbinder(T target) {
        return new LeaderActivityUnbinder<T>(target);
    }

    protected static class LeaderActivityUnbinder<T extends LeaderActivity> implements Unbinder {
        private T target;

        protected LeaderActivityUnbinder(T target) {
            this.target =target;
        }

        @Override
        public void unbind() {
            // Only the held reference is cleared, and a second call does not throw, unlike the
            // fragment's unbinder.
            target = null;
        }
    }
}
