/*
 * Drives a FoodRender, created with no arguments, through an Adjuster started at progress 100, and
 * reports fixed id, name, icon and color.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.FoodRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * 美食
 */
public class Food extends FilterExt {
    /**
     * context is never read in this constructor, because FoodRender is created without it.
     */
    public Food(Context context) {
        super();
        Adjuster adjuster = new Adjuster(new FoodRender());
        adjuster.setInitProgress(100);
        setAdjuster(adjuster);
    }

    @Override
    public int getId() {
        return 10;
    }

    @Override
    public String getName() {
        return "美食";
    }

    @Override
    public int getIconResource() {
        return R.drawable.filter_icon_0010;
    }

    @Override
    public int getNameBackgroundColor() {
        return 0xFFF8B551;
    }
}
