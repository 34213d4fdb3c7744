/*
 * Wraps a LookupRender on the ziran drawable in an Adjuster set to initial progress 100, and
 * returns id 24 with icon filter_icon_0024.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class Natural extends FilterExt {
    public Natural(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.ziran));
        // Progress is given to the Adjuster before setAdjuster installs it, the same order every
        // filter constructor here follows.
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 24;
    }

    @Override
    public String getName() {
        return "天然";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0024;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFFFFA99E;
    }
}
