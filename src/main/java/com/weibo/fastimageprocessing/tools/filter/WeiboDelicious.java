/*
 * Describes a preset with id 203 to the Filter base: constant name, icon and label tint, with
 * processing delegated to a WeiboDeliciousAdjuster constructed alongside the filter.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboDeliciousAdjuster;

public class WeiboDelicious extends Filter {
    private WeiboDeliciousAdjuster mWeiboDeliciousAdjuster;

    public WeiboDelicious(Context context) {
        super(context);
        // Given the same Context as the base class; the one adjuster is returned on every
        // getAdjuster call, so state set on it persists.
        mWeiboDeliciousAdjuster = new WeiboDeliciousAdjuster(context);
    }

    @Override
    public int getId() {
        return 203;
    }

    @Override
    public String getName() {
        return "美味";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0203;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboDeliciousAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Packed ARGB: alpha 0xff, red 0x7e, green 0xce, blue 0xf4.
        return 0xff7ecef4;
    }

}
