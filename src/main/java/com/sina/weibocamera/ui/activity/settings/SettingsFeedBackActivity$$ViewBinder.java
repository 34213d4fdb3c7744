/*
 * Fills the back, next, counter and edit text fields of a SettingsFeedBackActivity target with
 * views found by id in the source. Each lookup goes through the required lookup and then a cast,
 * with the field name as the description.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SettingsFeedBackActivity$$ViewBinder<T extends SettingsFeedBackActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made first, keeps only the target, and is returned after all four fields are
    // assigned.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'mBackView'");
    target.mBackView = finder.<TextView>castView(view, R.id.back, "field 'mBackView'");
    view = finder.findRequiredView(source, R.id.next, "field 'mNextView'");
    target.mNextView = finder.<TextView>castView(view, R.id.next, "field 'mNextView'");
    view = finder.findRequiredView(source, R.id.edit_counter, "field 'mCounter'");
    target.mCounter = finder.<TextView>castView(view, R.id.edit_counter, "field 'mCounter'");
    view = finder.findRequiredView(source, R.id.edittext, "field 'mEditText'");
    target.mEditText = finder.<EditText>castView(view, R.id.edittext, "field 'mEditText'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends SettingsFeedBackActivity> implements Unbinder {
    private T mTarget;

    protected ViewUnbinder(T target) {
      mTarget = target;
    }

    @Override
    public void unbind() {
      // Unbinding drops only this reference; the four fields stay assigned on the target.
      mTarget = null;
    }
  }
}
