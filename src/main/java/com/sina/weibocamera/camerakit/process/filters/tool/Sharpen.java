/*
 * Sets up a sharpening tool entry. A SharpenRender built with 1 is wrapped in an Adjuster starting
 * at progress 0. No start or end is set, so the Adjuster's default bounds apply.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.SharpenRender;
import com.weibo.image.core.filter.Adjuster;

public class Sharpen extends FilterExt {

    public Sharpen() {
        setName("锐化");
        setIconResource(R.drawable.adjust_shapening_selector);
        Adjuster adjuster = new Adjuster(new SharpenRender(1));
        setAdjuster(adjuster);
        adjuster.setInitProgress(0);
    }
}
