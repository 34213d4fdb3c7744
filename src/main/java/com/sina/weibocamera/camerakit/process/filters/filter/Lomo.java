/*
 * Drives a LomoRender from the process.filters.render package, built with the Context, through an
 * Adjuster started at progress 100, rather than a drawable-based LookupRender.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.LomoRender;
import com.weibo.image.core.filter.Adjuster;

/**
 *经典LOMO
 */
public class Lomo extends FilterExt {
    public Lomo(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LomoRender(context));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 13;
    }

    @Override
    public String getName() {
        return "经典LOMO";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0013;
    }

    @Override
    public int getNameBackgroundColor() {
        // 0xFF84CCC9 is returned only by Lomo, Nostalgia and Portrait among the filters shown.
        return 0xFF84CCC9;
    }
}
