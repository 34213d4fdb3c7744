/*
 * Filter tool for id 9 that holds one NostalgiaAdjuster and reports a fixed name, an icon drawable
 * and a name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.NostalgiaAdjuster;

public class Nostalgia extends Filter {
    private NostalgiaAdjuster mNostalgiaAdjuster;

    public Nostalgia(Context context) {
        super(context);
        // This is the only assignment of the adjuster, so getAdjuster hands out the same instance
        // every time.
        this.mNostalgiaAdjuster = new NostalgiaAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mNostalgiaAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB colour shared with Lomo and Portrait.
        return 0xFF84CCC9;
    }

    @Override
    public String getName() {
        return "怀旧";
    }

    @Override
    public int getId() {
        return 9;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0009;
    }
}
