/*
 * Provides preset 204 to the Filter base: a fixed name, icon and label tint, with the image change
 * delegated to a WeiboMintAdjuster created in the constructor.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.WeiboMintAdjuster;

public class WeiboMint extends Filter {
    private WeiboMintAdjuster mWeiboMintAdjuster;

    public WeiboMint(Context context) {
        super(context);
        // The same adjuster is returned on every getAdjuster call, so settings made on it carry
        // over between calls.
        mWeiboMintAdjuster = new WeiboMintAdjuster(context);
    }

    @Override
    public int getId() {
        return 204;
    }

    @Override
    public String getName() {
        return "薄荷";
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0204;
    }

    @Override
    public Adjuster getAdjuster() {
        return mWeiboMintAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // ARGB: alpha 0xff, red 0x7e, green 0xce, blue 0xf4.
        return 0xff7ecef4;
    }

}
