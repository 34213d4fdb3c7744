/*
 * Defines a preset whose Adjuster wraps a WeiboJapanRender constructed from the Context. FilterExt
 * holds the Adjuster, and the overrides supply name, id, icon and label color.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.WeiboJapanRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * 日系
 */
public class JapaneseFilter extends FilterExt {

    public JapaneseFilter(Context context) {
        // No BitmapMemoryCache is passed; the render loads its own images.
        Adjuster adjuster = new Adjuster(new WeiboJapanRender(context));
        // Initial progress 100, as in the other presets taking a Context.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "日系";
    }

    @Override
    public int getId() {
        // Id 131 lines up with filter_icon_0131 and is distinct from the other preset ids.
        return 131;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0131;
    }

    @Override
    public int getNameBackgroundColor() {
        // Opaque ARGB value shared by the non-lookup presets.
        return 0xff7ECEF4;
    }
}
