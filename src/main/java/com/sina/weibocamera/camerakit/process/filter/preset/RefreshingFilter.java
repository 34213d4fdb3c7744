/*
 * Defines a preset backed by a LookupRender over R.drawable.lianghong, taking the
 * BitmapMemoryCache instance, wrapped in an Adjuster for FilterExt. Getters return name, id, icon
 * and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class RefreshingFilter extends FilterExt {

    public RefreshingFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.lianghong,
                BitmapMemoryCache.getInstance()));
        // Initial progress 100, as in every preset here that takes a Context.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "清爽";
    }

    @Override
    public int getId() {
        // Id 18 matches filter_icon_0018 and differs from every other preset's id.
        return 18;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0018;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared with BlackWhiteFilmFilter, DocumentaryFilter and HoneyFilter.
        return 0xff8C97CB;
    }
}
