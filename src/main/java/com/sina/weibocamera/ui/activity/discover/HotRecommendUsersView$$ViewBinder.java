/*
 * Attaches the views of an inflated recommended-users layout to a HotRecommendUsersView. bind
 * looks up seven required ids, casts them to their field types, and returns an unbinder holding
 * the same target. That unbinder's unbind sets all seven fields, and its stored target, to null.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class HotRecommendUsersView$$ViewBinder<T extends HotRecommendUsersView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        HotRecommendUsersViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The divider field is a plain View, so the required lookup is assigned directly without
        // going through castView.
        target.line = (View) finder.findRequiredView(source, R.id.line, "field 'line'");
        view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
        target.titleText = (TextView) finder.castView(view, R.id.title_text, "field 'titleText'");
        view = finder.findRequiredView(source, R.id.arrow, "field 'mArrow'");
        target.mArrow = (ImageView) finder.castView(view, R.id.arrow, "field 'mArrow'");
        view = finder.findRequiredView(source, R.id.image1, "field 'image1'");
        target.image1 = (ImageView) finder.castView(view, R.id.image1, "field 'image1'");
        view = finder.findRequiredView(source, R.id.image2, "field 'image2'");
        target.image2 = (ImageView) finder.castView(view, R.id.image2, "field 'image2'");
        view = finder.findRequiredView(source, R.id.image3, "field 'image3'");
        target.image3 = (ImageView) finder.castView(view, R.id.image3, "field 'image3'");
        view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
        target.layout = (RelativeLayout) finder.castView(view, R.id.layout, "field 'layout'");
        return unbinder;
    }

    /**
     * Subclasses can override this to supply a different unbinder; the one returned here keeps the
     * target so that unbind can clear it.
     */
    protected HotRecommendUsersViewUnbinder<T> createUnbinder(T target) {
        return new HotRecommendUsersViewUnbinder<T>(target);
    }

    protected static class HotRecommendUsersViewUnbinder<T extends HotRecommendUsersView> implements Unbinder {
        private T target;

        protected HotRecommendUsersViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds the target already null and throws, so bindings can be cleared
            // only once per bind.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.line = null;
            target.titleText = null;
            target.mArrow = null;
            target.image1 = null;
            target.image2 = null;
            target.image3 = null;
            target.layout = null;
            target = null;
        }
    }
}
