/*
 * Defines a preset whose Adjuster wraps the effect2 LomoFilter render. The getters report name,
 * id, icon and label color through FilterExt.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;

public class LomoFilter extends FilterExt {

    public LomoFilter(Context context) {
        // Fully qualified because the render shares its simple name with this class, which would
        // otherwise shadow it.
        Adjuster adjuster = new Adjuster(new com.sina.weibocamera.camerakit.process.effect2
                .LomoFilter(context));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "LOMO";
    }

    @Override
    public int getId() {
        // Id 107 equals the icon suffix 0107.
        return 107;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0107;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared with the other non-lookup presets.
        return 0xff7ECEF4;
    }
}
