/*
 * Creates a filter from five rows of four drawables when first requested, and passes later
 * strength, reset and color-index changes through to it after updating the superclass. While the
 * field is null, every setter returns without any effect, so getFilter must be called first. The
 * filter starts at full strength because getFilter calls adjust with getEnd() once construction
 * finishes.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.WindMillFilter;

public class WindMillAdjuster extends BaseMagicAdjuster {

    private WindMillFilter mWindMillFilter;

    public WindMillAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int percentage) {
        if (mWindMillFilter != null) {
            super.adjust(percentage);
            // Percentage is converted by range before the filter sees it.
            mWindMillFilter.setMix(range(percentage));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mWindMillFilter == null) {
            final int[][] TARGETS = new int[][] {
                    { R.drawable.y1, R.drawable.g1, R.drawable.r1, R.drawable.b1 },
                    { R.drawable.y2, R.drawable.o2, R.drawable.r3, R.drawable.p2 },
                    { R.drawable.g2, R.drawable.p2, R.drawable.y2, R.drawable.b2 },
                    { R.drawable.g2, R.drawable.w, R.drawable.o1, R.drawable.p1 },
                    { R.drawable.b1, R.drawable.w, R.drawable.r3, R.drawable.p2 },
            };
            // Five rows give five progress entries, each initialised to getEnd() before the filter
            // exists.
            mProgresses = new int[TARGETS.length];
            for (int i = 0; i < mProgresses.length; i++) {
                mProgresses[i] = getEnd();
            }
            mWindMillFilter = new WindMillFilter(mContext, TARGETS);
            // Placed after assignment, because the null check in adjust would otherwise drop this
            // starting value.
            adjust(getEnd());
        }
        return mWindMillFilter;
    }

    @Override
    public void resetAdjust() {
        if (mWindMillFilter != null) {
            super.resetAdjust();
            mWindMillFilter.clearTargets();
            // Targets are cleared first, then the filter is reinitialized in place.
            mWindMillFilter.reInitialize();
        }
    }

    @Override
    public void setColorIndex(int colorIndex) {
        if (mWindMillFilter != null) {
            super.setColorIndex(colorIndex);
            // Index is taken modulo the filter's count, so with a count of 5, index 10 gives 0.
            mWindMillFilter.setIndex(colorIndex % mWindMillFilter.getIndexCount());
        }
    }
}
