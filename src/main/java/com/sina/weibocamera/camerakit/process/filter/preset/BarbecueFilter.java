/*
 * Builds a preset whose Adjuster drives a LookupRender loaded from R.drawable.shaokao, using the
 * cache returned by BitmapMemoryCache.getInstance(). It exposes the name, id, icon and label color
 * that FilterExt callers read to list and identify it.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class BarbecueFilter extends FilterExt {

    public BarbecueFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.shaokao,
                BitmapMemoryCache.getInstance()));
        // Initial progress is 100, as in the other presets that take a Context.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "烧烤";
    }

    @Override
    public int getId() {
        return 26;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0026;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB label color, used by no other preset here.
        return 0xffF8B551;
    }
}
