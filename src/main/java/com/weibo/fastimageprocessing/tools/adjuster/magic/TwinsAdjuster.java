/*
 * Lazily constructs a filter from five drawable pairs and keeps it in sync with the superclass's
 * percentage and color index. Calls that arrive before getFilter find a null field and do nothing.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.TwinsFilter;

public class TwinsAdjuster extends BaseMagicAdjuster {

    private TwinsFilter mTwinsFilter;

    public TwinsAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int percentage) {
        if (mTwinsFilter != null) {
            super.adjust(percentage);
            // The filter gets range(percentage), while super.adjust gets the raw value.
            mTwinsFilter.setMix(range(percentage));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mTwinsFilter == null) {
            final int[][] TARGETS = new int[][] {
                    { R.drawable.b1, R.drawable.r3 },
                    { R.drawable.b2, R.drawable.r1 },
                    { R.drawable.g2, R.drawable.p1 },
                    { R.drawable.p2, R.drawable.b2 },
                    { R.drawable.r1, R.drawable.p1 },
            };
            // Progress storage matches the row count, five entries, each set to getEnd().
            mProgresses = new int[TARGETS.length];
            for (int i = 0; i < mProgresses.length; i++) {
                mProgresses[i] = getEnd();
            }
            mTwinsFilter = new TwinsFilter(mContext, TARGETS);
            // Must stay below the constructor; the null guard in adjust would otherwise block
            // setting the initial mix.
            adjust(getEnd());
        }
        return mTwinsFilter;
    }

    @Override
    public void resetAdjust() {
        if (mTwinsFilter != null) {
            super.resetAdjust();
            mTwinsFilter.clearTargets();
            // Reset leaves the field set, so later calls still reach this same filter.
            mTwinsFilter.reInitialize();
        }
    }

    @Override
    public void setColorIndex(int colorIndex) {
        if (mTwinsFilter != null) {
            super.setColorIndex(colorIndex);
            // Index wraps by the filter's count: with 5, index 9 selects 4.
            mTwinsFilter.setIndex(colorIndex % mTwinsFilter.getIndexCount());
        }
    }
}
