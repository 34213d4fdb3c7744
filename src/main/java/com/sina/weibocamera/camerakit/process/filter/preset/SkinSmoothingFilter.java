/*
 * Defines a skin-smoothing preset whose Adjuster maps a small level index onto a FaceBuffingRender
 * strength. The name is set through setName, and it has no Context, id, icon or color overrides.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceBuffingRender;
import com.weibo.image.core.filter.Adjuster;

public class SkinSmoothingFilter extends FilterExt {
    /**
     * Index is the level passed to adjust, valid 0 to 5; level 0 yields 0.
     */
    private static final int[] buffingLevels = {0, 30, 50, 70, 90, 100};

    public SkinSmoothingFilter() {
        setName("磨皮");
        setAdjuster(new Adjuster(new FaceBuffingRender()) {
            @Override
            public void adjust(int level) {
                // Translates the index, e.g. adjust(2) calls super.adjust(50); a level outside 0
                // to 5 throws ArrayIndexOutOfBoundsException.
                super.adjust(buffingLevels[level]);
            }
        });
    }
}
