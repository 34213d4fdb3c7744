/*
 * Mixes a drawable-based colour lookup table into the image, with progress setting the strength.
 * getFilter lazily creates the LookupFilter using the context stored by the constructor and
 * immediately applies getEnd(). adjust feeds range(progress) into setMix.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.LookupFilter;

public class PortraitAdjuster extends Adjuster {

    private LookupFilter mLookupFilter;

    public PortraitAdjuster(Context context) {
        super();
        this.mContext = context;
    }

    public void adjust(int progress) {
        if (mLookupFilter != null) {
            super.adjust(progress);
            mLookupFilter.setMix(range(progress));
        }
    }

    public BasicFilter getFilter() {
        if (mLookupFilter == null) {
            // mContext has to be set by the constructor first, because the filter is built from it
            // here.
            mLookupFilter = new LookupFilter(mContext, R.drawable.jingwuxiaoxiang);
            adjust(getEnd());
        }
        return mLookupFilter;
    }

    public void resetAdjust() {
        if (mLookupFilter != null) {
            adjust(getEnd());
            mLookupFilter.clearTargets();
            mLookupFilter.reInitialize();
        }
    }

}
