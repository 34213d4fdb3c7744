package com.weibo.fastimageprocessing.tools.adjuster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.weibo.fastimageprocessing.filters.BasicFilter;
import com.weibo.fastimageprocessing.filters.processing.PixelBlendFilter;

/**
 * Adjuster of the mosaic brush: the painted mask and what shows through it go to a
 * PixelBlendFilter. It has no slider.
 */
public class ScribbleAdjuster extends Adjuster {
    private PixelBlendFilter mFilter;
    private Bitmap mMask;

    public ScribbleAdjuster(Context context, int type) {
        mContext = context;
    }

    /**
     * @param mask        where the brush painted
     * @param replaceMask what shows where it painted
     */
    public void setMaskBmp(Bitmap mask, Bitmap replaceMask) {
        mMask = mask;
        ((PixelBlendFilter) getFilter()).setMaskBmp(mask, replaceMask);
    }

    /**
     * @return true while no pixel of the mask is painted (blue in (0, 0.8), as the filter reads it)
     */
    public boolean isMaskEmpty() {
        if (mMask == null || mMask.isRecycled()) {
            return true;
        }
        int[] pixels = new int[mMask.getWidth() * mMask.getHeight()];
        mMask.getPixels(pixels, 0, mMask.getWidth(), 0, 0, mMask.getWidth(), mMask.getHeight());
        for (int pixel : pixels) {
            int blue = Color.blue(pixel);
            if (blue > 0 && blue < 0.8f * 255) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BasicFilter getFilter() {
        if (mFilter == null) {
            mFilter = new PixelBlendFilter();
        }
        return mFilter;
    }

    @Override
    public void resetAdjust() {
        if (mFilter != null) {
            mMask = null;
            mFilter.clearTargets();
            mFilter.reInitialize();
        }
    }
}
