/*
 * Filter tool for id 2 that returns one JapaneseAdjuster from getAdjuster, alongside a fixed name,
 * an icon drawable and a name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.JapaneseAdjuster;

public class Japan extends Filter {
    private JapaneseAdjuster mJapaneseAdjuster;

    public Japan(Context context) {
        super(context);
        // Built once, and the same adjuster instance serves every getAdjuster call.
        this.mJapaneseAdjuster = new JapaneseAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mJapaneseAdjuster;
    }

    /**
     * Opaque ARGB colour also used by Beautiful, Natural and Pink.
     */
    public int getNameBackgroundColor() {
        return 0xFFFFA99E;
    }

    @Override
    public String getName() {
        return "经典日系";
    }

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0002;
    }
}
