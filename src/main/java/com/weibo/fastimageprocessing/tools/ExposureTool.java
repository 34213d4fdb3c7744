/*
 * Tool backed by an ExposureAdjuster, which the base start and undo calls reach through
 * getAdjuster, plus a selector drawable and fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.ExposureAdjuster;

public class ExposureTool  extends Tool{
	private ExposureAdjuster mAdjuster;
	public ExposureTool(Context context) {
		super(context);
		// One instance per tool, returned unchanged by getAdjuster.
		mAdjuster = new ExposureAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_exposure;
	}

	@Override
	public String getName() {
		return "高光";
	}
	
}
