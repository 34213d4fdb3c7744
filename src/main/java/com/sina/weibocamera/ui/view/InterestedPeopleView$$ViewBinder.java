/*
 * Wires the five view fields of an InterestedPeopleView to views found by id in the given source,
 * and hands back an unbinder.
 */
package com.sina.weibocamera.ui.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class InterestedPeopleView$$ViewBinder<T extends InterestedPeopleView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewUnbinder<T> viewUnbinder = createUnbinder(target);
        // findRequiredView fails when the id is missing, and the quoted field name identifies the
        // field in that error. castView then casts the view to the field's type.
        target.portrait = finder.castView(finder.findRequiredView(source, R.id.portrait, "field 'portrait'"), R.id.portrait, "field 'portrait'");
        target.mask = finder.castView(finder.findRequiredView(source, R.id.portrait_mask, "field 'mask'"), R.id.portrait_mask, "field 'mask'");
        target.nick = finder.castView(finder.findRequiredView(source, R.id.screen_name, "field 'nick'"), R.id.screen_name, "field 'nick'");
        target.reason = finder.castView(finder.findRequiredView(source, R.id.reason, "field 'reason'"), R.id.reason, "field 'reason'");
        target.attention = finder.castView(finder.findRequiredView(source, R.id.attention, "field 'attention'"), R.id.attention, "field 'attention'");
        return viewUnbinder;
    }


    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Unbinding only drops this holder's reference to the target, and the target's view fields
     * stay assigned.
     */
    protected static class ViewUnbinder<T extends InterestedPeopleView> implements Unbinder {
        private T target;


        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }

    }
}
