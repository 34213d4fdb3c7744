/*
 * Forwards every scroll-position change of this horizontal scroll view to one optional listener,
 * after the base class has handled it.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that tells a listener where it scrolled to.
 */
public class ObservableScrollView extends HorizontalScrollView {
    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener mListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    /**
     * The new and previous scroll offsets are passed on unchanged. With no listener set, scrolling
     * works exactly as in the base class.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mListener != null) {
            mListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
