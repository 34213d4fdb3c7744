/*
 * Maps a slider centred on zero onto the brightness of a lazily created brightness filter.
 * getFilter builds the filter at brightness 0 and syncs the slider to 0. adjust has no effect
 * until then.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.BrightnessFilter;

public class BrightnessAdjuster extends Adjuster {

    private BrightnessFilter mBrightnessFilter;

    @Override
    public void adjust(int progress) {
        if (mBrightnessFilter != null) {
            super.adjust(progress);
            // range scales -100..100 to 0..1, so brightness runs from -0.25 to 0.25; e.g. 50 gives
            // (0.75 - 0.5) / 2 = 0.125, and 0 gives 0.
            mBrightnessFilter.setBrightness((range(progress) - 0.5f) / 2);
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mBrightnessFilter == null) {
            mBrightnessFilter = new BrightnessFilter(0f);
            // Progress 0 maps to brightness 0, agreeing with the value given to the constructor.
            adjust(0);
        }
        return mBrightnessFilter;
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
        if (mBrightnessFilter != null) {
            // Resetting puts brightness back to 0 before the filter is detached and reinitialized.
            adjust(0);
            mBrightnessFilter.clearTargets();
            mBrightnessFilter.reInitialize();
        }
    }
}
