/*
 * Describes preset 106 to the Filter base via constant id, name, icon and label tint, and
 * delegates the pixel adjustment to a WeiboMoonAdjuster held for the filter's lifetime.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboMoonAdjuster;

public class WeiboMoon extends Filter {
    private WeiboMoonAdjuster mWeiboMoonAdjuster;

    public WeiboMoon(Context context) {
        super(context);
        // Constructed once with the Context given to super, so callers of getAdjuster always share
        // this instance.
        mWeiboMoonAdjuster = new WeiboMoonAdjuster(context);
    }

    @Override
    public int getId() {
        return 106;
    }

    @Override
    public String getName() {
        return "月色";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0106;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboMoonAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque tint shared by the Weibo-prefixed filters.
        return 0xff7ecef4;
    }

}
