/*
 * Sets up a warmth tool entry. A WhiteBalanceRender built with 0 and 0 is wrapped in an Adjuster
 * with start -100, end 100 and initial progress 0, centred like the other signed tools.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.WhiteBalanceRender;
import com.weibo.image.core.filter.Adjuster;

public class WhiteBalance extends FilterExt {

    public WhiteBalance() {
        setName("暖色");
        setIconResource(R.drawable.adjust_warm_selector);
        Adjuster adjuster = new Adjuster(new WhiteBalanceRender(0, 0));
        setAdjuster(adjuster);
        adjuster.setStart(-100);
        adjuster.setEnd(100);
        adjuster.setInitProgress(0);
    }
}
