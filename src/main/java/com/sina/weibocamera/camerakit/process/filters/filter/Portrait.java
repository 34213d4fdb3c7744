/*
 * Wraps a LookupRender on the jingwuxiaoxiang drawable in an Adjuster started at progress 100, and
 * returns constant metadata for id 11.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class Portrait extends FilterExt {
    public Portrait(Context context) {
        super();
        // The Context goes only to LookupRender, which takes it together with the drawable id.
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.jingwuxiaoxiang));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 11;
    }

    @Override
    public String getName() {
        return "静物肖像";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0011;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF84CCC9;
    }
}
