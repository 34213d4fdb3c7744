/*
 * Wraps a LookupRender on the jishi drawable in an Adjuster started at progress 100, and returns
 * constant id, name, icon and color values.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class Documentary extends FilterExt {
    public Documentary(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.jishi));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 14;
    }

    @Override
    public String getName() {
        return "纪实";
    }

    @Override
    public int getIconResource() {
        // The digits 0014 in the icon name equal getId's 14, a pairing that every filter here
        // keeps.
        return R.drawable.filter_icon_0014;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF8C97CB;
    }
}
