/*
 * Holds a HorizonFilter that getFilter builds on first call from five pairs of drawable ids, then
 * returns on every later call. The build fills mProgresses with getEnd() and applies that value as
 * the mix. adjust, resetAdjust and setColorIndex check for the filter first and do nothing without
 * it.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.HorizonFilter;

public class HorizonAdjuster extends BaseMagicAdjuster {
    private HorizonFilter mHorizonFilter;

    public HorizonAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        if (this.mHorizonFilter == null) {
            return;
        }
        super.adjust(progress);
        // range(progress) converts the slider value before it reaches the filter.
        this.mHorizonFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mHorizonFilter == null) {
            int[][] colors = {{R.drawable.r1, R.drawable.b1}, {R.drawable.y2, R.drawable.b1}, {R.drawable.r2, R.drawable.g1}, {R.drawable.g1, R.drawable.o2}, {R.drawable.g1, R.drawable.y2}};
            this.mProgresses = new int[colors.length];
            // The loop is bounded only by the return inside it, taken once all five slots hold
            // getEnd().
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mHorizonFilter = new HorizonFilter(this.mContext, colors);
                    // The order matters here: with the field still null, this adjust would return
                    // without setting a mix.
                    adjust(getEnd());
                    return this.mHorizonFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mHorizonFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mHorizonFilter == null) {
            return;
        }
        super.resetAdjust();
        // resetAdjust keeps the same filter instance but clears its targets and re-initializes it.
        this.mHorizonFilter.clearTargets();
        this.mHorizonFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mHorizonFilter == null) {
            return;
        }
        super.setColorIndex(index);
        this.mHorizonFilter.setIndex(index % this.mHorizonFilter.getIndexCount());
    }
}
