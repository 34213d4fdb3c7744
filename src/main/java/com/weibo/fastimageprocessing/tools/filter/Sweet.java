/*
 * Supplies the Rococo preset's identity to the Filter base: id 23, display name, icon and label
 * tint, while the actual adjustment lives in a SweetAdjuster created alongside it.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.SweetAdjuster;

public class Sweet extends Filter {
	private SweetAdjuster mSweetAdjuster;

	public Sweet(Context mContext) {
		super(mContext);
		// One adjuster per filter instance, built with the same Context passed to super, so
		// repeated getAdjuster calls share its state.
		mSweetAdjuster = new SweetAdjuster(mContext);
	}
	
	@Override
	public int getId() {
		return 23;
	}

	@Override
	public String getName() {
		return "Rococo";
	}

	@Override
    public int getIcon() {
		return R.drawable.filter_icon_0023;
	}

	@Override
	public Adjuster getAdjuster() {
		return mSweetAdjuster;
	}
    @Override
    public int getNameBackgroundColor() {
        // Same opaque tint as the SoftLight filter.
        return 0xffffa99e;
    }

}
