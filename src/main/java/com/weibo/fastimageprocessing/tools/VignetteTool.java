/*
 * Tool backed by a VignetteAdjuster, forwarded to by the base startTool and undoTool, plus a
 * selector drawable and fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.VignetteAdjuster;

public class VignetteTool  extends Tool{

	private VignetteAdjuster mAdjuster;
	public VignetteTool(Context context) {
		super(context);
		// Created once, so start and undo always act on this adjuster.
		mAdjuster = new VignetteAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_vignette;
	}

	@Override
	public String getName() {
		return "晕影";
	}

	
}
