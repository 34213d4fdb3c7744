/*
 * Maps a slider centred on zero onto the exposure of a lazily created exposure filter. getFilter
 * builds the filter at exposure 0 and syncs the slider to 0. adjust is ignored until then.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.ExposureFilter;

public class ExposureAdjuster extends Adjuster {

    private ExposureFilter mExposureFilter;

    @Override
    public void adjust(int progress) {
        if (mExposureFilter != null) {
            super.adjust(progress);
            // range scales -100..100 to 0..1, so exposure spans -0.5 to 0.5; progress 0 gives 0
            // and -60 gives -0.3.
            mExposureFilter.setExposure(range(progress) - 0.5f);
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mExposureFilter == null) {
            mExposureFilter = new ExposureFilter(0f);
            // Progress 0 gives exposure 0, matching the constructor argument.
            adjust(0);
        }
        return mExposureFilter;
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
        if (mExposureFilter != null) {
            // Reset returns exposure to 0 before the filter is detached and reinitialized.
            adjust(0);
            mExposureFilter.clearTargets();
            mExposureFilter.reInitialize();
        }
    }
}
