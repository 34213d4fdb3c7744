/*
 * Passes range(progress) to the mix of a filter built from a Context on the first getFilter call.
 * The filter starts at getEnd(). resetAdjust returns it to getEnd(), then clears its targets and
 * reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboLomoFilter;

public class WeiboLomoAdjuster extends Adjuster {
	private WeiboLomoFilter mWeiboLomoFilter;

	public WeiboLomoAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		if (mWeiboLomoFilter != null) {
			super.adjust(progress);
			mWeiboLomoFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboLomoFilter == null) {
			mWeiboLomoFilter = new WeiboLomoFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboLomoFilter;
	}

	@Override
	public void resetAdjust() {
		// A filter that was never created has nothing to reset, so the call returns without
		// effect.
		if (mWeiboLomoFilter != null) {
			adjust(getEnd());
			mWeiboLomoFilter.clearTargets();
			mWeiboLomoFilter.reInitialize();
		}
	}
}
