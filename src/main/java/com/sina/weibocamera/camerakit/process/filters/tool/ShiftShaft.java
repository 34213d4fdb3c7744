/*
 * Provides a blur tool with two modes, each backed by its own render and Adjuster, all built once
 * in the constructor. The mode chosen through setType decides which of the two Adjusters
 * getAdjuster returns. Until a caller sets TYPE_CIRCLE or TYPE_LINE, it returns null. Both renders
 * can also be fetched directly through their getters, whatever the mode.
 */
package com.sina.weibocamera.camerakit.process.filters.tool;

import android.graphics.PointF;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.GaussianLineBlurRender;
import com.sina.weibocamera.camerakit.process.filters.render.GaussianSelectiveBlurRender;
import com.weibo.image.core.filter.Adjuster;

public class ShiftShaft extends FilterExt {

    public static final int TYPE_INVALID = 0;
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_LINE = 2;

    /**
     * Starts as TYPE_INVALID, so getAdjuster returns null until setType is called.
     */
    private int mType = TYPE_INVALID;
    private GaussianLineBlurRender mGaussianLineBlurFilter;
    private GaussianSelectiveBlurRender mGaussianSelectiveBlurFilter;
    protected Adjuster mCircleAdjuster;
    protected Adjuster mLineAdjuster;

    public ShiftShaft() {
        setName("移轴");
        setIconResource(R.drawable.adjust_blur_selector);
        // Both renders get the same 2.0f, 0.25f and 0.25f arguments. The line render also takes
        // two points, (0, 0.5) and (1, 0.5), and the selective one takes a single point, (0.5,
        // 0.5).
        mGaussianLineBlurFilter = new GaussianLineBlurRender(2.0f, new PointF(0f, 0.5f),
                new PointF(1f, 0.5f), 0.25f, 0.25f);
        mGaussianSelectiveBlurFilter = new GaussianSelectiveBlurRender(
                2.0f, new PointF(0.5f, 0.5f), 0.25f, 0.25f);
        // Both Adjusters exist from construction on, so switching modes reuses them instead of
        // building new ones.
        mCircleAdjuster = new Adjuster(mGaussianSelectiveBlurFilter);
        mLineAdjuster = new Adjuster(mGaussianLineBlurFilter);
    }

    @Override
    public Adjuster getAdjuster() {
        switch (mType) {
            case TYPE_CIRCLE:
                return mCircleAdjuster;

            case TYPE_LINE:
                return mLineAdjuster;

            default:
                break;
        }
        // Any value other than the two mode constants, including TYPE_INVALID, lands here, so
        // callers get null and must check for it.
        return null;
    }

    public int getCurrentType() {
        return mType;
    }

    public GaussianLineBlurRender getGaussianLineBlurFilter() {
        return mGaussianLineBlurFilter;
    }

    public GaussianSelectiveBlurRender getGaussianSelectiveBlurFilter() {
        return mGaussianSelectiveBlurFilter;
    }

    /**
     * Stores any int without checking it; an unknown value makes getAdjuster return null.
     */
    public void setType(int type) {
        this.mType = type;
    }
}
