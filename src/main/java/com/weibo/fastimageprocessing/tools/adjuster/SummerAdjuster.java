/*
 * Feeds range(progress) into a SummerFilter's setMix, building the filter lazily from the stored
 * context and starting it at getEnd(). resetAdjust puts progress back to getEnd() on the same
 * instance, then clears its targets and reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.SummerFilter;

public class SummerAdjuster extends Adjuster {

    private SummerFilter mSummerFilter;

    public SummerAdjuster(Context context) {
        super();
        this.mContext = context;
    }

    public void adjust(int progress) {
        // Without a filter the call is ignored, so progress set before getFilter is lost.
        if (mSummerFilter != null) {
            super.adjust(progress);
            mSummerFilter.setMix(range(progress));
        }
    }

    public BasicFilter getFilter() {
        if (mSummerFilter == null) {
            mSummerFilter = new SummerFilter(mContext);
            adjust(getEnd());
        }
        return mSummerFilter;
    }

    public void resetAdjust() {
        if (mSummerFilter != null) {
            adjust(getEnd());
            mSummerFilter.clearTargets();
            mSummerFilter.reInitialize();
        }
    }

}
