/*
 * A RecyclerView that ignores touches until scrolling is switched on with setCanVerticalScroll.
 * While the flag is false, both intercept and touch handling return false. The list then neither
 * takes gestures from its children nor scrolls by drag. The flag starts false, so a new instance
 * stays fixed until it is enabled.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomeRecycleView extends RecyclerView {

    /**
     * 是否能纵向滚动
     */
    private boolean canVerticalScroll;

    public HomeRecycleView(Context context) {
        super(context);
    }

    public HomeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canVerticalScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canVerticalScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setCanVerticalScroll(boolean canVerticalScroll) {
        this.canVerticalScroll = canVerticalScroll;
    }
}
