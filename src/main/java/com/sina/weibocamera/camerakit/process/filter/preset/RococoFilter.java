/*
 * Defines a preset driven by a LookupRender over R.drawable.tianmei, using the BitmapMemoryCache
 * instance, wrapped in an Adjuster that FilterExt keeps. Getters supply name, id, icon and label
 * color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class RococoFilter extends FilterExt {

    public RococoFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.tianmei,
                BitmapMemoryCache.getInstance()));
        // Starts at progress 100 like the other lookup presets.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        // Unlike most presets here, the display name is a Latin-script string.
        return "Rococo";
    }

    @Override
    public int getId() {
        // Id 23 matches the icon suffix 0023.
        return 23;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0023;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared with SweetFilter.
        return 0xffffa99e;
    }
}
