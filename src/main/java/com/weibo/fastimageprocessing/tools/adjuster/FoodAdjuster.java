/*
 * Drives a food filter whose strength is set through its own adjust method from a 0..1 value taken
 * from the slider. getFilter creates the filter lazily and starts it at progress 100. The context
 * set in the constructor is not used when building this filter.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.FoodFilter;

public class FoodAdjuster extends Adjuster {

    public FoodAdjuster(Context context) {
        mContext = context;
    }

    private FoodFilter mFoodFilter;

    @Override
    public void adjust(int progress) {
        if (mFoodFilter != null) {
            super.adjust(progress);
            // range scales 0..100 to 0..1, so 80 passes 0.8.
            mFoodFilter.adjust(range(progress));
        }
    }

    @Override
    public BasicFilter getFilter() {
        if (mFoodFilter == null) {
            mFoodFilter = new FoodFilter();
            // The first call applies full strength, a value of 1.0.
            adjust(getEnd());
        }
        return mFoodFilter;
    }

    @Override
    public void resetAdjust() {
        if (mFoodFilter != null) {
            // Reset goes back to full strength, then detaches and reinitializes the filter.
            adjust(getEnd());
            mFoodFilter.clearTargets();
            mFoodFilter.reInitialize();
        }
    }
}
