/*
 * Sets up a saturation tool entry. A SaturationRender built with 0 sits in an Adjuster with start
 * -100, end 100 and initial progress 0, so the slider starts centred.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.SaturationRender;
import com.weibo.image.core.filter.Adjuster;

public class Saturation extends FilterExt {

    public Saturation() {
        setName("饱和度");
        setIconResource(R.drawable.adjust_saturation_selector);
        Adjuster adjuster = new Adjuster(new SaturationRender(0));
        setAdjuster(adjuster);
        adjuster.setStart(-100);
        adjuster.setEnd(100);
        adjuster.setInitProgress(0);
    }
}
