/*
 * Chains a colour lookup into a vignette and exposes the pair as one group render. Input enters
 * the lookup, flows on to the vignette, and the vignette's output feeds this group. A single
 * adjust call drives both stages.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import android.content.Context;
import android.graphics.PointF;

import com.sina.weibocamera.camerakit.R;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.GroupRender;
import com.weibo.image.core.render.LookupRender;

public class LomoRender extends GroupRender implements IAdjustable {

    private LookupRender mLookupFilter;
    private VignetteRender mVignetteFilter;

    public LomoRender(Context context) {
        super();

        mLookupFilter = new LookupRender(context, R.drawable.lom);
        mVignetteFilter = new VignetteRender(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.2f, 0.85f);
        mLookupFilter.addTarget(mVignetteFilter);
        mVignetteFilter.addTarget(this);

        registerInitialFilter(mLookupFilter);
        registerTerminalFilter(mVignetteFilter);
    }

    @Override
    public void adjust(int now, int min, int max) {
        // Progress runs from 0 to 1 across min..max, so the vignette start falls from 0.7 at
        // progress 0 to 0.35 at progress 1. For example, now 50 within 0..100 gives 0.7 × 0.75 =
        // 0.525.
        float progress = (now-min)*1.0f/(max-min);
        mVignetteFilter.setStart(0.7f * (1.0f - progress/2.0f));
        mLookupFilter.adjust(now, min, max);
    }

}
