/*
 * Defines a preset driven by a LookupRender over R.drawable.zhigan, using the BitmapMemoryCache
 * instance, wrapped in an Adjuster for FilterExt. Getters return name, id, icon and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class TextureFilter extends FilterExt {

    public TextureFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.zhigan,
                BitmapMemoryCache.getInstance()));
        // Starts at progress 100 like the other lookup presets.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "质感";
    }

    @Override
    public int getId() {
        // Id 7 matches the icon suffix 0007 and differs from every other id here.
        return 7;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0007;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB label color, shared with ArtFilter.
        return 0xff84CCC9;
    }
}
