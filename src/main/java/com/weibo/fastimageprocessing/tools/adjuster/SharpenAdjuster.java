/*
 * Scales range(progress) by 1.5 into the SharpenFilter's sharpen amount. The filter is made lazily
 * in getFilter and set to progress 0. resetAdjust also returns to 0 before clearing targets and
 * reinitializing.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.SharpenFilter;

public class SharpenAdjuster extends Adjuster {

    private SharpenFilter mSharpenFilter;

    public void adjust(int progress) {
        if (mSharpenFilter != null) {
            super.adjust(progress);
            mSharpenFilter.setSharperAmount(range(progress) * 1.5f);
        }
    }

    public BasicFilter getFilter() {
        if (mSharpenFilter == null) {
            // The 1f given here is overwritten at once by adjust(0), which sets range(0) * 1.5.
            mSharpenFilter = new SharpenFilter(1f);
            adjust(0);
        }
        return mSharpenFilter;
    }

    public void resetAdjust() {
        if (mSharpenFilter != null) {
            adjust(0);
            mSharpenFilter.clearTargets();
            mSharpenFilter.reInitialize();
        }
    }

}
