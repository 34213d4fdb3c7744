/*
 * Tool wrapping a WhiteBalanceAdjuster for the base start and undo calls, and supplying a selector
 * drawable and a fixed name.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WhiteBalanceAdjuster;

public class WhiteBalanceTool  extends Tool{

	private WhiteBalanceAdjuster mAdjuster;
	public WhiteBalanceTool(Context context) {
		super(context);
		// Made once per tool; getAdjuster always returns this same instance.
		mAdjuster = new WhiteBalanceAdjuster();
	}

	@Override
	public Adjuster getAdjuster() {
		return mAdjuster;
	}

	@Override
	public int getIcon() {
		return R.drawable.selector_whitebalance;
	}

	@Override
	public String getName() {
		return "暖色";
	}

	
}
