/*
 * Maps progress to the mix of a lazily created, context-built filter. Creation applies getEnd(),
 * and resetAdjust re-applies getEnd() before it clears the filter's targets and reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboMintFilter;

public class WeiboMintAdjuster extends Adjuster {
	private WeiboMintFilter mWeiboMintFilter;

	public WeiboMintAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		if (mWeiboMintFilter != null) {
			super.adjust(progress);
			mWeiboMintFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		// The first call allocates the filter and sets it to the end value; later calls return the
		// cached instance.
		if (mWeiboMintFilter == null) {
			mWeiboMintFilter = new WeiboMintFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboMintFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboMintFilter != null) {
			adjust(getEnd());
			mWeiboMintFilter.clearTargets();
			mWeiboMintFilter.reInitialize();
		}
	}
}
