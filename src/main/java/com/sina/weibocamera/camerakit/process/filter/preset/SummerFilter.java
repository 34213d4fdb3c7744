/*
 * Defines a preset backed by a LookupRender over R.drawable.xiari, using the BitmapMemoryCache
 * instance, wrapped in an Adjuster registered with FilterExt. Getters report name, id, icon and
 * label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class SummerFilter extends FilterExt {

    public SummerFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.xiari,
                BitmapMemoryCache.getInstance()));
        // Initial progress 100, the value shared by all presets here with a Context constructor.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "夏日";
    }

    @Override
    public int getId() {
        // Id 5 matches filter_icon_0005 and is distinct from every other preset id.
        return 5;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0005;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque label color shared with DramaFilter, WarmFilter and WinterFilter.
        return 0xff88ABDA;
    }
}
