/*
 * Defines a preset whose Adjuster wraps a WeiboFilmRender created from the Context. FilterExt
 * receives that Adjuster, and the overrides report name, id, icon and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.WeiboFilmRender;
import com.weibo.image.core.filter.Adjuster;

public class FilmFilter extends FilterExt {

    public FilmFilter(Context context) {
        // No BitmapMemoryCache is passed; the render loads its own images.
        Adjuster adjuster = new Adjuster(new WeiboFilmRender(context));
        // Progress begins at 100, the value used throughout this package.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "菲林";
    }

    @Override
    public int getId() {
        // Id 112 follows the icon suffix 0112.
        return 112;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0112;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared with FreshFilter, JapaneseFilter and the other non-lookup
        // presets.
        return 0xff7ECEF4;
    }
}
