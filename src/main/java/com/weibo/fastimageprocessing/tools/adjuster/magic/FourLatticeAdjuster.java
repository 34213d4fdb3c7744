/*
 * Wraps a FourLatticeFilter built from five rows of four drawable ids. The filter exists only
 * after the first getFilter call. Before that, adjust, resetAdjust and setColorIndex return
 * immediately, so callers must fetch the filter first. adjust then sets the mix from
 * range(progress), and setColorIndex picks a row modulo the filter's index count.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.FourLatticeFilter;

public class FourLatticeAdjuster extends BaseMagicAdjuster {
    private FourLatticeFilter mFourLatticeFilter;

    public FourLatticeAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        // A call here before getFilter is dropped, and the base-class adjust does not run either.
        if (this.mFourLatticeFilter == null) {
            return;
        }
        super.adjust(progress);
        this.mFourLatticeFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mFourLatticeFilter == null) {
            int[][] colors = {{R.drawable.p1, R.drawable.p2, R.drawable.o1, R.drawable.g2}, {R.drawable.r1, R.drawable.g1, R.drawable.y1, R.drawable.b1}, {R.drawable.r2, R.drawable.b2, R.drawable.g2, R.drawable.y2}, {R.drawable.r3, R.drawable.w, R.drawable.o1, R.drawable.g2}, {R.drawable.w, R.drawable.p1, R.drawable.o1, R.drawable.b2}};
            this.mProgresses = new int[colors.length];
            // The loop writes getEnd() into each of the five progress slots. It exits through the
            // return when i reaches the array length.
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mFourLatticeFilter = new FourLatticeFilter(this.mContext, colors);
                    // This is placed after the assignment so that the initial adjust is not
                    // swallowed by the null guard.
                    adjust(getEnd());
                    return this.mFourLatticeFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mFourLatticeFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mFourLatticeFilter == null) {
            return;
        }
        super.resetAdjust();
        // Targets are cleared before reInitialize. The filter object itself is kept.
        this.mFourLatticeFilter.clearTargets();
        this.mFourLatticeFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mFourLatticeFilter == null) {
            return;
        }
        super.setColorIndex(index);
        this.mFourLatticeFilter.setIndex(index % this.mFourLatticeFilter.getIndexCount());
    }
}
