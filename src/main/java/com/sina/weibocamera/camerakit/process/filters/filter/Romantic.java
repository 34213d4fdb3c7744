/*
 * Sets up a filter from a LookupRender on the langman drawable, wrapped in an Adjuster given 100
 * as its initial progress.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class Romantic extends FilterExt {
    public Romantic(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.langman));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 28;
    }

    @Override
    public String getName() {
        return "浪漫";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0028;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB color (red 0xF8, green 0xB5, blue 0x51), the same value Barbecue and Fresh
        // return.
        return 0xFFF8B551;
    }
}
