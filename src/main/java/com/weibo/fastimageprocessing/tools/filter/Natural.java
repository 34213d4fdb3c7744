/*
 * Filter tool for id 24 backed by one NaturalAdjuster, with a fixed name, an icon drawable and a
 * name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.NaturalAdjuster;

public class Natural extends Filter {
    private NaturalAdjuster mNaturalAdjuster;

    public Natural(Context context) {
        super(context);
        // Built once from the context and shared by every getAdjuster caller.
        this.mNaturalAdjuster = new NaturalAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mNaturalAdjuster;
    }

    /**
     * Implements Filter's abstract colour method; 0xFF in the top byte gives full alpha.
     */
    public int getNameBackgroundColor() {
        return 0xFFFFA99E;
    }

    @Override
    public String getName() {
        return "天然";
    }

    @Override
    public int getId() {
        return 24;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0024;
    }
}
