/*
 * Controls a FocusFilter whose table has five rows of five drawable ids each. getFilter creates it
 * on first use, sets every stored progress to getEnd(), and applies that value through adjust.
 * adjust, resetAdjust and setColorIndex are ignored while the filter has not been built.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.FocusFilter;

public class FocusAdjuster extends BaseMagicAdjuster {
    private FocusFilter mFocusFilter;

    public FocusAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        if (this.mFocusFilter == null) {
            return;
        }
        super.adjust(progress);
        // The mix sent to the filter is range(progress), not the raw progress.
        this.mFocusFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mFocusFilter == null) {
            int[][] colors = {{R.drawable.g1, R.drawable.p1, R.drawable.r1, R.drawable.b1, R.drawable.y1}, {R.drawable.o2, R.drawable.w, R.drawable.g2, R.drawable.y1, R.drawable.r2}, {R.drawable.r3, R.drawable.p1, R.drawable.y2, R.drawable.p2, R.drawable.r2}, {R.drawable.w, R.drawable.o1, R.drawable.r2, R.drawable.p1, R.drawable.r1}, {R.drawable.b2, R.drawable.p2, R.drawable.y2, R.drawable.g2, R.drawable.r2}};
            this.mProgresses = new int[colors.length];
            // The loop ends only through the inner return when i equals mProgresses.length, which
            // is 5 here, one slot per table row.
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mFocusFilter = new FocusFilter(this.mContext, colors);
                    // The filter field is already set at this point, so adjust passes its null
                    // check and applies getEnd() as the initial mix.
                    adjust(getEnd());
                    return this.mFocusFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mFocusFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mFocusFilter == null) {
            return;
        }
        super.resetAdjust();
        this.mFocusFilter.clearTargets();
        this.mFocusFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mFocusFilter == null) {
            return;
        }
        super.setColorIndex(index);
        // Taking the remainder keeps large indexes in range. For example, if getIndexCount
        // returned 5, index 7 would select row 2.
        this.mFocusFilter.setIndex(index % this.mFocusFilter.getIndexCount());
    }
}
