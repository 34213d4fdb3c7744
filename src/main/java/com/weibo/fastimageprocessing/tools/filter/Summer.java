/*
 * Declares the Summer preset as a Filter subclass that supplies a fixed id, name, icon and label
 * tint, and delegates the image adjustment to a SummerAdjuster owned by the instance.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.SummerAdjuster;

public class Summer extends Filter {

	private SummerAdjuster mSummerAdjuster;

	public Summer(Context mContext) {
		super(mContext);
		// Created eagerly in the constructor, so getAdjuster never returns null and always hands
		// back the same object.
		this.mSummerAdjuster = new SummerAdjuster(mContext);
	}

	@Override
	public int getId() {
		return 5;
	}

	@Override
	public String getName() {
		return "夏日";
	}

	@Override
    public int getIcon() {
		return R.drawable.filter_icon_0005;
	}

	@Override
	public Adjuster getAdjuster() {
		return mSummerAdjuster;
	}

	@Override
	public int getNameBackgroundColor() {
		// ARGB packing: 0xff alpha is fully opaque, then red 0x88, green 0xab, blue 0xda.
		return 0xff88abda;
	}

}
