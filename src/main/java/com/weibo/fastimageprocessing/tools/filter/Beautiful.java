/*
 * Filter tool for id 25 backed by a single BeautifulAdjuster, with a fixed display name, an icon
 * drawable and an opaque name background colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.BeautifulAdjuster;

public class Beautiful extends Filter {
    private BeautifulAdjuster mBeautifulAdjuster;

    public Beautiful(Context context) {
        super(context);
        this.mBeautifulAdjuster = new BeautifulAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mBeautifulAdjuster;
    }

    /**
     * Implements Filter's abstract colour method; the leading 0xFF byte gives full alpha in the
     * ARGB int.
     */
    public int getNameBackgroundColor() {
        return 0xFFFFA99E;
    }

    @Override
    public String getName() {
        return "甜美";
    }

    @Override
    public int getId() {
        return 25;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0025;
    }
}
