package com.sina.weibocamera.common.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A list placed inside another scrolling list: while the user drags it, its parents do not take
 * the touch away.
 */
public class NestedRecyclerView extends RecyclerViewEx {

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
