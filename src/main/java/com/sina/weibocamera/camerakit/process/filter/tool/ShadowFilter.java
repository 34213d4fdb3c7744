package com.sina.weibocamera.camerakit.process.filter.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.ShadowRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * Shadow tool: brings the dark parts up as the slider goes up from 0 to 100.
 */
public class ShadowFilter extends FilterExt {

    public ShadowFilter() {
        setName("阴影");
        setIconResource(R.drawable.adjust_anguang_selector);
        Adjuster adjuster = new Adjuster(new ShadowRender());
        setAdjuster(adjuster);
        adjuster.setInitProgress(0);
    }
}
