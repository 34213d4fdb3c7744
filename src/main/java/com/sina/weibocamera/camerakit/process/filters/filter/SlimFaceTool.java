/*
 * Defines a face-slimming tool whose adjuster takes a level index and passes the matching render
 * strength on to a FaceSlimFaceRender.
 */
package com.sina.weibocamera.camerakit.process.filters.filter;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceSlimFaceRender;
import com.weibo.image.core.filter.Adjuster;

public class SlimFaceTool extends FilterExt {

    // Render strength for each adjust level 0..5
    private final static int[] FACE_LEVEL = {50, 52, 53, 54, 55, 56};

    public SlimFaceTool() {
        setName("瘦脸");
        setAdjuster(new Adjuster(new FaceSlimFaceRender()) {
            @Override
            public void adjust(int level) {
                // The level must be 0 to 5, or the array lookup throws
                // ArrayIndexOutOfBoundsException; for example, level 2 passes 53 to the base
                // adjust.
                super.adjust(FACE_LEVEL[level]);
            }
        });
    }
}
