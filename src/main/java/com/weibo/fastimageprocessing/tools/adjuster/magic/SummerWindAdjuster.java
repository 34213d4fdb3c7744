/*
 * Builds a filter on demand from five rows of three drawables and routes strength, reset and
 * color-index changes to both the superclass state and that filter. Each setter returns early
 * while the filter is still null, which makes getFilter the required first call. The filter
 * receives only the context and the table, with no separate shape drawable.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.SummerWindFilter;

public class SummerWindAdjuster extends BaseMagicAdjuster {

    private SummerWindFilter mSummerWindFilter;

    public SummerWindAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int percentage) {
        if (mSummerWindFilter != null) {
            super.adjust(percentage);
            // The value passed on is range(percentage), not the raw percentage.
            mSummerWindFilter.setMix(range(percentage));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mSummerWindFilter == null) {
            final int[][] TARGETS = new int[][] {
                    { R.drawable.b1, R.drawable.o2, R.drawable.p2 },
                    { R.drawable.b1, R.drawable.p1, R.drawable.y1 },
                    { R.drawable.g1, R.drawable.o1, R.drawable.r3 },
                    { R.drawable.g2, R.drawable.p2, R.drawable.b2 },
                    { R.drawable.r1, R.drawable.g2, R.drawable.p1 },
            };
            // Each table row gets its own progress slot, filled with getEnd() before the filter is
            // built.
            mProgresses = new int[TARGETS.length];
            for (int i = 0; i < mProgresses.length; i++) {
                mProgresses[i] = getEnd();
            }
            mSummerWindFilter = new SummerWindFilter(mContext, TARGETS);
            // Setting the starting mix only works once the field is non-null, so this must come
            // after the constructor.
            adjust(getEnd());
        }
        return mSummerWindFilter;
    }

    @Override
    public void resetAdjust() {
        if (mSummerWindFilter != null) {
            super.resetAdjust();
            // Clearing targets precedes reinitializing, so the filter restarts with no downstream
            // links.
            mSummerWindFilter.clearTargets();
            mSummerWindFilter.reInitialize();
        }
    }

    @Override
    public void setColorIndex(int colorIndex) {
        if (mSummerWindFilter != null) {
            super.setColorIndex(colorIndex);
            // The remainder keeps any non-negative index inside the filter's count, e.g. 5 with a
            // count of 5 becomes 0.
            mSummerWindFilter.setIndex(colorIndex % mSummerWindFilter.getIndexCount());
        }
    }
}
