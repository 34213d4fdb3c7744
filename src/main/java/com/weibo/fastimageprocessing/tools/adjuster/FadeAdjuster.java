/*
 * Maps the default 0..100 slider onto the fade amount of a lazily created fade filter. getFilter
 * creates the filter and starts it at progress 0. adjust does nothing before that call.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.FadeFilter;

public class FadeAdjuster extends Adjuster {

    private FadeFilter mFadeFilter;

    @Override
    public void adjust(int progress) {
        if (mFadeFilter != null) {
            super.adjust(progress);
            // Fade runs from 0 to one third; e.g. progress 60 gives 0.6 / 3 = 0.2.
            mFadeFilter.setFade(range(progress) / 3f);
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mFadeFilter == null) {
            mFadeFilter = new FadeFilter();
            // Progress 0 means a fade of 0, so a new filter leaves the image unfaded.
            adjust(0);
        }
        return mFadeFilter;
    }

    @Override
    public void resetAdjust() {
        if (mFadeFilter != null) {
            // A reset removes the fade, then detaches and reinitializes the filter.
            adjust(0);
            mFadeFilter.clearTargets();
            mFadeFilter.reInitialize();
        }
    }
}
