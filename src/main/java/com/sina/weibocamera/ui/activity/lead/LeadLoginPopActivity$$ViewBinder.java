/*
 * Fills the one @BindView field of LeadLoginPopActivity, the layout under pop_to_blur_layout. It
 * finds that view in the source by id, fails if it is absent, and casts it to the field's type.
 * The unbinder it returns holds only the target and drops that reference on unbind.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class LeadLoginPopActivity$$ViewBinder<T extends LeadLoginPopActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        LoginPopActivityUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.pop_to_blur_layout, "field 'mToBlurLayout'");
        target.mToBlurLayout = finder.castView(view, R.id.pop_to_blur_layout, "field 'mToBlurLayout'");

        return unbinder;
    }

    /**
     * Called before the lookup, so an override can supply its own unbinder.
     */
    protected LoginPopActivityUnbinder<T> createUnbinder(T target) {
        return new LoginPopActivityUnbinder<>(target);
    }

    protected static class LoginPopActivityUnbinder<T extends LeadLoginPopActivity> implements Unbinder {

        private T target;

        protected LoginPopActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
