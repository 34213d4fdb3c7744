/*
 * Sets up a lookup-table colour filter whose adjuster wraps a LookupRender built from the rouguang
 * drawable, and returns a fixed name, id, icon resource and label colour.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class SoftLight extends FilterExt {

    public SoftLight(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.rouguang));
        // Progress is set before setAdjuster, so the filter receives an adjuster that already
        // starts at 100.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "柔和";
    }

    @Override
    public int getId() {
        return 21;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0021;
    }

    @Override
    public int getNameBackgroundColor() {
        // ARGB colour int; the leading ff alpha byte makes the label background fully opaque.
        return 0xffffa99e;
    }
}
