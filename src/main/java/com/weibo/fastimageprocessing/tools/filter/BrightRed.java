/*
 * Filter tool for id 18 wrapping one BrightRedAdjuster made from the context; its icon resource id
 * also feeds Filter.getIconUrl.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.BrightRedAdjuster;

public class BrightRed extends Filter {
    private BrightRedAdjuster mBrightRedAdjuster;

    public BrightRed(Context context) {
        super(context);
        // Created once per filter, so every getAdjuster call returns the same adjuster along with
        // its state.
        this.mBrightRedAdjuster = new BrightRedAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mBrightRedAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF8C97CB;
    }

    @Override
    public String getName() {
        return "清爽";
    }

    @Override
    public int getId() {
        return 18;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0018;
    }
}
