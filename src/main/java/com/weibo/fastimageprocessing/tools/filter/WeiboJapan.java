/*
 * Describes preset 131 to the Filter base through constant id, name, icon and label tint, and
 * exposes a WeiboJapanAdjuster that carries out the pixel processing.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboJapanAdjuster;

public class WeiboJapan extends Filter {
    private WeiboJapanAdjuster mWeiboJapanAdjuster;

    public WeiboJapan(Context context) {
        super(context);
        // Created once with the Context also passed to super, so getAdjuster hands back the same
        // object on each call.
        mWeiboJapanAdjuster = new WeiboJapanAdjuster(context);
    }

    @Override
    public int getId() {
        return 131;
    }

    @Override
    public String getName() {
        return "日系";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0131;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboJapanAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Packed ARGB: alpha 0xff opaque, red 0x7e, green 0xce, blue 0xf4.
        return 0xff7ecef4;
    }

}
