/*
 * Drives the mix of a filter that is built with the stored Context the first time getFilter is
 * called. Both creation and reset apply getEnd(), and a reset also clears targets and
 * reinitializes the filter.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboMoonFilter;

public class WeiboMoonAdjuster extends Adjuster {
	private WeiboMoonFilter mWeiboMoonFilter;

	public WeiboMoonAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		// Calls made before the filter exists are ignored, so early progress values are not kept.
		if (mWeiboMoonFilter != null) {
			super.adjust(progress);
			mWeiboMoonFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboMoonFilter == null) {
			mWeiboMoonFilter = new WeiboMoonFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboMoonFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboMoonFilter != null) {
			adjust(getEnd());
			mWeiboMoonFilter.clearTargets();
			mWeiboMoonFilter.reInitialize();
		}
	}
}
