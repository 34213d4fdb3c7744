/*
 * Tool that wraps a HighlightShadowAdjuster for the base start and undo calls, and supplies a
 * selector drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.HighlightShadowAdjuster;

public class HighlightShadowTool  extends Tool{
	private HighlightShadowAdjuster mAdjuster;
	public HighlightShadowTool(Context context) {
		super(context);
		// Single instance per tool; getAdjuster never swaps it.
		mAdjuster = new HighlightShadowAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_highlightshadow;
	}

	@Override
	public String getName() {
		return "光影";
	}
	
}
