/*
 * Face-slimming preset whose Adjuster turns a level index into a strength value through a
 * six-entry table before passing it to FaceSlimFaceRender.
 */
package com.sina.weibocamera.camerakit.process.filter.preset;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceSlimFaceRender;
import com.weibo.image.core.filter.Adjuster;

public class SlimFaceFilter extends FilterExt {

    public SlimFaceFilter() {
        setName("瘦脸");
        int levels[] = {
                50, 52, 53, 54, 55, 56
        };
        setAdjuster(new Adjuster(new FaceSlimFaceRender()) {
            @Override
            public void adjust(int level) {
                // Indexes 0 to 5 map to 50 through 56, so adjust(5) passes 56, a narrower spread
                // than the eye preset's 50 to 70. Any other index throws
                // ArrayIndexOutOfBoundsException.
                super.adjust(levels[level]);
            }
        });
    }
}
