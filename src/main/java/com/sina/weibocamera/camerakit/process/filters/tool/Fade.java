/*
 * Sets up a fade tool entry whose Adjuster wraps a FadeFilter with initial progress 0. Start and
 * end are not set here, so its range is the Adjuster's own default.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.effect2.FadeFilter;
import com.weibo.image.core.filter.Adjuster;

public class Fade extends FilterExt {

    public Fade() {
        setName("褪色");
        setIconResource(R.drawable.adjust_fade_selector);
        // Unlike the -100 to 100 tools, this Adjuster keeps whatever bounds the Adjuster has by
        // default.
        Adjuster adjuster = new Adjuster(new FadeFilter());
        setAdjuster(adjuster);
        adjuster.setInitProgress(0);
    }
}
