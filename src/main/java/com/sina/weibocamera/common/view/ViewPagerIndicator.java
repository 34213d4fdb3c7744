/*
 * Rebuilds a centered row of equal dots on setup and recolors them on setCurrentItem. The selected
 * dot is opaque white and the others are translucent white.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.weibocamera.common.util.DensityUtil;

/**
 * A row of page dots, the current page's dot highlighted.
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * Kept across setup calls so the selection survives a rebuild, clamped to the new last index.
     */
    private int mCurrent;

    public ViewPagerIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * hideSingle hides the row when there is only one page.
     */
    public void setup(int count, boolean hideSingle) {
        removeAllViews();
        // Each dot is 6 dp square with 3 dp margins on both sides, so neighboring dots sit 6 dp
        // apart.
        int size = DensityUtil.dpToPx(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            addView(dot, params);
        }
        setVisibility(hideSingle && count <= 1 ? GONE : VISIBLE);
        // Example: with mCurrent 4 and count 3, the selection moves to 2. With count 0, it becomes
        // 0 and no dot is colored.
        setCurrentItem(Math.min(mCurrent, Math.max(count - 1, 0)));
    }

    public void setItemCount(int count, boolean hideSingle) {
        setup(count, hideSingle);
    }

    /**
     * A position outside the children is still stored but highlights no dot.
     */
    public void setCurrentItem(int position) {
        mCurrent = position;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFFFFFFFF : 0x66FFFFFF);
            getChildAt(i).setBackground(dot);
        }
    }
}
