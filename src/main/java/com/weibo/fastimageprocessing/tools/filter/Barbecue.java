/*
 * Filter tool for id 26 that pairs with one BarbecueAdjuster and supplies a fixed name, an icon
 * drawable and a name background colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.BarbecueAdjuster;

public class Barbecue extends Filter {

    private BarbecueAdjuster mBarbecueAdjuster;

    public Barbecue(Context context) {
        super(context);
        // Built once here, and getAdjuster returns this same instance, so any state it holds is
        // shared by every caller.
        this.mBarbecueAdjuster = new BarbecueAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mBarbecueAdjuster;
    }

    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }

    @Override
    public String getName() {
        return "烧烤";
    }

    @Override
    public int getId() {
        return 26;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0026;
    }
}
