/*
 * Binds the count, max_count and edit views into the activity's three fields. The returned
 * unbinder clears those fields and its own reference, and it works only once.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class InputTextActivity$$ViewBinder<T extends InputTextActivity> implements ViewBinder<T> {

    /**
     * Unbinder that keeps a reference to the bound target.
     */
    protected static class ViewUnbinder<T extends InputTextActivity> implements
            Unbinder {

        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind throws rather than clearing the fields again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mCountTextView = null;
            target.mMaxCountTextView = null;
            target.mEditText = null;
            target = null;
        }
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<T>(target);
    }

    @Override
    public Unbinder bind(
            final Finder finder,
            final T target, Object source) {
        ViewUnbinder<T> viewHolder = createUnbinder(target);
        // findRequiredView fails when the layout lacks the id, and castView casts to the field's
        // type; the quoted field description is the text used in those failure messages.
        target.mCountTextView = finder.castView((View) finder.findRequiredView(source, R.id.count, "field 'mCountTextView'"), R.id.count, "field 'mCountTextView'");
        target.mMaxCountTextView = finder.castView((View) finder.findRequiredView(source, R.id.max_count, "field 'mMaxCountTextView'"), R.id.max_count, "field 'mMaxCountTextView'");
        target.mEditText = finder.castView((View) finder.findRequiredView(source, R.id.edit, "field 'mEditText'"), R.id.edit, "field 'mEditText'");
        return viewHolder;
    }
}
