/*
 * Builds a filter from a LookupRender on the huaijiu drawable inside an Adjuster starting at
 * progress 100, with a fixed id, name, icon and color.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

/**
 * 怀旧
 */
public class Nostalgia extends FilterExt {
    public Nostalgia(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.huaijiu));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 9;
    }

    @Override
    public String getName() {
        return "怀旧";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0009;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB color (red 0x84, green 0xCC, blue 0xC9), also returned by Lomo and Portrait.
        return 0xFF84CCC9;
    }
}
