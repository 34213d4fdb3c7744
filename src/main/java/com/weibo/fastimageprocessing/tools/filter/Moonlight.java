/*
 * Filter tool for id 20 owning one MoonlightAdjuster made from the context; getAdjuster returns
 * that same object every time.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.MoonlightAdjuster;

public class Moonlight extends Filter {
    private MoonlightAdjuster mMoonlightAdjuster;

    public Moonlight(Context context) {
        super(context);
        this.mMoonlightAdjuster = new MoonlightAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mMoonlightAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // The top byte 0xFF means fully opaque.
        return 0xFF8C97CB;
    }

    @Override
    public String getName() {
        return "冷调";
    }

    @Override
    public int getId() {
        return 20;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0020;
    }
}
