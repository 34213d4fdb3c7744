/*
 * Drives a context-built filter's mix from progress through range(). getFilter constructs the
 * filter once and applies getEnd() to it. resetAdjust re-applies getEnd(), clears the filter's
 * targets and reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboFilmFilter;

public class WeiboFilmAdjuster extends Adjuster {
	private WeiboFilmFilter mWeiboFilmFilter;

	public WeiboFilmAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		// Progress given before the filter exists is dropped; it is not stored for later.
		if (mWeiboFilmFilter != null) {
			super.adjust(progress);
			mWeiboFilmFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboFilmFilter == null) {
			mWeiboFilmFilter = new WeiboFilmFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboFilmFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboFilmFilter != null) {
			adjust(getEnd());
			mWeiboFilmFilter.clearTargets();
			mWeiboFilmFilter.reInitialize();
		}
	}
}
