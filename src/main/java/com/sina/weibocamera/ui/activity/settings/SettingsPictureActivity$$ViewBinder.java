/*
 * Binds the view with id checkbox into the activity's mCheckbox field and returns an unbinder that
 * holds the activity. findRequiredView fails when the layout lacks that id, and castView casts the
 * view to the field's type.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;

import com.sina.weibocamera.R;

public class SettingsPictureActivity$$ViewBinder<T extends SettingsPictureActivity> implements butterknife.internal.ViewBinder<T> {

    /**
     * Unbinder that keeps a reference to the bound target.
     */
    protected static class ViewUnbinder<T extends SettingsPictureActivity> implements
            Unbinder {

        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Only this unbinder's own reference is dropped; mCheckbox on the activity stays set,
            // and a second call does not throw.
            target = null;
        }
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<T>(target);
    }

    @Override
    public Unbinder bind(
            final butterknife.internal.Finder finder,
            final T target, Object source) {
        ViewUnbinder<T> viewHolder = createUnbinder(target);
        target.mCheckbox = finder.castView((View) finder.findRequiredView(source, R.id.checkbox, "field 'mCheckbox'"), R.id.checkbox, "field 'mCheckbox'");
        return viewHolder;
    }
}
