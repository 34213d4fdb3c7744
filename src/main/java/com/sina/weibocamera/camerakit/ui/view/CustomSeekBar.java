/*
 * A seek bar whose touch input can be switched off at runtime while it stays visible and keeps its
 * current progress; touch is accepted until setIsSeekEnable(false) is called.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSeekBar extends AppCompatSeekBar{
    private boolean mEnable = true;
    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsSeekEnable(boolean enable) {
        mEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the event, so the thumb does not move, and a declined down
        // means the rest of that gesture is not delivered here.
        if (!mEnable) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
