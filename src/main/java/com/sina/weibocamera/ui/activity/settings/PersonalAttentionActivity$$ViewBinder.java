/*
 * Copies the action bar, tab strip and pager of PersonalAttentionActivity's layout into the
 * activity's fields. Each id is looked up as a required view in the source and cast to the field's
 * type. bind gets its unbinder from createUnbinder, an overridable hook, and returns it. unbind on
 * that object only nulls the unbinder's own target reference, so the fields set in bind stay
 * assigned.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class PersonalAttentionActivity$$ViewBinder<T extends PersonalAttentionActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        PersonalAttentionActivityUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.actionbar, "field 'mActionbar'");
        target.mActionbar = finder.castView(view, R.id.actionbar, "field 'mActionbar'");

        view = finder.findRequiredView(source, R.id.tabview, "field 'mAttentionPagerTab'");
        target.mAttentionPagerTab = finder.castView(view, R.id.tabview, "field 'mAttentionPagerTab'");

        // The pager is needed here because onCreate sets its adapter right after binding.
        view = finder.findRequiredView(source, R.id.attention_container, "field 'mAttentionPager'");
        target.mAttentionPager = finder.castView(view, R.id.attention_container, "field 'mAttentionPager'");

        return unbinder;
    }

    /** Creates the unbinder for the bound fields. */
    protected PersonalAttentionActivityUnbinder<T> createUnbinder(T target) {
        return new PersonalAttentionActivityUnbinder<>(target);
    }

    protected static class PersonalAttentionActivityUnbinder<T extends PersonalAttentionActivity> implements Unbinder {
        private T target;

        /** Initializes unbinding instance with its target. */
        protected PersonalAttentionActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
