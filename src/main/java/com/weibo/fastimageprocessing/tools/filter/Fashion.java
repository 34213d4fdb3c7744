/*
 * Filter tool for id 3 that hands out one FashionAdjuster and describes itself with a name, an
 * icon drawable and an opaque name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.FashionAdjuster;

public class Fashion extends Filter {
    private FashionAdjuster mFashionAdjuster;

    public Fashion(Context context) {
        super(context);
        // Made once from the context; every getAdjuster call returns this same object, so its
        // settings are shared.
        this.mFashionAdjuster = new FashionAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mFashionAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF8C97CB;
    }

    @Override
    public String getName() {
        return "时尚";
    }

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0003;
    }
}
