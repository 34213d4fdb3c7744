/*
 * Presents a preset with id 102 to the Filter base, returning a fixed name, icon and label tint,
 * and exposing a WeiboAmberAdjuster that does the pixel work.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboAmberAdjuster;

public class WeiboAmber extends Filter {
    private WeiboAmberAdjuster mWeiboAmberAdjuster;

    public WeiboAmber(Context context) {
        super(context);
        // Built once with the same Context as super, so callers of getAdjuster always get this
        // instance and any state they set on it persists.
        mWeiboAmberAdjuster = new WeiboAmberAdjuster(context);
    }

    @Override
    public int getId() {
        return 102;
    }

    @Override
    public String getName() {
        return "香槟";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0102;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboAmberAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // ARGB: alpha 0xff opaque, red 0x7e, green 0xce, blue 0xf4.
        return 0xff7ecef4;
    }

}
