/*
 * Lazily builds a DoubleSceneFilter from a table of five drawable pairs and forwards slider
 * progress and row selection to it. A caller has to invoke getFilter before the other overrides do
 * anything, since each one checks for a null filter and returns. Later getFilter calls return the
 * same instance.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.DoubleSceneFilter;

public class DoubleSceneAdjuster extends BaseMagicAdjuster {
    private DoubleSceneFilter mDoubleSceneFilter;

    public DoubleSceneAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        if (this.mDoubleSceneFilter == null) {
            return;
        }
        // The base-class handling runs before the filter's mix is updated from range(progress).
        super.adjust(progress);
        this.mDoubleSceneFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mDoubleSceneFilter == null) {
            int[][] colors = {{R.drawable.b1, R.drawable.r1}, {R.drawable.o1, R.drawable.b1}, {R.drawable.o2, R.drawable.g2}, {R.drawable.r2, R.drawable.g1}, {R.drawable.w, R.drawable.o1}};
            this.mProgresses = new int[colors.length];
            // Fills every mProgresses entry, one per table row, with getEnd(). The return inside
            // the loop is the only way out.
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mDoubleSceneFilter = new DoubleSceneFilter(this.mContext, colors);
                    // This applies the starting mix. It must run after the assignment above, or
                    // the null guard in adjust would skip it.
                    adjust(getEnd());
                    return this.mDoubleSceneFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mDoubleSceneFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mDoubleSceneFilter == null) {
            return;
        }
        super.resetAdjust();
        // Detaches the filter's targets and re-initializes it in place, so the same object remains
        // the one getFilter returns.
        this.mDoubleSceneFilter.clearTargets();
        this.mDoubleSceneFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mDoubleSceneFilter == null) {
            return;
        }
        super.setColorIndex(index);
        this.mDoubleSceneFilter.setIndex(index % this.mDoubleSceneFilter.getIndexCount());
    }
}
