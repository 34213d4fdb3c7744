/*
 * Magic adjuster whose filter is a single EmptyFilter, created on the first getFilter call and
 * reused after that.
 */
package com.weibo.fastimageprocessing.tools.adjuster.magic;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.EmptyFilter;

public class OriginalMagicAdjuster extends BaseMagicAdjuster {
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
        // Leaves the progress slots alone, and if getFilter was never called the reset does
        // nothing.
        if (mEmptyFilter != null) {
            mEmptyFilter.clearTargets();
            mEmptyFilter.reInitialize();
        }
    }
}
