/*
 * Copies the four row views of a black list row, found by id in the source, into the matching
 * public fields of a SettingsBlackListActivity.BlackViewHolder target. Each lookup goes through
 * findRequiredView and then castView, with the field name as the description. The returned
 * unbinder holds only the target.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class SettingsBlackListActivity$BlackViewHolder$$ViewBinder<T extends SettingsBlackListActivity.BlackViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, and this same object is returned once all four
    // fields are set.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.user_head, "field 'mUserHeadView'");
    target.mUserHeadView = finder.<UserHeadRoundedImageView>castView(view, R.id.user_head, "field 'mUserHeadView'");
    view = finder.findRequiredView(source, R.id.item_name, "field 'mItemNameView'");
    target.mItemNameView = finder.<TextView>castView(view, R.id.item_name, "field 'mItemNameView'");
    view = finder.findRequiredView(source, R.id.unblack, "field 'mUnBlackView'");
    target.mUnBlackView = finder.<TextView>castView(view, R.id.unblack, "field 'mUnBlackView'");
    view = finder.findRequiredView(source, R.id.click_layout, "field 'mClickLayout'");
    target.mClickLayout = finder.<RelativeLayout>castView(view, R.id.click_layout, "field 'mClickLayout'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends SettingsBlackListActivity.BlackViewHolder> implements Unbinder {
    private T mTarget;

    protected ViewUnbinder(T target) {
      mTarget = target;
    }

    @Override
    public void unbind() {
      // Unbinding only clears this reference; the view fields that bind set stay on the target.
      mTarget = null;
    }
  }
}
