/*
 * Drives a FilmRender from the process.filters.render package, built with the Context, through an
 * Adjuster started at progress 100, instead of using a drawable-based LookupRender like most
 * filters here.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.FilmRender;
import com.weibo.image.core.filter.Adjuster;

public class Film extends FilterExt {
    public Film(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new FilmRender(context));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 16;
    }

    @Override
    public String getName() {
        return "黑白电影";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0016;
    }

    @Override
    public int getNameBackgroundColor() {
        // Same opaque name color as Drama and Retro.
        return 0xFF88ABDA;
    }
}
