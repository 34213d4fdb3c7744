/*
 * Filter tool for id 22 backed by one PinkAdjuster built from the context, with a fixed name, an
 * icon drawable and a name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.PinkAdjuster;

public class Pink extends Filter {
    private PinkAdjuster mPinkAdjuster;

    public Pink(Context context) {
        super(context);
        this.mPinkAdjuster = new PinkAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mPinkAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // The top byte 0xFF gives full alpha, and the same value is used by Beautiful, Japan and
        // Natural.
        return 0xFFFFA99E;
    }

    @Override
    public String getName() {
        return "文雅";
    }

    @Override
    public int getId() {
        return 22;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0022;
    }

}
