/*
 * Sets the mix of a lazily created filter from range(progress). getFilter builds the filter with
 * the stored Context and starts it at getEnd(). resetAdjust applies getEnd() again, then clears
 * the filter's targets and reinitializes it.
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.WeiboDeliciousFilter;

public class WeiboDeliciousAdjuster extends Adjuster {
	private WeiboDeliciousFilter mWeiboDeliciousFilter;

	public WeiboDeliciousAdjuster(Context context) {
		mContext = context;
	}

	@Override
	public void adjust(int progress) {
		if (mWeiboDeliciousFilter != null) {
			super.adjust(progress);
			mWeiboDeliciousFilter.setMix(range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mWeiboDeliciousFilter == null) {
			mWeiboDeliciousFilter = new WeiboDeliciousFilter(mContext);
			// adjust is called only after the field is set, since adjust skips all work while the
			// filter is null.
			adjust(getEnd());
		}
		return mWeiboDeliciousFilter;
	}

	@Override
	public void resetAdjust() {
		if (mWeiboDeliciousFilter != null) {
			adjust(getEnd());
			mWeiboDeliciousFilter.clearTargets();
			mWeiboDeliciousFilter.reInitialize();
		}
	}
}
