/*
 * Binds the title_bar view into mTitleBar. The returned unbinder clears that field and its own
 * reference once, and it throws if called again.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class StickerPackageStyleActivity$$ViewBinder<T extends StickerPackageStyleActivity> implements ViewBinder<T> {

    /**
     * Unbinder that keeps a reference to the bound target.
     */
    protected static class ViewUnbinder<T extends StickerPackageStyleActivity> implements
            Unbinder {

        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // This guard makes unbind work only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mTitleBar = null;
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
        // findRequiredView fails when the layout lacks title_bar, and castView casts the view to
        // mTitleBar's type.
        target.mTitleBar = finder.castView((View) finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'"), R.id.title_bar, "field 'mTitleBar'");
        return viewHolder;
    }
}
