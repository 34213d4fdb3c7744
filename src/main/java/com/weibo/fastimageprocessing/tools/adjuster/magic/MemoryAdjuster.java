/*
 * Lazily builds one shape filter from a table of five drawable pairs and a shape drawable, then
 * forwards strength, reset and color-index calls to it. Until getFilter has run, adjust,
 * resetAdjust and setColorIndex do nothing, including their superclass steps, so the filter must
 * be fetched first.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.magic.ShapeFilter;

/**
 * 回忆
 */
public class MemoryAdjuster extends BaseMagicAdjuster {

    private ShapeFilter mMemoryFilter;

    public MemoryAdjuster(Context context) {
        this.mContext = context;
    }

    @Override
    public void adjust(int percentage) {
        if (mMemoryFilter != null) {
            super.adjust(percentage);
            mMemoryFilter.setMix(range(percentage));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mMemoryFilter == null) {
            final int[][] TARGETS = new int[][] {
                    { R.drawable.g2, R.drawable.o1 },
                    { R.drawable.y1, R.drawable.p2 },
                    { R.drawable.b1, R.drawable.r1 },
                    { R.drawable.y2, R.drawable.r1 },
                    { R.drawable.w, R.drawable.r2 },
            };
            // One progress slot per target row, five here, each starting at getEnd().
            mProgresses = new int[TARGETS.length];
            for (int i = 0; i < mProgresses.length; i++) {
                mProgresses[i] = getEnd();
            }
            mMemoryFilter = new ShapeFilter(mContext, TARGETS, R.drawable.magicfilter_shapes_memory, 0.75f);
            // Runs only after the field is assigned, since adjust skips a null filter and the
            // starting mix would otherwise never be set.
            adjust(getEnd());
        }
        return mMemoryFilter;
    }

    @Override
    public void resetAdjust() {
        if (mMemoryFilter != null) {
            super.resetAdjust();
            mMemoryFilter.clearTargets();
            mMemoryFilter.reInitialize();
        }
    }

    @Override
    public void setColorIndex(int colorIndex) {
        if (mMemoryFilter != null) {
            super.setColorIndex(colorIndex);
            // The modulo wraps the index into the filter's count; with a count of 5, index 7
            // selects 2, while a negative index stays negative.
            mMemoryFilter.setIndex(colorIndex % mMemoryFilter.getIndexCount());
        }
    }
}
