/*
 * Wraps a LookupRender on the xiangtian drawable in an Adjuster whose initial progress is 100, and
 * reports id 27 with the matching icon filter_icon_0027.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class Fragrant extends FilterExt {
    public Fragrant(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.xiangtian));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 27;
    }

    @Override
    public String getName() {
        return "香甜";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0027;
    }

    @Override
    public int getNameBackgroundColor() {
        // Same opaque color as Barbecue, Food, Fresh, Literature and Romantic.
        return 0xFFF8B551;
    }
}
