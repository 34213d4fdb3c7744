/*
 * Maps a slider centred on zero onto the contrast of a lazily created contrast filter. getFilter
 * builds the filter with contrast 1 and sets the slider to 0. Until that call, adjust ignores all
 * input.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.ContrastFilter;

public class ContrastAdjuster extends Adjuster {

    private ContrastFilter mContrastFilter;

    @Override
    public void adjust(int progress) {
        if (mContrastFilter != null) {
            super.adjust(progress);
            // range scales -100..100 to 0..1, so contrast spans 0.5 to 1.5; progress 0 gives 1.0
            // and 50 gives 1.25.
            mContrastFilter.setContrast(range(progress) + 0.5f);
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mContrastFilter == null) {
            mContrastFilter = new ContrastFilter(1f);
            // Progress 0 yields contrast 1.0, the same value passed to the constructor.
            adjust(0);
        }
        return mContrastFilter;
    }

    @Override
    public int getStart() {
        return -100;
    }

    @Override
    public int getEnd() {
        return 100;
    }

    @Override
    public void resetAdjust() {
        if (mContrastFilter != null) {
            // Back to neutral contrast before the filter is detached and reinitialized.
            adjust(0);
            mContrastFilter.clearTargets();
            mContrastFilter.reInitialize();
        }
    }
}
