/*
 * Wraps a WeiboLomoRender, built from the context, in an adjuster that starts at progress 100, and
 * returns fixed name, id, icon and label colour values for the filter.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.WeiboLomoRender;
import com.weibo.image.core.filter.Adjuster;

public class WeiboLomo extends FilterExt {

    public WeiboLomo(Context context) {
        Adjuster adjuster = new Adjuster(new WeiboLomoRender(context));
        // Progress is set before setAdjuster, so the filter receives the adjuster already
        // configured.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public String getName() {
        return "LOMO";
    }

    @Override
    public int getId() {
        return 107;
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0107;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xff7ecef4;
    }
}
