/*
 * Defines a preset whose metadata (id 19, display name, icon, label tint) comes from constants and
 * whose image processing is delegated to a TreasureAdjuster held for the filter's lifetime.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.TreasureAdjuster;

public class Treasure extends Filter {
	private TreasureAdjuster mTreasureAdjuster;
	
	public Treasure(Context mContext) {
		super(mContext);
		// Constructed eagerly with the same Context given to the base class, so getAdjuster never
		// yields null.
		mTreasureAdjuster = new TreasureAdjuster(mContext);
	}

	@Override
	public int getId() {
		return 19;
	}

	@Override
	public String getName() {
		return "甜蜜";
	}

	@Override
    public int getIcon() {
		return R.drawable.filter_icon_0019;
	}

	@Override
	public Adjuster getAdjuster() {
		return mTreasureAdjuster;
	}
	
	@Override
	public int getNameBackgroundColor() {
		return 0xff8c97cb;
	}

}
