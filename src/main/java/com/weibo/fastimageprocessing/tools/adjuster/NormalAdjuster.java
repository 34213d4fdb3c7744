/*
 * Provides a pass-through EmptyFilter created lazily on the first getFilter call. No progress
 * handling is overridden here, and resetAdjust only clears targets and reinitializes when a filter
 * exists.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.EmptyFilter;

public class NormalAdjuster extends Adjuster {

    private EmptyFilter mEmptyFilter;

    public BasicFilter getFilter() {
        if (mEmptyFilter == null) {
            mEmptyFilter = new EmptyFilter();
        }
        return mEmptyFilter;
    }

    public void resetAdjust() {
        if (mEmptyFilter != null) {
            mEmptyFilter.clearTargets();
            mEmptyFilter.reInitialize();
        }
    }

}
