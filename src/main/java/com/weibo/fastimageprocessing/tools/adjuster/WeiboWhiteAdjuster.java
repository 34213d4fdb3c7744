/*
 * Sets a context-built filter's mix from range(progress). getFilter creates the filter once and
 * starts it at getEnd(). resetAdjust restores that value, then clears the filter's targets and
 * reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboWhiteFilter;

public class WeiboWhiteAdjuster extends Adjuster {
	private WeiboWhiteFilter mWeiboWhiteFilter;

	public WeiboWhiteAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		if (mWeiboWhiteFilter != null) {
			super.adjust(progress);
			mWeiboWhiteFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboWhiteFilter == null) {
			mWeiboWhiteFilter = new WeiboWhiteFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboWhiteFilter;
	}

	@Override
	public void resetAdjust() {
		// This is skipped when getFilter was never called, because only getFilter creates the
		// filter.
		if (mWeiboWhiteFilter != null) {
			adjust(getEnd());
			mWeiboWhiteFilter.clearTargets();
			mWeiboWhiteFilter.reInitialize();
		}
	}
}
