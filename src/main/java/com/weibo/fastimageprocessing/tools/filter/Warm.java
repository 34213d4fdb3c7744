/*
 * Declares the Warm preset: constant id, name, icon and label tint for the Filter base, with the
 * colour change carried out by a WarmAdjuster created in the constructor.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WarmAdjuster;

public class Warm extends Filter {
	private WarmAdjuster mWarmAdjuster;
	
	public Warm(Context mContext) {
		super(mContext);
		// The single adjuster instance is reused on every getAdjuster call, so settings on it
		// carry over.
		mWarmAdjuster = new WarmAdjuster(mContext);
	}
	
	@Override
	public int getId() {
		return 8;
	}

	@Override
	public String getName() {
		return "温暖";
	}

	@Override
	public int getIcon() {
		return R.drawable.filter_icon_0008;
	}

	@Override
	public Adjuster getAdjuster() {
		return mWarmAdjuster;
	}

	@Override
	public int getNameBackgroundColor() {
		// Shares its opaque tint with the Summer and Winter filters.
		return 0xff88abda;
	}

}
