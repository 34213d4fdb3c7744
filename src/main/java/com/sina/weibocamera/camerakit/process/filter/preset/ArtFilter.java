/*
 * Sets up a color preset. The constructor wraps a LookupRender over R.drawable.yishu in an
 * Adjuster and registers it with FilterExt. The overrides supply the display name, id, icon and
 * label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class ArtFilter extends FilterExt {

    public ArtFilter(Context context) {
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.yishu,
                BitmapMemoryCache.getInstance()));
        // Progress starts at 100, the same value every preset here that takes a Context uses.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "艺术";
    }

    @Override
    public int getId() {
        // Id 12 matches the icon suffix 0012 and differs from every other preset's id here.
        return 12;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0012;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB label color, shared with TextureFilter.
        return 0xff84CCC9;
    }
}
