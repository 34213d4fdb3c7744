/*
 * Shows camera focus state as this view's background, with one drawable each for focusing, focused
 * and failed and no background after clearIndicator. Each call replaces the previous drawable, so
 * callers can move between states in any order.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibocamera.R;

public class FocusIndicatorView extends View implements FocusStateListener {

    public FocusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setDrawable(int resid) {
        setBackgroundDrawable(getResources().getDrawable(resid));
    }

    @Override
    public void showFocusing() { setDrawable(R.drawable.ic_focus_focusing); }

    @Override
    public void showFocused() { setDrawable(R.drawable.ic_focus_focused); }

    @Override
    public void showFailed() { setDrawable(R.drawable.ic_focus_failed); }

    @Override
    public void clearIndicator() {
        setBackgroundDrawable(null);
    }
}
