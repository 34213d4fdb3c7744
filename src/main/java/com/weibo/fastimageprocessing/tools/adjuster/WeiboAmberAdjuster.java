/*
 * Wraps a context-built colour filter and drives its mix from progress through range(). getFilter
 * creates the filter once and applies getEnd(). resetAdjust re-applies getEnd(), then clears the
 * filter's targets and reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboAmberFilter;

public class WeiboAmberAdjuster extends Adjuster {
	private WeiboAmberFilter mWeiboAmberFilter;

	public WeiboAmberAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		// Before getFilter runs, calls to adjust are ignored entirely, including the super.adjust
		// bookkeeping.
		if (mWeiboAmberFilter != null) {
			super.adjust(progress);
			mWeiboAmberFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboAmberFilter == null) {
			mWeiboAmberFilter = new WeiboAmberFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboAmberFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboAmberFilter != null) {
			adjust(getEnd());
			mWeiboAmberFilter.clearTargets();
			mWeiboAmberFilter.reInitialize();
		}
	}
}
