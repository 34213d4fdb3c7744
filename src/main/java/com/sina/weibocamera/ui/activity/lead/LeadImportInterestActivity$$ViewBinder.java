/*
 * Binds the six views of the interest-selection layout into the activity's package-visible fields.
 * It looks each one up by resource id through the Finder, then casts it to the field's type. The
 * description string is what the Finder reports when a required view is absent. The returned
 * unbinder holds only the target reference.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class LeadImportInterestActivity$$ViewBinder<T extends LeadImportInterestActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InterestViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.actionbar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.actionbar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.select_interest, "field 'mSelectInterestTextView'");
    target.mSelectInterestTextView = finder.castView(view, R.id.select_interest, "field 'mSelectInterestTextView'");
    view = finder.findRequiredView(source, R.id.select_all, "field 'mSelectTextView'");
    target.mSelectTextView = finder.castView(view, R.id.select_all, "field 'mSelectTextView'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'mConfirmBtn'");
    target.mConfirmBtn = finder.castView(view, R.id.confirm_btn, "field 'mConfirmBtn'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    return unbinder;
  }

  /**
   * Subclasses can override this factory to return a different unbinder for the same target.
   */
  protected InterestViewUnbinder<T> createUnbinder(T target) {
    return new InterestViewUnbinder<T>(target);
  }

  protected static class InterestViewUnbinder<T extends LeadImportInterestActivity> implements Unbinder {
    private T target;

    protected InterestViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
        // Only this unbinder's own reference is dropped; the views already assigned to the
        // activity's fields stay assigned.
        target = null;
    }
  }
}
