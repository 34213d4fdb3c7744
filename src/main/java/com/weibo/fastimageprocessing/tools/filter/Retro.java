/*
 * Filter tool for id 4 that pairs one RetroAdjuster with a fixed name, an icon drawable and a name
 * colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.RetroAdjuster;

public class Retro extends Filter {
    private RetroAdjuster mRetroAdjuster;

    public Retro(Context context) {
        super(context);
        // Built once from the context, and getAdjuster keeps returning this same adjuster.
        this.mRetroAdjuster = new RetroAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mRetroAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB colour shared with Drama and Film.
        return 0xFF88ABDA;
    }

    @Override
    public String getName() {
        return "复古";
    }

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0004;
    }
}
