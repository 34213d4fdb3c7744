/*
 * Feeds range(progress) to the mix of a filter created lazily with the stored Context. Both first
 * creation and resetAdjust set the progress to getEnd(), and a reset also clears targets and
 * reinitializes the filter.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboGraceFilter;

public class WeiboGraceAdjuster extends Adjuster {
	private WeiboGraceFilter mWeiboGraceFilter;

	public WeiboGraceAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		if (mWeiboGraceFilter != null) {
			super.adjust(progress);
			mWeiboGraceFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		// The instance is cached, so repeated calls return the same filter without creating a new
		// one.
		if (mWeiboGraceFilter == null) {
			mWeiboGraceFilter = new WeiboGraceFilter(mContext);
			adjust(getEnd());
		}
		return mWeiboGraceFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboGraceFilter != null) {
			adjust(getEnd());
			mWeiboGraceFilter.clearTargets();
			mWeiboGraceFilter.reInitialize();
		}
	}
}
