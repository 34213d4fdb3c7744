/*
 * Sets up a structure tool entry that wraps an UnsharpMaskRender built with 1 and 1 in an Adjuster
 * starting at progress 0. No range bounds are set here.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.UnsharpMaskRender;
import com.weibo.image.core.filter.Adjuster;

public class UnsharpMask extends FilterExt {
    public UnsharpMask() {
        setName("结构");
        setIconResource(R.drawable.adjust_jiegou_selector);
        Adjuster adjuster = new Adjuster(new UnsharpMaskRender(1, 1));
        setAdjuster(adjuster);
        adjuster.setInitProgress(0);
    }
}
