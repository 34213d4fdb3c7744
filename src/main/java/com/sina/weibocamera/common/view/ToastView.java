/*
 * Shows the configured view centered over the decor view of the application's top activity. Its
 * removal is posted to the main thread after 3500 ms for LENGTH_LONG, or 2000 ms for any other
 * duration. Nothing happens if no view is set or there is no unfinished top activity.
 */
package com.sina.weibocamera.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * A toast drawn inside the top screen's own window, for when system toasts are blocked because
 * the app may not post notifications. It is removed after the toast duration.
 */
public class ToastView {
    private final Context mContext;
    private View mView;
    private int mDuration = Toast.LENGTH_SHORT;

    public ToastView(Context context) {
        mContext = context;
    }

    public void setView(View view) {
        mView = view;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void show() {
        Activity activity = BaseApplication.instance == null ? null : BaseApplication.instance.getTopActivity();
        if (mView == null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A view can have only one parent, so a view still attached from an earlier show is
        // detached before it is added again.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        decor.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The removal task captures the current view, so a later setView does not change which
        // view gets removed.
        final View view = mView;
        new Handler(Looper.getMainLooper()).postDelayed(() -> decor.removeView(view),
                mDuration == Toast.LENGTH_LONG ? 3500 : 2000);
    }
}
