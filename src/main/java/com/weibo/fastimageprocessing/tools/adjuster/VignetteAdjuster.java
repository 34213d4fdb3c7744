/*
 * Maps a progress value to the start of a black vignette centred at (0.5, 0.5). getFilter creates
 * the vignette on its first call, and both creation and resetAdjust apply adjust(0).
 */
package com.weibo.fastimageprocessing.tools.adjuster;

import android.graphics.PointF;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.effect.VignetteFilter;

public class VignetteAdjuster extends Adjuster {
	private VignetteFilter mVignetteFilter;

	@Override
	public void adjust(int progress) {
		if (mVignetteFilter != null) {
			super.adjust(progress);
			// The start is 0.7 * (1 - range / 2), so a range of 0 gives 0.7 and a range of 1 gives
			// 0.35.
			mVignetteFilter.setStart(0.7f * (1 - range(progress) / 2.0f));
		}
	}

	@Override
	public BasicFilter getFilter() {
		if (mVignetteFilter == null) {
			mVignetteFilter = new VignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0.0f, 0.0f, 0.0f }, 0.85f, 0.85f);
			adjust(0);
		}
		return mVignetteFilter;
	}

	@Override
	public void resetAdjust() {
		if (mVignetteFilter != null) {
			adjust(0);
			mVignetteFilter.clearTargets();
			mVignetteFilter.reInitialize();
		}
	}
}
