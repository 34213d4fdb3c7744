package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages are stacked vertically: vertical swipes page, and a drag of at least the
 * minimum page offset (a fraction of the height) moves on to the neighbouring page.
 */
public class VerticalViewPager extends ViewPager {
    private float mMinPageOffset = 0.5f;
    private float mDownY;
    private int mDownItem;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undo the horizontal slide and slide the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    public void setMinPageOffset(float minPageOffset) {
        mMinPageOffset = minPageOffset;
    }

    /**
     * Swaps the touch coordinates so the horizontal pager logic follows vertical movement.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = height > 0 ? (ev.getY() / height) * width : ev.getY();
        float newY = width > 0 ? (ev.getX() / width) * height : ev.getX();
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float y = ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = y;
            mDownItem = getCurrentItem();
        }
        boolean handled = super.onTouchEvent(swapXY(ev));
        if (action == MotionEvent.ACTION_UP && getHeight() > 0 && getCurrentItem() == mDownItem
                && getAdapter() != null) {
            float offset = (mDownY - y) / getHeight();
            if (offset >= mMinPageOffset && mDownItem + 1 < getAdapter().getCount()) {
                setCurrentItem(mDownItem + 1, true);
            } else if (-offset >= mMinPageOffset && mDownItem > 0) {
                setCurrentItem(mDownItem - 1, true);
            }
        }
        return handled;
    }
}
