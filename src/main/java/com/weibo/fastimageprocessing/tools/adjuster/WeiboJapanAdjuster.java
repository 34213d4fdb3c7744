/*
 * Adjusts the mix of a context-built filter from a progress value. getFilter creates the filter on
 * demand and applies getEnd(). resetAdjust restores getEnd(), then clears the filter's targets and
 * reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboJapanFilter;

public class WeiboJapanAdjuster extends Adjuster {
	private WeiboJapanFilter mWeiboJapanFilter;

	public WeiboJapanAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		// The null guard covers calls made before getFilter, and then super.adjust is skipped as
		// well.
		if (mWeiboJapanFilter != null) {
			super.adjust(progress);
			mWeiboJapanFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboJapanFilter == null) {
			mWeiboJapanFilter = new WeiboJapanFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboJapanFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboJapanFilter != null) {
			adjust(getEnd());
			mWeiboJapanFilter.clearTargets();
			mWeiboJapanFilter.reInitialize();
		}
	}
}
