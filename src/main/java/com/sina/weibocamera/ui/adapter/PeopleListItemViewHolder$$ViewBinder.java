/*
 * Fills the public view fields of a PeopleListItemViewHolder from a row's view tree through Butter
 * Knife's Finder. bind looks up each of the five ids in the source, casts each view to its field's
 * type and stores it on the target, then returns the unbinder. The quoted strings name the field
 * in any lookup or cast error.
 */
package com.sina.weibocamera.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class PeopleListItemViewHolder$$ViewBinder<T extends PeopleListItemViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created before the lookups and holds the target.
        PeopleListItemViewHolder$$ViewBinder.PeopleListItemUnbinder<T> unbinder = createUnbinder(target);
        View view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mContent = (TextView) finder.castView(view, R.id.content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.user_head, "field 'mUserHead'");
        target.mUserHead = (UserHeadRoundedImageView) finder.castView(view, R.id.user_head, "field 'mUserHead'");
        view = finder.findRequiredView(source, R.id.name, "field 'mUserName'");
        target.mUserName = (TextView) finder.castView(view, R.id.name, "field 'mUserName'");
        view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
        target.mTime = (TextView) finder.castView(view, R.id.time, "field 'mTime'");
        view = finder.findRequiredView(source, R.id.focus_button, "field 'mFocusButton'");
        target.mFocusButton = (FocusButton) finder.castView(view, R.id.focus_button, "field 'mFocusButton'");
        return unbinder;
    }

    /**
     * Protected so a subclass binder can supply its own unbinder.
     */
    protected PeopleListItemViewHolder$$ViewBinder.PeopleListItemUnbinder<T> createUnbinder(T target) {
        return new PeopleListItemViewHolder$$ViewBinder.PeopleListItemUnbinder<>(target);
    }

    protected static class PeopleListItemUnbinder<T extends PeopleListItemViewHolder> implements Unbinder {
        private T target;

        protected PeopleListItemUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Drops only the unbinder's own reference, so the target's view fields keep their
            // values.
            target = null;
        }
    }
}
