/*
 * Filter tool for id 1 pairing one LiteratureAdjuster with a fixed display name, an icon drawable
 * and an opaque name background colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.LiteratureAdjuster;

public class Literature extends Filter {
    private LiteratureAdjuster mLiteratureAdjuster;

    public Literature(Context context) {
        super(context);
        // The adjuster is made from the context once here and reused by every getAdjuster call, so
        // its state persists with this filter.
        this.mLiteratureAdjuster = new LiteratureAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mLiteratureAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }

    @Override
    public String getName() {
        return "文艺";
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0001;
    }
}
