/*
 * Binds the child views of an ActionBar into its public fields. bind looks up each id in source,
 * requires it to be present and of the field's type, and assigns it to the target. The Unbinder it
 * returns only clears its own reference to the target and leaves those fields set.
 */
package com.sina.weibocamera.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.sina.weibocamera.R;

/**
 * The type parameter lets subclasses of ActionBar be bound through the same field lookups.
 */
public class ActionBar$$ViewBinder<T extends ActionBar> implements butterknife.internal.ViewBinder<T> {
  @Override
  public Unbinder bind(final butterknife.internal.Finder finder, final T target, Object source) {
    ActionBarUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The string names the field in the error raised when the view is missing or cannot be cast to
    // the field's type.
    view = (View) finder.findRequiredView(source, R.id.action_right_new, "field 'mNewState'");
    target.mNewState = (TextView) finder.castView(view, R.id.action_right_new, "field 'mNewState'");
    view = (View) finder.findRequiredView(source, R.id.actionbar_right_btn, "field 'mRightBtn'");
    target.mRightBtn = (ImageView) finder.castView(view, R.id.actionbar_right_btn, "field 'mRightBtn'");
    view = (View) finder.findRequiredView(source, R.id.actionbar_right_new, "field 'mRightNew'");
    target.mRightNew = (ImageView) finder.castView(view, R.id.actionbar_right_new, "field 'mRightNew'");
    view = (View) finder.findRequiredView(source, R.id.actionbar_right_btn_text, "field 'mRightBtnTextView'");
    target.mRightBtnTextView = (TextView) finder.castView(view, R.id.actionbar_right_btn_text, "field 'mRightBtnTextView'");
    view = (View) finder.findRequiredView(source, R.id.actionbar_progress, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.actionbar_progress, "field 'mProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.actionbar_left_btn, "field 'mLeftBtn'");
    target.mLeftBtn = (ImageView) finder.castView(view, R.id.actionbar_left_btn, "field 'mLeftBtn'");
    view = (View) finder.findRequiredView(source, R.id.actionbar_left_btn_text, "field 'mLeftBtnTextView'");
    target.mLeftBtnTextView = (TextView) finder.castView(view, R.id.actionbar_left_btn_text, "field 'mLeftBtnTextView'");
    view = (View) finder.findRequiredView(source, R.id.action_left_new, "field 'mLeftNewState'");
    target.mLeftNewState = (ImageView) finder.castView(view, R.id.action_left_new, "field 'mLeftNewState'");
    view = (View) finder.findRequiredView(source, R.id.actionbar_title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.actionbar_title, "field 'mTitle'");
    return unbinder;
  }

  /**
   * Overridable hook that creates the Unbinder returned by bind.
   */
  protected ActionBarUnbinder<T> createUnbinder(T target) {
    return new ActionBarUnbinder<T>(target);
  }

  protected static class ActionBarUnbinder<T extends ActionBar> implements Unbinder {
    private T target;

    protected ActionBarUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Drops only the held target reference; the ActionBar's view fields keep their values.
      target = null;
    }
  }
}
