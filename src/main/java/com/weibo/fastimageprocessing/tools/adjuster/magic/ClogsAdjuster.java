/*
 * Drives a ClogsFilter built from a five-row table of drawable pairs. adjust sets the filter's mix
 * from range(progress), and setColorIndex chooses a row. getFilter creates the filter lazily.
 * Until it has been called, adjust, resetAdjust and setColorIndex return at once and change
 * nothing.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.ClogsFilter;

public class ClogsAdjuster extends BaseMagicAdjuster {
    private ClogsFilter mClogsFilter;

    public ClogsAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        if (this.mClogsFilter == null) {
            return;
        }
        super.adjust(progress);
        this.mClogsFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mClogsFilter == null) {
            int[][] colors = {{R.drawable.r1, R.drawable.b1}, {R.drawable.g1, R.drawable.o1}, {R.drawable.b1, R.drawable.o2}, {R.drawable.w, R.drawable.o2}, {R.drawable.w, R.drawable.y1}};
            this.mProgresses = new int[colors.length];
            // The loop has no exit condition of its own. It stores getEnd() in each of the five
            // mProgresses slots and leaves through the return once i reaches 5.
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mClogsFilter = new ClogsFilter(this.mContext, colors);
                    // This comes after the field is assigned, because adjust returns early while
                    // the filter is null.
                    adjust(getEnd());
                    return this.mClogsFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mClogsFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mClogsFilter == null) {
            return;
        }
        super.resetAdjust();
        this.mClogsFilter.clearTargets();
        this.mClogsFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mClogsFilter == null) {
            return;
        }
        super.setColorIndex(index);
        // The index wraps by the filter's own count. A negative index stays negative, because
        // Java's % keeps the dividend's sign.
        this.mClogsFilter.setIndex(index % this.mClogsFilter.getIndexCount());
    }
}
