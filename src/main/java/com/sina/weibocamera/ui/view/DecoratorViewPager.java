/*
 * Extends ViewPager with touch-state fields and a horizontal-scroll flag that
 * setCanHorizontalScroll stores. It overrides nothing, so paging works exactly as in ViewPager.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DecoratorViewPager extends ViewPager {

    public DecoratorViewPager(Context context) {
        super(context);
    }

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int mLastAct = -1;
    private float mDX, mDY, mLX, mLY;
    boolean mIntercept = false;
    private boolean mCanHorizontalScroll = true;

    public void setCanHorizontalScroll(boolean disable) {
        mCanHorizontalScroll = disable;
    }
}
