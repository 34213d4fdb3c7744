package com.sina.weibocamera.camerakit.process.filter.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.HighlightRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * Highlight tool: tones the bright parts down as the slider goes up from 0 to 100.
 */
public class HighlightFilter extends FilterExt {

    public HighlightFilter() {
        setName("高光");
        setIconResource(R.drawable.adjust_gaoguang_selector);
        Adjuster adjuster = new Adjuster(new HighlightRender());
        setAdjuster(adjuster);
        adjuster.setInitProgress(0);
    }
}
