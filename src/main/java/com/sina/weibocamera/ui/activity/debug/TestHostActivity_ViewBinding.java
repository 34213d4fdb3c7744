/*
 * Wires TestHostActivity's four view fields to views looked up by id, and routes clicks on three
 * of them to the activity's handlers through debouncing listeners. The single-argument constructor
 * uses the window's decor view as the lookup root. unbind clears the fields and listeners, and may
 * be called only once.
 */
package com.sina.weibocamera.ui.activity.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class TestHostActivity_ViewBinding implements Unbinder {
    private TestHostActivity target;

    /**
     * Kept so unbind can detach the click listeners even after the activity's fields are nulled.
     */
    private View testHostView;
    private View releaseHostView;
    private View umengButtonView;

    public TestHostActivity_ViewBinding(TestHostActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TestHostActivity_ViewBinding(final TestHostActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source; the description string names
        // the field and method in that failure message.
        view = Utils.findRequiredView(source, R.id.test_host, "field 'mTestHostV' and method 'onTestHostClick'");
        target.mTestHostV = view;
        testHostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestHostClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.release_host, "field 'mReleaseHostV' and method 'onReleaseHostClick'");
        target.mReleaseHostV = view;
        releaseHostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReleaseHostClick();
            }
        });
        // The info text has no click handler, so no view reference is stored for it.
        target.mUmengInfo = Utils.findRequiredViewAsType(source, R.id.test_umeng_info, "field 'mUmengInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.test_umeng_button, "field 'mCopyButton' and method 'onUmentButtonClick'");
        target.mCopyButton = view;
        umengButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUmentButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        TestHostActivity target = this.target;
        // A second call throws, since target is nulled on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mTestHostV = null;
        target.mReleaseHostV = null;
        target.mUmengInfo = null;
        target.mCopyButton = null;

        this.testHostView.setOnClickListener(null);
        this.testHostView = null;
        this.releaseHostView.setOnClickListener(null);
        this.releaseHostView = null;
        this.umengButtonView.setOnClickListener(null);
        this.umengButtonView = null;
    }
}
