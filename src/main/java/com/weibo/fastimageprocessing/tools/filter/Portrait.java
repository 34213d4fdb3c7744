/*
 * Filter tool for id 11 wrapping one PortraitAdjuster; its icon resource id also feeds
 * Filter.getIconUrl.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.PortraitAdjuster;

public class Portrait extends Filter {
    private PortraitAdjuster mPortraitAdjuster;

    public Portrait(Context context) {
        super(context);
        // Created once, and getAdjuster returns this instance on every call, so its state is
        // shared.
        this.mPortraitAdjuster = new PortraitAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mPortraitAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB colour also used by Lomo and Nostalgia.
        return 0xFF84CCC9;
    }

    @Override
    public String getName() {
        return "静物肖像";
    }

    @Override
    public int getId() {
        return 11;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0011;
    }
}
