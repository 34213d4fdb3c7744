/*
 * Sets up a contrast tool entry. It sets a display name and icon, and attaches an Adjuster around
 * a ContrastFilter with start -100, end 100 and initial progress 0, which is the middle of that
 * symmetric range.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.effect2.ContrastFilter;
import com.weibo.image.core.filter.Adjuster;

public class Contrast extends FilterExt {

    public Contrast() {
        setName("对比度");
        setIconResource(R.drawable.adjust_duibi_selector);
        Adjuster adjuster = new Adjuster(new ContrastFilter());
        setAdjuster(adjuster);
        adjuster.setStart(-100);
        adjuster.setEnd(100);
        adjuster.setInitProgress(0);
    }
}
