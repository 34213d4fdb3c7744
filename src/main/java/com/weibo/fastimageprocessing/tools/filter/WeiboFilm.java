/*
 * Supplies preset 112 to the Filter base: a fixed name, icon and label tint, with the image change
 * performed by a WeiboFilmAdjuster created in the constructor.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboFilmAdjuster;

public class WeiboFilm extends Filter {
    private WeiboFilmAdjuster mWeiboFilmAdjuster;

    public WeiboFilm(Context context) {
        super(context);
        // Constructed eagerly with the same Context as super, so getAdjuster always returns this
        // instance and never null.
        mWeiboFilmAdjuster = new WeiboFilmAdjuster(context);
    }

    @Override
    public int getId() {
        return 112;
    }

    @Override
    public String getName() {
        return "菲林";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0112;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboFilmAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // ARGB with alpha 0xff, red 0x7e, green 0xce, blue 0xf4.
        return 0xff7ecef4;
    }

}
