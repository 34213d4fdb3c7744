/*
 * Builds a ShapeFilter from five drawable pairs, the magicfilter_shapes_heart drawable and the
 * float 0.75F, creating it the first time getFilter is called. After creation every stored
 * progress equals getEnd() and that mix is applied. adjust, resetAdjust and setColorIndex are
 * no-ops while the filter is null.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.ShapeFilter;

public class HotLoveAdjuster extends BaseMagicAdjuster {
    private ShapeFilter mShapeFilter;

    public HotLoveAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int progress) {
        if (this.mShapeFilter == null) {
            return;
        }
        super.adjust(progress);
        // The filter's mix comes from range(progress) after the base-class adjust has run.
        this.mShapeFilter.setMix(range(progress));
    }

    @Override
    public BasicFilter getFilter() {
        if (this.mShapeFilter == null) {
            int[][] colors = {{R.drawable.b1, R.drawable.g2}, {R.drawable.y2, R.drawable.p1}, {R.drawable.b2, R.drawable.p2}, {R.drawable.o1, R.drawable.r1}, {R.drawable.y1, R.drawable.r3}};
            this.mProgresses = new int[colors.length];
            // This fills one progress slot per table row, five in all, with getEnd(). The loop
            // stops only via the return.
            for (int i = 0; ; i++) {
                if (i >= this.mProgresses.length) {
                    this.mShapeFilter = new ShapeFilter(this.mContext, colors, R.drawable.magicfilter_shapes_heart, 0.75F);
                    // The initial adjust has to follow the assignment, or the null guard would
                    // skip it.
                    adjust(getEnd());
                    return this.mShapeFilter;
                }
                this.mProgresses[i] = getEnd();
            }
        }
        return this.mShapeFilter;
    }

    @Override
    public void resetAdjust() {
        if (this.mShapeFilter == null) {
            return;
        }
        super.resetAdjust();
        this.mShapeFilter.clearTargets();
        this.mShapeFilter.reInitialize();
    }

    @Override
    public void setColorIndex(int index) {
        if (this.mShapeFilter == null) {
            return;
        }
        super.setColorIndex(index);
        // The index is reduced by the filter's own getIndexCount, so it wraps rather than relying
        // on the table length here.
        this.mShapeFilter.setIndex(index % this.mShapeFilter.getIndexCount());
    }
}
