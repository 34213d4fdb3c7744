/*
 * Preset colour filter that wraps a LookupRender over the wenyi drawable in an Adjuster starting
 * at progress 100. It also reports a fixed label, icon, label background colour and id for the
 * preset.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class ArtisticFilter extends FilterExt {

    public ArtisticFilter(Context context) {
        // The lookup drawable is passed together with the cache from
        // BitmapMemoryCache.getInstance(), the same pairing used by all the LookupRender presets
        // here.
        Adjuster adjuster = new Adjuster(new LookupRender(
                context,
                R.drawable.wenyi,
                BitmapMemoryCache.getInstance()));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "文艺";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0001;
    }

    @Override
    public int getNameBackgroundColor() {
        // Packed colour int; the Food, Fresh, Romantic and Sweet presets return the same value.
        return -477871;
    }


    @Override
    public int getId() {
        // Matches the number in filter_icon_0001, the same id-to-icon pairing the other presets
        // keep.
        return 1;
    }
}
