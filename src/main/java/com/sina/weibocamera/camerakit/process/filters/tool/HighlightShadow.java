/*
 * Sets up a highlight and shadow tool entry that wraps a HighlightShadowRender built with 1 and 0
 * in an Adjuster starting at progress 0. No range is set here.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.HighlightShadowRender;
import com.weibo.image.core.filter.Adjuster;

public class HighlightShadow extends FilterExt {

    public HighlightShadow() {
        setName("光影");
        // The same icon resource as the exposure tool is used.
        setIconResource(R.drawable.adjust_gaoguang_selector);
        Adjuster adjuster = new Adjuster(new HighlightShadowRender(1, 0));
        setAdjuster(adjuster);
        adjuster.setInitProgress(0);
    }
}
