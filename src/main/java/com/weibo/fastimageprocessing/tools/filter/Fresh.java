/*
 * Filter tool for id 29 that owns one FreshAdjuster and reports a fixed name, an icon drawable and
 * a name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.FreshAdjuster;

public class Fresh extends Filter {

    private FreshAdjuster mFreshAdjuster;

    public Fresh(Context context) {
        super(context);
        // There is a single adjuster per filter, and all callers of getAdjuster share its state.
        this.mFreshAdjuster = new FreshAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mFreshAdjuster;
    }



    /**
     * The top byte 0xFF gives full alpha.
     */
    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }

    @Override
    public String getName() {
        return "新鲜";
    }

    @Override
    public int getId() {
        return 29;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0029;
    }
}
