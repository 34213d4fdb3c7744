package com.sina.weibocamera.camerakit.process.filter.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.TintRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * Tint tool. The slider runs from -100 (green) to 100 (magenta) and starts at 0, its midpoint.
 */
public class TintFilter extends FilterExt {

    public TintFilter() {
        setName("色调");
        setIconResource(R.drawable.adjust_tint_selector);
        Adjuster adjuster = new Adjuster(new TintRender());
        setAdjuster(adjuster);
        adjuster.setStart(-100);
        adjuster.setEnd(100);
        adjuster.setInitProgress(0);
    }
}
