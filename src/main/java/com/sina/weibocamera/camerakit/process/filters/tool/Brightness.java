/*
 * Sets up a brightness tool entry. The constructor sets its display name and icon, and wraps a
 * BrightnessRender in an Adjuster with start -100, end 100 and initial progress 0, so the tool
 * begins at the midpoint of a symmetric range.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.BrightnessRender;
import com.weibo.image.core.filter.Adjuster;

public class Brightness extends FilterExt {

    public Brightness() {
        setName("亮度");
        setIconResource(R.drawable.adjust_light_selector);
        Adjuster adjuster = new Adjuster(new BrightnessRender());
        setAdjuster(adjuster);
        adjuster.setStart(-100);
        adjuster.setEnd(100);
        adjuster.setInitProgress(0);
    }
}
