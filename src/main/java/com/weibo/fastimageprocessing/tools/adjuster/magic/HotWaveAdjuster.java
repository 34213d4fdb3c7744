/*
 * Drives a HotWaveFilter created lazily from five rows of two drawable ids. getFilter sets each
 * entry of mProgresses to getEnd(), creates the filter, and applies getEnd() through adjust. Calls
 * to adjust, resetAdjust or setColorIndex before that point return without effect.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.HotWaveFilter;

public class HotWaveAdjuster extends BaseMagicAdjuster {
    private HotWaveFilter mHotWaveFilter;

    public HotWaveAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        if (this.mHotWaveFilter == null) {
            return;
        }
        super.adjust(progress);
        // The value passed to the filter is range(progress), not the raw slider position.
        this.mHotWaveFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mHotWaveFilter == null) {
            int[][] colors = {{R.drawable.b1, R.drawable.r1}, {R.drawable.b2, R.drawable.r3}, {R.drawable.g1, R.drawable.p2}, {R.drawable.p1, R.drawable.r2}, {R.drawable.y1, R.drawable.g2}};
            this.mProgresses = new int[colors.length];
            // The loop has no condition; it ends at the return once i reaches the five-entry array
            // length.
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mHotWaveFilter = new HotWaveFilter(this.mContext, colors);
                    // The field is assigned just above, so the null check in adjust lets this
                    // starting mix through.
                    adjust(getEnd());
                    return this.mHotWaveFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mHotWaveFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mHotWaveFilter == null) {
            return;
        }
        super.resetAdjust();
        this.mHotWaveFilter.clearTargets();
        this.mHotWaveFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mHotWaveFilter == null) {
            return;
        }
        super.setColorIndex(index);
        // For example, if getIndexCount returned 5, index 6 would select row 1.
        this.mHotWaveFilter.setIndex(index % this.mHotWaveFilter.getIndexCount());
    }
}
