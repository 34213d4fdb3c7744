/*
 * Fills the two @BindView fields of LeadIntroduceView, the pager and its indicator. Each view is
 * looked up in the given source by id and cast to the field's type. The returned unbinder holds
 * only the target and drops that reference on unbind.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class LeadIntroduceView$$ViewBinder<T extends LeadIntroduceView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        IntroduceViewUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // findRequiredView fails when the id is absent, and the quoted field name appears in that
        // error.
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.viewpager_indicator, "field 'mIndicator'");
        target.mIndicator = finder.castView(view, R.id.viewpager_indicator, "field 'mIndicator'");

        return unbinder;
    }

    protected IntroduceViewUnbinder<T> createUnbinder(T target) {
        return new IntroduceViewUnbinder<>(target);
    }

    protected static class IntroduceViewUnbinder<T extends LeadIntroduceView> implements Unbinder {

        private T target;

        protected IntroduceViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
