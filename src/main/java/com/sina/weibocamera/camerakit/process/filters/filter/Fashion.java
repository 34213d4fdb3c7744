/*
 * Builds a filter from a LookupRender on the shishang drawable inside an Adjuster that starts at
 * progress 100; the getters return constant metadata.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.LookupRender;

/**
 * 时尚
 */
public class Fashion extends FilterExt {
    public Fashion(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new LookupRender(context, R.drawable.shishang));
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        // Id 3 pairs with filter_icon_0003, and no other filter shown returns 3, so a newly added
        // filter would need a different number to stay distinct.
        return 3;
    }

    @Override
    public String getName() {
        return "时尚";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0003;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFF8C97CB;
    }
}
