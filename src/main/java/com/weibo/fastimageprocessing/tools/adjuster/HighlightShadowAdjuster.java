/*
 * Maps the default 0..100 slider onto the shadow value of a lazily created highlight and shadow
 * filter, leaving the highlight at its constructor value. getFilter builds the filter and starts
 * the slider at 0.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.HighlightShadowFilter;

public class HighlightShadowAdjuster extends Adjuster {

    private HighlightShadowFilter mHighlightShadowFilter;

    @Override
    public void adjust(int progress) {
        if (mHighlightShadowFilter != null) {
            super.adjust(progress);
            // Shadow spans 0 to 0.4; e.g. progress 50 gives 0.5 / 2.5 = 0.2.
            mHighlightShadowFilter.setShadow(range(progress) / 2.5f);
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mHighlightShadowFilter == null) {
            mHighlightShadowFilter = new HighlightShadowFilter(1f, 0f);
            // Progress 0 sets the shadow to 0, so a new filter starts with no shadow change from
            // this slider.
            adjust(0);
        }
        return mHighlightShadowFilter;
    }

    @Override
    public void resetAdjust() {
        if (mHighlightShadowFilter != null) {
            // A reset sets the shadow back to 0 before the filter is detached and reinitialized.
            adjust(0);
            mHighlightShadowFilter.clearTargets();
            mHighlightShadowFilter.reInitialize();
        }
    }
}
