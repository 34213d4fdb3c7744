/*
 * Defines a preset driven by a WeiboBWRender instead of a lookup drawable. The render is wrapped
 * in an Adjuster registered with FilterExt, with getters for name, id, icon and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.WeiboBWRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * 黑白
 */
public class BlackWhiteFilter extends FilterExt {

    public BlackWhiteFilter(Context context) {
        // No BitmapMemoryCache is passed; the render loads its own images.
        Adjuster adjuster = new Adjuster(new WeiboBWRender(context));
        // Starts at progress 100 like the lookup presets.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "黑白";
    }

    @Override
    public int getId() {
        // Id 211 does not match the icon suffix 0205, so an icon cannot be derived from this id.
        return 211;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0205;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared by the presets built on non-lookup renders, such as
        // FadeFilter.
        return 0xff7ECEF4;
    }
}
