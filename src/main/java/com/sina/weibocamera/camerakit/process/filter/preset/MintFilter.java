/*
 * Defines a preset whose Adjuster wraps the effect2 MintFilter render built from the Context. The
 * overrides give FilterExt the name, id, icon and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;

/**
 * 薄荷
 */
public class MintFilter extends FilterExt {

    public MintFilter(Context context) {
        // The full package path is required because this class is also named MintFilter, and the
        // short name would refer to it.
        Adjuster adjuster = new Adjuster(new com.sina.weibocamera.camerakit.process.effect2
                .MintFilter(context));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "薄荷";
    }

    @Override
    public int getId() {
        // Id 204 matches filter_icon_0204.
        return 204;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0204;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB color shared by the non-lookup presets.
        return 0xff7ECEF4;
    }
}
