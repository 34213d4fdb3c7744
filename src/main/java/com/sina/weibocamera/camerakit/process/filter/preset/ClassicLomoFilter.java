/*
 * Preset that hands a context-built LomoRender to an Adjuster. It also reports a fixed label,
 * icon, label background colour and id, and the adjuster is fully configured before setAdjuster
 * receives it.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.LomoRender;
import com.weibo.image.core.filter.Adjuster;

public class ClassicLomoFilter extends FilterExt {

    public ClassicLomoFilter(Context context) {
        // This preset uses a LomoRender instead of a single LookupRender, and it starts
        // at progress 100.
        Adjuster adjuster = new Adjuster(new LomoRender(context));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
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
        // Same colour value as the Nostalgic and StillLifePortrait presets.
        return -8074039;
    }


    @Override
    public int getId() {
        // Matches the number in filter_icon_0013, as ids and icons pair in the other presets.
        return 13;
    }
}
