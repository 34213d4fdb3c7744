/*
 * Defines a preset driven by a LookupRender over R.drawable.abaose, using the BitmapMemoryCache
 * instance, wrapped in an Adjuster for FilterExt. Getters report name, id, icon and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class HoneyFilter extends FilterExt {

    public HoneyFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.abaose,
                BitmapMemoryCache.getInstance()));
        // Progress starts at 100, like all presets here with a Context constructor.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "甜蜜";
    }

    @Override
    public int getId() {
        // Id 19 matches the icon suffix 0019.
        return 19;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0019;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared with BlackWhiteFilmFilter, DocumentaryFilter and
        // RefreshingFilter.
        return 0xff8C97CB;
    }
}
