/*
 * Tool backed by a SaturationAdjuster that the base start and undo calls forward to, with a
 * selector drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.SaturationAdjuster;

public class SaturationTool   extends Tool{
	private SaturationAdjuster mAdjuster;
	public SaturationTool(Context context) {
		super(context);
		// Created once; getAdjuster hands back this same object each time.
		mAdjuster = new SaturationAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_saturation;
	}

	@Override
	public String getName() {
		return "饱和度";
	}
	
}
