/*
 * Declares the Winter preset: a constant id, name, icon and label tint for the Filter base, with
 * the colour adjustment carried out by a WinterAdjuster owned by the instance.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WinterAdjuster;

public class Winter extends Filter {

	private WinterAdjuster mWinterAdjuster;

	public Winter(Context mContext) {
		super(mContext);
		// Built once in the constructor, so getAdjuster never returns null and always returns this
		// same object.
		this.mWinterAdjuster = new WinterAdjuster(mContext);
	}
	
	@Override
	public int getId() {
		return 6;
	}

	@Override
	public String getName() {
		return "冬日";
	}

	@Override
    public int getIcon() {
		return R.drawable.filter_icon_0006;
	}

	@Override
	public Adjuster getAdjuster() {
		return mWinterAdjuster;
	}
	
	

	@Override
	public int getNameBackgroundColor() {
		// Shares its opaque tint with the Summer and Warm filters.
		return 0xff88abda;
	}

}
