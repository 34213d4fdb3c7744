package com.weibo.fastimageprocessing.filters.processing;

import android.content.Context;
import android.graphics.PointF;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.filters.GroupFilter;
import com.weibo.fastimageprocessing.filters.colour.LookupFilter;
import com.weibo.fastimageprocessing.filters.effect.VignetteFilter;

/**
 * Colours go through the lom lookup table and then a vignette that darkens the edges.
 */
public class LomoFilter extends GroupFilter {
    private LookupFilter mLookupFilter;
    private VignetteFilter mVignetteFilter;

    public LomoFilter(Context context) {
        mLookupFilter = new LookupFilter(context, R.drawable.lom);
        mVignetteFilter = new VignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.2f, 0.85f);
        mLookupFilter.addTarget(mVignetteFilter);
        mVignetteFilter.addTarget(this);
        registerInitialFilter(mLookupFilter);
        registerTerminalFilter(mVignetteFilter);
    }

    /**
     * @param range 0 to 1: the table's strength; the vignette starts at 0.7 and comes in to 0.35
     */
    public void adjust(float range) {
        mVignetteFilter.setStart(0.7f * (1.0f - range / 2.0f));
        mLookupFilter.setMix(range);
    }
}
