/*
 * Maps a slider running from -100 to 100 onto the SaturationFilter's saturation as 0.5 plus
 * range(progress). getFilter creates the filter lazily and applies progress 0. resetAdjust returns
 * to 0 before clearing targets and reinitializing.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.SaturationFilter;

public class SaturationAdjuster extends Adjuster {

    private SaturationFilter mSaturationFilter;

    public void adjust(int progress) {
        if (mSaturationFilter != null) {
            super.adjust(progress);
            mSaturationFilter.setSaturation(0.5f + range(progress));
        }
    }

    public int getStart() {
        return -100;
    }

    public int getEnd() {
        return 100;
    }

    public BasicFilter getFilter() {
        if (mSaturationFilter == null) {
            // The constructor value 1f is replaced at once by adjust(0), which sets 0.5 +
            // range(0).
            mSaturationFilter = new SaturationFilter(1f);
            adjust(0);
        }
        return mSaturationFilter;
    }

    public void resetAdjust() {
        if (mSaturationFilter != null) {
            adjust(0);
            mSaturationFilter.clearTargets();
            mSaturationFilter.reInitialize();
        }
    }

}
