/*
 * Applies a colour lookup and then a vignette as one grouped render, with a single control for
 * both. The constructor chains the lookup render into the vignette render and the vignette into
 * this group, then marks the lookup as the entry and the vignette as the exit.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.content.Context;
import android.graphics.PointF;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.GroupRender;
import com.weibo.image.core.render.LookupRender;

public class ToneLookupGroupRender extends GroupRender implements IAdjustable {

    private VignetteRender vignetteRender;
    private LookupRender lookupRender;

    public ToneLookupGroupRender(Context context) {
        lookupRender = new LookupRender(context, R.drawable.lom, BitmapMemoryCache.getInstance());
        // The vignette is centred at the middle of the frame, and its colour argument is all
        // zeros.
        vignetteRender = new VignetteRender(new PointF(0.5f, 0.5f), new float[]{0.0f,0.0f,0.0f}, 0.2f, 0.85f);
        lookupRender.addTarget(vignetteRender);
        vignetteRender.addTarget(this);

        registerInitialFilter(lookupRender);
        registerTerminalFilter(vignetteRender);
    }

    @Override
    public void adjust(int selectValue, int min, int max) {
        // Position of the slider in its range: min 0 and max 100 with value 50 gives rate 0.5 and
        // vignette intensity 0.7 × 0.75 = 0.525. Intensity ranges from 0.7 at rate 0 down to 0.35
        // at rate 1, while the lookup render gets the raw values.
        float rate = (selectValue - min) * 1.0f / (max - min);

        vignetteRender.setIntensity(0.7f * (1 - rate/2));
        lookupRender.adjust(selectValue, min, max);
    }
}
