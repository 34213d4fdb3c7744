/*
 * Filter tool for id 15 pairing one DramaAdjuster with a fixed name, an icon drawable and a name
 * background colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.DramaAdjuster;

public class Drama extends Filter {
    private DramaAdjuster mDramaAdjuster;

    public Drama(Context context) {
        super(context);
        // The adjuster lives as long as this filter and is shared by every getAdjuster caller.
        this.mDramaAdjuster = new DramaAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mDramaAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB colour shared with Film and Retro.
        return 0xFF88ABDA;
    }

    @Override
    public String getName() {
        return "戏剧";
    }

    @Override
    public int getId() {
        return 15;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0015;
    }
}
