/*
 * Sets up a filter from a LookupRender on the xinxian drawable, wrapped in an Adjuster started at
 * progress 100.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

public class Fresh extends FilterExt {
    public Fresh(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.xinxian));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        // 29 is the largest id among the filters shown, and the icon name filter_icon_0029 carries
        // the same digits.
        return 29;
    }

    @Override
    public String getName() {
        return "新鲜";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0029;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }
}
