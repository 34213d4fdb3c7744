/*
 * Maps a signed progress value to a white balance temperature. getStart and getEnd are overridden
 * to -100 and 100. The filter is created on the first getFilter call, and both creation and
 * resetAdjust apply adjust(0).
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.colour.WhiteBalanceFilter;

public class WhiteBalanceAdjuster extends Adjuster {
	private WhiteBalanceFilter mWhiteBalanceFilter;

	@Override
	public void adjust(int progress) {
		if (mWhiteBalanceFilter != null) {
			super.adjust(progress);
			// The temperature is (range - 0.5) / 2, so a range of 0 gives -0.25, 0.5 gives 0 and 1
			// gives 0.25.
			mWhiteBalanceFilter.setTemperature( (range(progress) - 0.5f) / 2.0f);
		}
	}

	@Override
	public int getEnd() {
		return 100;
	}

	@Override
	public BasicFilter getFilter() {
		if (mWhiteBalanceFilter == null) {
			mWhiteBalanceFilter = new WhiteBalanceFilter(0.0f, 0.0f);
			adjust(0);
		}
		return mWhiteBalanceFilter;
	}

	@Override
	public int getStart() {
		return -100;
	}

	@Override
	public void resetAdjust() {
		if (mWhiteBalanceFilter != null) {
			adjust(0);
			mWhiteBalanceFilter.clearTargets();
			mWhiteBalanceFilter.reInitialize();
		}
	}
}
