/*
 * Filter tool for id 27 holding one FragrantAdjuster, which is created from the context and
 * returned by getAdjuster each time.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.FragrantAdjuster;

public class Fragrant extends Filter {

    private FragrantAdjuster mFragrantAdjuster;

    public Fragrant(Context context) {
        super(context);
        this.mFragrantAdjuster = new FragrantAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mFragrantAdjuster;
    }

    /**
     * Implements Filter's abstract colour method with an opaque ARGB colour, the same one that
     * Fresh and Romantic use.
     */
    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }

    @Override
    public String getName() {
        return "香甜";
    }

    @Override
    public int getId() {
        return 27;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0027;
    }
}
