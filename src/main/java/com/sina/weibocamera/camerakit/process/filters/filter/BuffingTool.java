package com.sina.weibocamera.camerakit.process.filters.filter;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.extra.render.FaceBuffingRender;
import com.weibo.image.core.filter.Adjuster;

public class BuffingTool extends FilterExt {

    private static final int[] BUFFING_LEVEL = {
            0,30,50,70,90,100
    };

    public BuffingTool() {
        super();
        setName("磨皮");
        setAdjuster(new Adjuster (new FaceBuffingRender()) {
            @Override
            public void adjust(int level) {
                // level is an index from 0 to 5, not a percent: index 2 passes 50. Any other
                // value throws ArrayIndexOutOfBoundsException.
                super.adjust(BUFFING_LEVEL[level]);
            }
        });
    }
}
