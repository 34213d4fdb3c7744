/*
 * Binds the feedback screen's views to the activity's fields and wires its commit and back clicks
 * to the activity's handlers, then undoes both in unbind. The constructor looks up every view in
 * source, so it needs the inflated layout. unbind clears the fields and detaches the listeners,
 * and may be called only once.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  /**
   * Kept only so unbind can detach the click listener. It is the same view that is stored in
   * mCommitBtn.
   */
  private View commitView;

  private View backView;

  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar_commit, "field 'mCommitBtn' and method 'onCommitClick'");
    target.mCommitBtn = Utils.castView(view, R.id.toolbar_commit, "field 'mCommitBtn'", TextView.class);
    commitView = view;
    // The debouncing listener ignores taps that arrive before the main thread has handled the
    // previous debounced click, so a quick double tap calls onCommitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommitClick();
      }
    });
    target.mCounter = Utils.findRequiredViewAsType(source, R.id.feedback_counter, "field 'mCounter'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.feedback_edit_text, "field 'mEditText'", EditText.class);
    target.mTip = Utils.findRequiredViewAsType(source, R.id.feedback_tip, "field 'mTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // A second call throws because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommitBtn = null;
    target.mCounter = null;
    target.mEditText = null;
    target.mTip = null;

    commitView.setOnClickListener(null);
    commitView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
