/*
 * Wraps a filter built from five rows of three drawables, creating it the first time getFilter is
 * called and starting it at full strength. Strength goes through range before reaching the filter,
 * and the color index is reduced by the filter's own count. Every override is guarded on the
 * filter field, so work requested earlier is silently ignored.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.ThreeColorFilter;

/**
 * 三色
 */
public class ThreeColorAdjuster extends BaseMagicAdjuster {

    private ThreeColorFilter mThreeColorFilter;

    public ThreeColorAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int percentage) {
        if (mThreeColorFilter != null) {
            super.adjust(percentage);
            // Percentage is mapped through range first; the superclass call just before sees the
            // unmapped value.
            mThreeColorFilter.setMix(range(percentage));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mThreeColorFilter == null) {
            final int[][] TARGETS = new int[][] {
                    { R.drawable.y2, R.drawable.b1, R.drawable.g1 },
                    { R.drawable.y1, R.drawable.r1, R.drawable.g2 },
                    { R.drawable.w, R.drawable.b1, R.drawable.p2 },
                    { R.drawable.w, R.drawable.o2, R.drawable.r2 },
                    { R.drawable.p1, R.drawable.o1, R.drawable.r3 },
            };
            // Five progress values, one per row of TARGETS, all set to getEnd() so each starts at
            // the upper end.
            mProgresses = new int[TARGETS.length];
            for (int i = 0; i < mProgresses.length; i++) {
                mProgresses[i] = getEnd();
            }
            mThreeColorFilter = new ThreeColorFilter(mContext, TARGETS);
            // Done after construction because the guarded adjust would return without effect if
            // the field were still null.
            adjust(getEnd());
        }
        return mThreeColorFilter;
    }

    @Override
    public void resetAdjust() {
        if (mThreeColorFilter != null) {
            super.resetAdjust();
            mThreeColorFilter.clearTargets();
            // Reinitializing after clearing targets leaves the same filter object ready to reuse.
            mThreeColorFilter.reInitialize();
        }
    }

    @Override
    public void setColorIndex(int colorIndex) {
        if (mThreeColorFilter != null) {
            super.setColorIndex(colorIndex);
            // A modulo by getIndexCount(), so for a count of 5, index 12 becomes 2.
            mThreeColorFilter.setIndex(colorIndex % mThreeColorFilter.getIndexCount());
        }
    }
}
