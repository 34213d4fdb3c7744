/*
 * Maps a progress value to the intensity of an unsharp mask filter that is created on the first
 * getFilter call. Creating the filter and resetting it both apply adjust(0).
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.UnsharpMaskFilter;

public class UnsharpMaskAdjuster extends Adjuster {
	private UnsharpMaskFilter mUnsharpMaskFilter;

	@Override
	public void adjust(int progress) {
		if (mUnsharpMaskFilter != null) {
			super.adjust(progress);
			// Intensity is 1 + 3 * range(progress), so a range of 0 gives 1.0, 0.5 gives 2.5 and 1
			// gives 4.0.
			mUnsharpMaskFilter.setIntensity(1.0f + 3.0f * range(progress));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mUnsharpMaskFilter == null) {
			mUnsharpMaskFilter = new UnsharpMaskFilter(1.0f, 1.0f);
			adjust(0);
		}
		return mUnsharpMaskFilter;
	}

	@Override
	public void resetAdjust() {
		if (mUnsharpMaskFilter != null) {
			adjust(0);
			mUnsharpMaskFilter.clearTargets();
			mUnsharpMaskFilter.reInitialize();
		}
	}

}
