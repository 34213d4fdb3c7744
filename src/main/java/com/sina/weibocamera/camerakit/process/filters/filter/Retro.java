/*
 * Builds a filter whose Adjuster drives a LookupRender on the fugu drawable from initial progress
 * 100.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

/**
 * 复古
 */
public class Retro extends FilterExt {
    public Retro(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.fugu));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        // Id 4 matches the icon filter_icon_0004; these getters read no state and return the same
        // values on every call.
        return 4;
    }

    @Override
    public String getName() {
        return "复古";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0004;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF88ABDA;
    }
}
