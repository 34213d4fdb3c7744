/*
 * Preset colour filter that wraps a LookupRender over the shishang drawable in an Adjuster
 * starting at progress 100. It also reports a fixed label, icon, label background colour and id;
 * the context is used only to build the render.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class FashionFilter extends FilterExt {

    public FashionFilter(Context context) {
        // The render takes the context, the lookup drawable and the cache from
        // BitmapMemoryCache.getInstance().
        Adjuster adjuster = new Adjuster(new LookupRender(
                context,
                R.drawable.shishang,
                BitmapMemoryCache.getInstance()));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "时尚";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0003;
    }

    @Override
    public int getNameBackgroundColor() {
        // The Cool preset returns this same colour value.
        return -7563317;
    }


    @Override
    public int getId() {
        // Matches the number in filter_icon_0003.
        return 3;
    }
}
