/*
 * Blends a lookup-table filter by a progress-driven mix. getFilter builds it from a drawable
 * resource and the stored Context on its first call and applies getEnd(). resetAdjust restores
 * getEnd(), then clears targets and reinitializes the filter.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.LookupFilter;

public class WinterAdjuster extends Adjuster {
	private LookupFilter mLookupFilter;

	public WinterAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		// Work happens only once getFilter has created the filter. Before that, both the super
		// call and the mix update are skipped.
		if (mLookupFilter != null) {
			super.adjust(progress);
			mLookupFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mLookupFilter == null) {
			mLookupFilter = new LookupFilter(mContext, R.drawable.dongri);
			adjust(getEnd());
		}
		return mLookupFilter;
	}

	@Override
	public void resetAdjust() {
		if (mLookupFilter != null) {
			adjust(getEnd());
			mLookupFilter.clearTargets();
			mLookupFilter.reInitialize();
		}
	}
}
