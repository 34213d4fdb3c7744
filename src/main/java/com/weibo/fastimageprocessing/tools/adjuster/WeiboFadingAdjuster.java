/*
 * Turns a progress value into the mix of a filter that is built from a Context on the first
 * getFilter call. New and reset filters both take the getEnd() value, and a reset also clears
 * targets and reinitializes the filter.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboFadingFilter;

public class WeiboFadingAdjuster extends Adjuster {
	private WeiboFadingFilter mWeiboFadingFilter;

	public WeiboFadingAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		if (mWeiboFadingFilter != null) {
			super.adjust(progress);
			mWeiboFadingFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboFadingFilter == null) {
			mWeiboFadingFilter = new WeiboFadingFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboFadingFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboFadingFilter != null) {
			// The mix is restored before clearTargets and reInitialize run, and the adjuster keeps
			// the same filter instance.
			adjust(getEnd());
			mWeiboFadingFilter.clearTargets();
			mWeiboFadingFilter.reInitialize();
		}
	}
}
