/*
 * Gives the Filter base a preset with id 201 and constant name, icon and label tint, exposing a
 * WeiboWhiteAdjuster that performs the image processing.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboWhiteAdjuster;

public class WeiboWhite extends Filter {
    private WeiboWhiteAdjuster mWeiboWhiteAdjuster;

    public WeiboWhite(Context context) {
        super(context);
        // Created eagerly with the same Context as the base class; getAdjuster returns this one
        // non-null instance on every call.
        mWeiboWhiteAdjuster = new WeiboWhiteAdjuster(context);
    }

    @Override
    public int getId() {
        return 201;
    }

    @Override
    public String getName() {
        return "浅白";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0201;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboWhiteAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Packed ARGB: alpha 0xff opaque, red 0x7e, green 0xce, blue 0xf4.
        return 0xff7ecef4;
    }

}
