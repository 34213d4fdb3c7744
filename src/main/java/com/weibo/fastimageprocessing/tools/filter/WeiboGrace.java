/*
 * Gives the Filter base a preset with id 202 and constant name, icon and label tint, delegating
 * the actual image adjustment to a WeiboGraceAdjuster that lives as long as the filter.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboGraceAdjuster;

public class WeiboGrace extends Filter {
    private WeiboGraceAdjuster mWeiboGraceAdjuster;

    public WeiboGrace(Context context) {
        super(context);
        // One adjuster per instance, built with the same Context; every getAdjuster call returns
        // it, so any state set on it persists.
        mWeiboGraceAdjuster = new WeiboGraceAdjuster(context);
    }

    @Override
    public int getId() {
        return 202;
    }

    @Override
    public String getName() {
        return "清新";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0202;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboGraceAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque tint shared with the other Weibo-prefixed filters.
        return 0xff7ecef4;
    }

}
