/*
 * Fills the five @BindView fields of LeadLoginActivity: the background image, register text, intro
 * view, login/register layout and enter button. Each one is looked up in the source by id, failing
 * if it is absent, and cast to the field's type. The returned unbinder holds only the target and
 * clears that reference on unbind, leaving the bound fields set.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class LeadLoginActivity$$ViewBinder<T extends LeadLoginActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        LoginActivityUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.backgound_image, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.backgound_image, "field 'mImageView'");
        view = finder.findRequiredView(source, R.id.register_text, "field 'mLinkedTextView'");
        target.mLinkedTextView = finder.castView(view, R.id.register_text, "field 'mLinkedTextView'");
        // The cast must yield a LeadIntroduceView, so the view under this id in the layout has to
        // be that class.
        view = finder.findRequiredView(source, R.id.lead_introduce_view, "field 'mIntroduceView'");
        target.mIntroduceView = finder.castView(view, R.id.lead_introduce_view, "field 'mIntroduceView'");
        view = finder.findRequiredView(source, R.id.login_register_layout, "field 'mLoginRegisterLayout'");
        target.mLoginRegisterLayout = finder.castView(view, R.id.login_register_layout, "field 'mLoginRegisterLayout'");
        view = finder.findRequiredView(source, R.id.enter_button, "field 'mEnterButton'");
        target.mEnterButton = finder.castView(view, R.id.enter_button, "field 'mEnterButton'");

        return unbinder;
    }

    /**
     * Called before any field is assigned, so a subclass can override it to return its own
     * unbinder.
     */
    protected LoginActivityUnbinder<T> createUnbinder(T target) {
        return new LoginActivityUnbinder<>(target);
    }

    protected static class LoginActivityUnbinder<T extends LeadLoginActivity> implements Unbinder {

        private T target;

        protected LoginActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
