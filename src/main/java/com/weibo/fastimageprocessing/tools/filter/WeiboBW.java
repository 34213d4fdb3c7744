/*
 * Presents a preset with id 205 to the Filter base class, returning a fixed name, icon and label
 * tint, while a WeiboBWAdjuster owned by the instance carries out the image change.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboBWAdjuster;

public class WeiboBW extends Filter {
    private WeiboBWAdjuster mWeiboBWAdjuster;

    public WeiboBW(Context context) {
        super(context);
        // Created eagerly, so getAdjuster returns this same non-null object for the filter's whole
        // lifetime.
        mWeiboBWAdjuster = new WeiboBWAdjuster(context);
    }

    @Override
    public int getId() {
        return 205;
    }

    @Override
    public String getName() {
        return "黑白";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0205;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboBWAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque tint shared by the Weibo-prefixed filters.
        return 0xff7ecef4;
    }

}
