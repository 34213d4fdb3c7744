/*
 * Defines a preset whose Adjuster wraps the effect2 HbFilter render built from the Context. The
 * getters give the display name, id, icon and label color FilterExt exposes.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;

/**
 * 浅白
 */
public class LightWhiteFilter extends FilterExt {

    public LightWhiteFilter(Context context) {
        // The render class is written with its full package path instead of being imported.
        Adjuster adjuster = new Adjuster(new com.sina.weibocamera.camerakit.process.effect2.HbFilter(context));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "浅白";
    }

    @Override
    public int getId() {
        // Id 201 matches the icon suffix 0201.
        return 201;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0201;
    }

    @Override
    public int getNameBackgroundColor() {
        // Same opaque color as the other non-lookup presets.
        return 0xff7ECEF4;
    }
}
