/*
 * Defines the vignette tool entry: a name, an icon, and an adjuster around a black vignette
 * centred on the image that starts at 0.7 and is fully dark at 0.85 from the centre, with the
 * slider at 0.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import android.graphics.PointF;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.VignetteRender;
import com.weibo.image.core.filter.Adjuster;

/**
 * Vignette tool: darkens the corners, more as the slider goes up from 0 to 100.
 */
public class Vignette extends FilterExt {

    public Vignette() {
        setName("晕影");
        setIconResource(R.drawable.selector_vignette);
        Adjuster adjuster = new Adjuster(new VignetteRender(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.7f, 0.85f));
        setAdjuster(adjuster);
        // Progress 0 agrees with the render's start of 0.7, as VignetteRender.adjust maps the low
        // end of its range to 0.7.
        adjuster.setInitProgress(0);
    }
}
