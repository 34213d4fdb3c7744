package com.sina.weibocamera.camerakit.process.filters.filter;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceEnlargeEyeRender;
import com.weibo.image.core.filter.Adjuster;

public class EnlargeEyeTool extends FilterExt {

    private static final int[] EYE_LEVEL = {
            50,55,60,63,65,70
    };

    public EnlargeEyeTool() {
        super();
        setName("大眼");
        setAdjuster(new Adjuster (new FaceEnlargeEyeRender()) {
            @Override
            public void adjust(int level) {
                // level is an index from 0 to 5: index 3 passes 63, so the render only sees
                // values from 50 to 70. Any other value throws ArrayIndexOutOfBoundsException.
                super.adjust(EYE_LEVEL[level]);
            }
        });
    }
}
