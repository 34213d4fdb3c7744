/*
 * Blends a lookup-table color filter, built from a drawable resource, into the image, with the
 * slider setting the mix. The filter is created lazily in getFilter, which starts it at full
 * strength. Both adjust and resetAdjust do nothing until getFilter has run.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.LookupFilter;

public class ArtAdjuster extends Adjuster {

    public ArtAdjuster(Context context) {
        mContext = context;
    }

    private LookupFilter mLookupFilter;

    @Override
    public void adjust(int progress) {
        if (mLookupFilter != null) {
            super.adjust(progress);
            // Over the default 0..100 range, progress 30 gives a mix of 0.3.
            mLookupFilter.setMix(range(progress));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mLookupFilter == null) {
            mLookupFilter = new LookupFilter(mContext, R.drawable.yishu);
            // getEnd is 100, so the first use applies the table fully with a mix of 1.0.
            adjust(getEnd());
        }
        return mLookupFilter;
    }

    @Override
    public void resetAdjust() {
        if (mLookupFilter != null) {
            // Reset restores full strength and then detaches and reinitializes the filter, but
            // keeps the same instance for later getFilter calls.
            adjust(getEnd());
            mLookupFilter.clearTargets();
            mLookupFilter.reInitialize();
        }
    }
}
