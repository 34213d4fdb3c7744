/*
 * Supplies a pass-through filter with no strength or color choice, created on first request.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.EmptyFilter;

/**
 * 正常
 */
public class NormalMagicAdjuster extends BaseMagicAdjuster {

    private EmptyFilter mEmptyFilter;

    @Override
    public BasicFilter getFilter() {
        if (mEmptyFilter == null) {
            mEmptyFilter = new EmptyFilter();
        }
        return mEmptyFilter;
    }

    @Override
    public void resetAdjust() {
        // Unlike the other adjusters, reset skips the superclass step and only clears and
        // reinitializes the filter.
        if (mEmptyFilter != null) {
            mEmptyFilter.clearTargets();
            mEmptyFilter.reInitialize();
        }
    }
}
