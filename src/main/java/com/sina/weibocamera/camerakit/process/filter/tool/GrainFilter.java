package com.sina.weibocamera.camerakit.process.filter.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.GrainRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * Grain tool: film grain, stronger as the slider goes up from 0 to 100.
 */
public class GrainFilter extends FilterExt {

    public GrainFilter() {
        setName("颗粒");
        setIconResource(R.drawable.adjust_grain_selector);
        Adjuster adjuster = new Adjuster(new GrainRender());
        setAdjuster(adjuster);
        adjuster.setInitProgress(0);
    }
}
