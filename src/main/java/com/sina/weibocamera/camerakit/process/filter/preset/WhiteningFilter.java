/*
 * Defines a whitening preset whose Adjuster maps a level index onto a FaceWhiteningRender
 * strength. The name is set via setName, and it has no Context, id, icon or color overrides.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceWhiteningRender;
import com.weibo.image.core.filter.Adjuster;

public class WhiteningFilter extends FilterExt {
    /**
     * Indexed by the adjust level, valid 0 to 5; the curve rises faster than the skin-smoothing
     * table.
     */
    private static final int[] whiteningLevels = {0, 40, 65, 80, 90, 100};

    public WhiteningFilter() {
        setName("美白");
        setAdjuster(new Adjuster(new FaceWhiteningRender()) {
            @Override
            public void adjust(int level) {
                // Looks the index up, e.g. adjust(3) calls super.adjust(80); a level outside 0 to
                // 5 throws ArrayIndexOutOfBoundsException.
                super.adjust(whiteningLevels[level]);
            }
        });
    }
}
