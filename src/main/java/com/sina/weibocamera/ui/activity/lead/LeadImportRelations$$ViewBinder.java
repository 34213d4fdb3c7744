/*
 * Binds the welcome layout's confirm button into mConfirmButton by resource id and returns an
 * unbinder that holds only the target reference.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class LeadImportRelations$$ViewBinder<T extends LeadImportRelations> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    RelationsViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'mConfirmButton'");
    target.mConfirmButton = finder.castView(view, R.id.confirm_btn, "field 'mConfirmButton'");
    return unbinder;
  }

  protected RelationsViewUnbinder<T> createUnbinder(T target) {
    return new RelationsViewUnbinder<T>(target);
  }

  protected static class RelationsViewUnbinder<T extends LeadImportRelations> implements Unbinder {
    private T target;

    protected RelationsViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
        // Dropping this reference leaves the activity's mConfirmButton field assigned.
        target = null;
    }
  }
}
