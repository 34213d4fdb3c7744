/*
 * Binds TestHostActivity's views with ButterKnife. The constructor assigns the four fields and
 * attaches debouncing click listeners to the two host views and the copy button, each calling its
 * handler with no arguments. The info text view only gets its field. unbind clears the fields and
 * listeners, and throws if the bindings are already cleared.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class TestHostActivity_ViewBinding implements Unbinder {
  private TestHostActivity target;

  /**
   * These views are kept only so that unbind can detach their click listeners.
   */
  private View viewTestHost;

  private View viewReleaseHost;

  private View viewUmengButton;

  public TestHostActivity_ViewBinding(final TestHostActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.test_host, "field 'mTestHostV' and method 'onTestHostClick'");
    target.mTestHostV = view;
    viewTestHost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTestHostClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.release_host, "field 'mReleaseHostV' and method 'onReleaseHostClick'");
    target.mReleaseHostV = view;
    viewReleaseHost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReleaseHostClick();
      }
    });
    // Only the field is bound here, with no click handler, and it is cast to TextView.
    target.mUmengInfo = Utils.findRequiredViewAsType(source, R.id.test_umeng_info, "field 'mUmengInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.test_umeng_button, "field 'mCopyButton' and method 'onUmengButtonClick'");
    target.mCopyButton = view;
    viewUmengButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUmengButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    TestHostActivity target = this.target;
    // The target is cleared first, so a repeated unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTestHostV = null;
    target.mReleaseHostV = null;
    target.mUmengInfo = null;
    target.mCopyButton = null;

    viewTestHost.setOnClickListener(null);
    viewTestHost = null;
    viewReleaseHost.setOnClickListener(null);
    viewReleaseHost = null;
    viewUmengButton.setOnClickListener(null);
    viewUmengButton = null;
  }
}
