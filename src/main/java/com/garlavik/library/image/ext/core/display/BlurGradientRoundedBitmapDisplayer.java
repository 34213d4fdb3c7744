/*
 * Blurs the loaded bitmap and draws it as a rounded rectangle with the radial edge shading of
 * GradientRoundedDrawable. It uses the corner radius and margin inherited from
 * RoundedBitmapDisplayer. When type is 3 and the path is non-empty, a GIF decoded from the path is
 * shown as-is; if decoding throws, the blurred drawable is shown instead.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garlavik.library.image.ext.core.display.blur.NativeBlurProcess;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class BlurGradientRoundedBitmapDisplayer extends GradientRoundedBitmapDisplayer {

    /**
     * Stored as given; this is the blur strength, separate from the inherited corner radius.
     */
    private final int blurRadius;

    /**
     * @param radiusDp     图片圆角的弧度
     * @param blurRadiusDp 模糊半径
     */
    public BlurGradientRoundedBitmapDisplayer(int radiusDp, int blurRadiusDp) {
        // Only the corner radius goes to the parent, whose one-argument constructor leaves the
        // margin at 0.
        super(radiusDp);
        this.blurRadius = blurRadiusDp;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        if (type == 3 && !TextUtils.isEmpty(path)) {
            try {
                imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            } catch (IOException e) {
                // 如果转换失败，作为普通图片处理
                Bitmap fastBlur = new NativeBlurProcess().blur(bitmap, blurRadius);
                // A null or recycled blur result leaves the target unchanged.
                if (fastBlur != null && !fastBlur.isRecycled()) {
                    imageAware.setImageDrawable(new GradientRoundedDrawable(fastBlur, radius, margin));
                }
            }
        } else {
            Bitmap fastBlur = new NativeBlurProcess().blur(bitmap, blurRadius);
            if (fastBlur != null && !fastBlur.isRecycled()) {
                imageAware.setImageDrawable(new GradientRoundedDrawable(fastBlur, radius, margin));
            }
        }
    }
}
