/*
 * Defines a whitening tool whose adjuster takes a level index and passes the matching render
 * strength on to a FaceWhiteningRender.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceWhiteningRender;
import com.weibo.image.core.filter.Adjuster;

public class WhiteningTool extends FilterExt {

    // Render strength for each adjust level 0..5
    private final static int[] WHITE_LEVEL = {0, 40, 65, 80, 90, 100};

    public WhiteningTool() {
        setName("美白");
        setAdjuster(new Adjuster(new FaceWhiteningRender()) {
            @Override
            public void adjust(int level) {
                // The level must be 0 to 5, or the lookup throws ArrayIndexOutOfBoundsException;
                // level 0 passes 0 and level 5 passes 100.
                super.adjust(WHITE_LEVEL[level]);
            }
        });
    }
}
