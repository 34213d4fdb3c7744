/*
 * Exposes a preset with id 189 to the Filter base by returning a constant name, icon and label
 * tint, and hands the pixel adjustment to a WeiboFadingAdjuster held by the instance.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboFadingAdjuster;

public class WeiboFading extends Filter {
    private WeiboFadingAdjuster mWeiboFadingAdjuster;

    public WeiboFading(Context context) {
        super(context);
        // Built once here with the shared Context, so repeated getAdjuster calls see the same
        // object and its settings.
        mWeiboFadingAdjuster = new WeiboFadingAdjuster(context);
    }

    @Override
    public int getId() {
        return 189;
    }

    @Override
    public String getName() {
        return "褪色";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0189;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboFadingAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Fully opaque, as the leading 0xff alpha byte shows.
        return 0xff7ecef4;
    }

}
