package com.sina.weibocamera.camerakit.process.filters.scribble;

import android.content.Context;
import android.graphics.Bitmap;

import com.weibo.image.core.filter.Adjuster;

/**
 * Adjuster of a mosaic brush: the painted mask and the texture to show through it go to its
 * PixelBlendFilter.
 */
public class ScribbleAdjuster extends Adjuster {
    public ScribbleAdjuster(Context context, int type) {
        super(new PixelBlendFilter());
    }

    /**
     * @param mask        where the brush painted
     * @param replaceMask what shows where it painted
     */
    public void setMaskBmp(Bitmap mask, Bitmap replaceMask) {
        ((PixelBlendFilter) mRender).setMaskBmp(mask, replaceMask);
    }
}
