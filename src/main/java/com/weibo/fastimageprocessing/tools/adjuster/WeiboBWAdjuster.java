/*
 * Controls the mix of a context-built filter from a progress value. The filter is created on the
 * first getFilter call and set to getEnd(). resetAdjust restores that setting before it clears
 * targets and reinitializes.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboBWFilter;

public class WeiboBWAdjuster extends Adjuster {
	private WeiboBWFilter mWeiboBWFilter;

	public WeiboBWAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		if (mWeiboBWFilter != null) {
			super.adjust(progress);
			mWeiboBWFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboBWFilter == null) {
			mWeiboBWFilter = new WeiboBWFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboBWFilter;
	}

	@Override
	public void resetAdjust() {
		// Reset on an adjuster whose filter was never requested does nothing.
		if (mWeiboBWFilter != null) {
			adjust(getEnd());
			mWeiboBWFilter.clearTargets();
			mWeiboBWFilter.reInitialize();
		}
	}

}
