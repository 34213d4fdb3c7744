/*
 * Defines a preset driven by a LookupRender over R.drawable.weimei, taking the BitmapMemoryCache
 * instance, inside an Adjuster held by FilterExt. Getters give name, id, icon and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class SweetFilter extends FilterExt {

    public SweetFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.weimei,
                BitmapMemoryCache.getInstance()));
        // Progress begins at 100, like every context-taking preset here.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "甜美";
    }

    @Override
    public int getId() {
        // Id 25 lines up with the icon suffix 0025 and is unique among these presets.
        return 25;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0025;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared with RococoFilter.
        return 0xffffa99e;
    }
}
