/*
 * Preset that wraps a FilmRender built from the context in an Adjuster starting at progress 100,
 * rather than a LookupRender over a drawable. It also reports a fixed label, icon, label
 * background colour and id.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.FilmRender;
import com.weibo.image.core.filter.Adjuster;

public class BlackWhiteFilter2 extends FilterExt {

    public BlackWhiteFilter2(Context context) {
        Adjuster adjuster = new Adjuster(new FilmRender(context));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "黑白电影";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0016;
    }

    @Override
    public int getNameBackgroundColor() {
        // The Retro preset returns this same colour value.
        return -7820326;
    }

    @Override
    public int getId() {
        // Matches the number in filter_icon_0016, as ids and icons pair in the other presets.
        return 16;
    }
}
