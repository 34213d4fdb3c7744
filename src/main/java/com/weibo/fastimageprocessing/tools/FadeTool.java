/*
 * Tool backed by a FadeAdjuster that the base startTool and undoTool forward to, with a selector
 * drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.FadeAdjuster;

public class FadeTool  extends Tool{
	private FadeAdjuster mAdjuster;
	public FadeTool(Context context) {
		super(context);
		// Created once, so every start and undo targets this instance.
		mAdjuster = new FadeAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_fade;
	}

	@Override
	public String getName() {
		return "褪色";
	}
	
}
