/*
 * A ListView that gives up the gesture when the finger moves mostly sideways, so a horizontally
 * scrolling child keeps the events. Example: a move of 30 px across and 10 px down gives 30 > 20,
 * so the list does not take it.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);

    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float downX;
    private float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:

            downX = ev.getX();
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float moveX = ev.getX();
            float moveY = ev.getY();

            float distanceX = Math.abs(moveX - downX);
            float distanceY = Math.abs(moveY - downY);

            // Returning false here skips super for this move, so the list does not start its
            // vertical scroll on that event.
            if (distanceX > distanceY * 2) {
                return false;
            }

            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }


}
