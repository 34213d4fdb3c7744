/*
 * Describes one preset filter to the Filter base class: a numeric id, a display name, an icon and
 * a tint for the name label, with the pixel work handed to a SoftLightAdjuster.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.SoftLightAdjuster;

public class SoftLight extends Filter {
	private SoftLightAdjuster mSoftLightAdjuster;
	
	public SoftLight(Context mContext) {
		super(mContext);
		// The adjuster is built once with the same Context as the base class, so getAdjuster
		// returns this one instance on every call and any state set on it persists.
		mSoftLightAdjuster = new SoftLightAdjuster(mContext);
	}

	@Override
	public int getId() {
		return 21;
	}

	@Override
	public String getName() {
		return "柔和";
	}

	@Override
    public int getIcon() {
		return R.drawable.filter_icon_0021;
	}

	@Override
	public Adjuster getAdjuster() {
		return mSoftLightAdjuster;
	}
    @Override
    public int getNameBackgroundColor() {
        return 0xffffa99e;
    }

}
