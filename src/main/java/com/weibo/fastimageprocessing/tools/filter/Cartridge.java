/*
 * Filter tool for id 17 that exposes one CartridgeAdjuster plus a fixed name, an icon drawable and
 * a name colour.
 */
package com.weibo.fastimageprocessing.tools.filter;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.CartridgeAdjuster;

public class Cartridge extends Filter {
    private CartridgeAdjuster mCartridgeAdjuster;

    public Cartridge(Context context) {
        super(context);
        this.mCartridgeAdjuster = new CartridgeAdjuster(context);
    }

    @Override
    public Adjuster getAdjuster() {
        return mCartridgeAdjuster;
    }

    @Override
    public int getNameBackgroundColor() {
        // Same ARGB value as BrightRed, Documentary, Fashion and Moonlight; the top byte 0xFF
        // makes it opaque.
        return 0xFF8C97CB;
    }

    @Override
    public String getName() {
        return "黑白胶片";
    }

    @Override
    public int getId() {
        return 17;
    }

    @Override
    public int getIcon() {
        return R.drawable.filter_icon_0017;
    }
}
