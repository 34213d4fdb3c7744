/*
 * Filter tool for id 0 whose NormalAdjuster, unlike the other filters' adjusters here, is built
 * without the context; it is created once and returned by getAdjuster.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.NormalAdjuster;

public class Normal extends Filter {
    private NormalAdjuster mNormalAdjuster;

    public Normal(Context context) {
        super(context);
        this.mNormalAdjuster = new NormalAdjuster();
    }

    @Override
    public Adjuster getAdjuster() {
        return mNormalAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB colour used by no other filter here.
        return 0xFFB8B8B8;
    }

    @Override
    public String getName() {
        return "原图";
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0000;
    }
}
