/*
 * Lazily creates a GridFilter from five rows of three drawable ids and feeds it a mix value and a
 * row index. Every stored progress starts at getEnd(), and that value is applied once the filter
 * exists. Until getFilter runs, the adjust, reset and index overrides do nothing.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.GridFilter;

public class GridAdjuster extends BaseMagicAdjuster {
    private GridFilter mGridFilter;

    public GridAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        if (this.mGridFilter == null) {
            return;
        }
        super.adjust(progress);
        // The base class sees the progress first. The filter then receives range(progress) as its
        // mix.
        this.mGridFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mGridFilter == null) {
            int[][] colors = {{R.drawable.p2, R.drawable.b2, R.drawable.r3}, {R.drawable.o1, R.drawable.w, R.drawable.b1}, {R.drawable.r2, R.drawable.p1, R.drawable.b1}, {R.drawable.y1, R.drawable.r1, R.drawable.o2}, {R.drawable.y2, R.drawable.o2, R.drawable.g2}};
            this.mProgresses = new int[colors.length];
            // Each of the five mProgresses entries gets getEnd(). The only exit is the return
            // taken when i reaches mProgresses.length.
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mGridFilter = new GridFilter(this.mContext, colors);
                    // adjust checks the field for null, so it must come after the filter is
                    // stored.
                    adjust(getEnd());
                    return this.mGridFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mGridFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mGridFilter == null) {
            return;
        }
        super.resetAdjust();
        this.mGridFilter.clearTargets();
        this.mGridFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mGridFilter == null) {
            return;
        }
        super.setColorIndex(index);
        // The modulo keeps a positive index inside the filter's count, while a negative index
        // stays negative under Java's %.
        this.mGridFilter.setIndex(index % this.mGridFilter.getIndexCount());
    }
}
