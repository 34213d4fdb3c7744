/*
 * Creates a shape filter on first request from five rows of two drawables plus a frame shape
 * drawable, and keeps the superclass progress state in step with the filter's mix and color index.
 * All three setters check the filter field first, so calls made before getFilter are dropped, not
 * queued.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.ShapeFilter;

/**
 * 画框
 */
public class PictureFrameAdjuster extends BaseMagicAdjuster {

    private ShapeFilter mShapeFilter;

    public PictureFrameAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int percentage) {
        if (mShapeFilter != null) {
            // The superclass runs before the filter is touched, so both see the same percentage.
            super.adjust(percentage);
            mShapeFilter.setMix(range(percentage));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mShapeFilter == null) {
            final int[][] TARGETS = new int[][] {
                    { R.drawable.g1, R.drawable.b2 },
                    { R.drawable.b1, R.drawable.r3 },
                    { R.drawable.y2, R.drawable.r3 },
                    { R.drawable.r1, R.drawable.w },
                    { R.drawable.p1, R.drawable.y1 },
            };
            // Sized from the table, so adding a row to TARGETS also adds a progress slot.
            mProgresses = new int[TARGETS.length];
            for (int i = 0; i < mProgresses.length; i++) {
                mProgresses[i] = getEnd();
            }
            mShapeFilter = new ShapeFilter(mContext, TARGETS, R.drawable.magicfilter_shapes_frame, 0.75f);
            // Must follow the assignment above; the filter starts at full strength because adjust
            // is skipped while the field is null.
            adjust(getEnd());
        }
        return mShapeFilter;
    }

    @Override
    public void resetAdjust() {
        if (mShapeFilter != null) {
            super.resetAdjust();
            mShapeFilter.clearTargets();
            mShapeFilter.reInitialize();
        }
    }

    @Override
    public void setColorIndex(int colorIndex) {
        if (mShapeFilter != null) {
            super.setColorIndex(colorIndex);
            // Wraps the requested index to the filter's count, so 6 selects 1 when the count is 5.
            mShapeFilter.setIndex(colorIndex % mShapeFilter.getIndexCount());
        }
    }
}
