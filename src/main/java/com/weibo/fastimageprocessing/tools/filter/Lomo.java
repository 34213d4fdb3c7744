/*
 * Filter tool for id 13 that exposes one LomoAdjuster, a fixed name, an icon drawable and a name
 * colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.LomoAdjuster;

public class Lomo extends Filter {
    private LomoAdjuster mLomoAdjuster;

    public Lomo(Context context) {
        super(context);
        // Created once, and getAdjuster always returns it.
        this.mLomoAdjuster = new LomoAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mLomoAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB colour shared with Nostalgia and Portrait.
        return 0xFF84CCC9;
    }

    @Override
    public String getName() {
        return "经典LOMO";
    }

    @Override
    public int getId() {
        return 13;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0013;
    }
}
