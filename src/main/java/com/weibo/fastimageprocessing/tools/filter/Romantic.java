/*
 * Filter tool for id 28 owning one RomanticAdjuster, which is created from the context and
 * returned on every getAdjuster call.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.RomanticAdjuster;

public class Romantic extends Filter {

    private RomanticAdjuster mRomanticAdjuster;

    public Romantic(Context context) {
        super(context);
        this.mRomanticAdjuster = new RomanticAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mRomanticAdjuster;
    }

    /**
     * Implements Filter's abstract colour method; this opaque ARGB value matches Barbecue, Food,
     * Fragrant, Fresh and Literature.
     */
    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }

    @Override
    public String getName() {
        return "浪漫";
    }

    @Override
    public int getId() {
        return 28;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0028;
    }
}
