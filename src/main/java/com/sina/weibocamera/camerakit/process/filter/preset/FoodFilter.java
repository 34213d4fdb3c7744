/*
 * Preset that wraps a FoodRender, built with no arguments, in an Adjuster starting at progress
 * 100. It also reports a fixed label, icon, label background colour and id.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.FoodRender;
import com.weibo.image.core.filter.Adjuster;

public class FoodFilter extends FilterExt {

    public FoodFilter(Context context) {
        Adjuster adjuster = new Adjuster(new FoodRender());
        // The progress is set before the adjuster is handed to setAdjuster, the same order used by
        // the other presets.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "美食";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0010;
    }

    @Override
    public int getNameBackgroundColor() {
        // Same colour value as the Artistic, Fresh, Romantic and Sweet presets.
        return -477871;
    }


    @Override
    public int getId() {
        // Matches the number in filter_icon_0010.
        return 10;
    }
}
