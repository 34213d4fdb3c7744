/*
 * Holds one filter built on first use from five rows of three drawables, applying strength, reset
 * and color-index requests to it and to the superclass. Because each of those requests first
 * checks for a null filter, nothing happens until getFilter has created it. The initial strength
 * is the value getEnd() returns, applied straight after construction.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.WindChimeFilter;

public class WindChimeAdjuster extends BaseMagicAdjuster {

    private WindChimeFilter mWindChimeFilter;

    public WindChimeAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int percentage) {
        if (mWindChimeFilter != null) {
            super.adjust(percentage);
            // Only the range-mapped value reaches the filter.
            mWindChimeFilter.setMix(range(percentage));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mWindChimeFilter == null) {
            final int[][] TARGETS = new int[][] {
                    { R.drawable.r3, R.drawable.b1, R.drawable.g1 },
                    { R.drawable.o2, R.drawable.y2, R.drawable.g2 },
                    { R.drawable.o1, R.drawable.r1, R.drawable.b1 },
                    { R.drawable.o1, R.drawable.p2, R.drawable.g2 },
                    { R.drawable.o2, R.drawable.y2, R.drawable.w },
            };
            // Array length follows TARGETS, so with five rows there are five progress entries set
            // to getEnd().
            mProgresses = new int[TARGETS.length];
            for (int i = 0; i < mProgresses.length; i++) {
                mProgresses[i] = getEnd();
            }
            mWindChimeFilter = new WindChimeFilter(mContext, TARGETS);
            // Ordering matters: adjust does nothing while the field is null, so it has to run
            // after the filter exists.
            adjust(getEnd());
        }
        return mWindChimeFilter;
    }

    @Override
    public void resetAdjust() {
        if (mWindChimeFilter != null) {
            super.resetAdjust();
            mWindChimeFilter.clearTargets();
            // The superclass reset runs before the filter's own clear and reinitialize.
            mWindChimeFilter.reInitialize();
        }
    }

    @Override
    public void setColorIndex(int colorIndex) {
        if (mWindChimeFilter != null) {
            super.setColorIndex(colorIndex);
            // Modulo keeps the index within the filter's count; with 5, index 8 becomes 3.
            mWindChimeFilter.setIndex(colorIndex % mWindChimeFilter.getIndexCount());
        }
    }
}
