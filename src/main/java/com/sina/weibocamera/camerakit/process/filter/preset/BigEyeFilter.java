/*
 * Face eye-enlarging preset whose Adjuster turns a level index into a strength value through a
 * six-entry table before passing it to FaceEnlargeEyeRender.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceEnlargeEyeRender;
import com.weibo.image.core.filter.Adjuster;

public class BigEyeFilter extends FilterExt {

    public BigEyeFilter() {
        setName("大眼");
        int[] levels = {50, 55, 60, 63, 65, 70};
        setAdjuster(new Adjuster(new FaceEnlargeEyeRender()) {
            @Override
            public void adjust(int level) {
                // The level must be 0 to 5. For example, adjust(2) passes 60 to the render, and
                // any other index throws ArrayIndexOutOfBoundsException.
                super.adjust(levels[level]);
            }
        });
    }
}
