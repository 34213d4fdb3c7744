/*
 * Blurs the loaded bitmap and shows it as a rounded rectangle through RoundedDrawable, using the
 * inherited corner radius and margin. When type is 3 and the path is non-empty, a GIF from the
 * path is shown unblurred; if that load fails, the blurred rounded image is used. The inherited
 * three-argument display forwards here with type 0.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garlavik.library.image.ext.core.display.blur.NativeBlurProcess;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class BlurRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    /**
     * Blur strength for NativeBlurProcess, kept apart from the inherited corner radius.
     */
    private final int blurRadius;

    /**
     * @param radiusDp     图片圆角的弧度
     * @param blurRadiusDp 模糊半径
     */
    public BlurRoundedBitmapDisplayer(int radiusDp, int blurRadiusDp) {
        // The one-argument parent constructor sets the margin to 0.
        super(radiusDp);
        blurRadius = blurRadiusDp;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        if (type == 3 && !TextUtils.isEmpty(path)) {
            try {
                imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            } catch (IOException e) {
                // 如果转换失败，作为普通图片处理
                Bitmap fastBlur = new NativeBlurProcess().blur(bitmap, blurRadius);
                if (fastBlur != null && !fastBlur.isRecycled()) {
                    imageAware.setImageDrawable(new RoundedDrawable(fastBlur, radius, margin));
                }
            }
        } else {
            Bitmap fastBlur = new NativeBlurProcess().blur(bitmap, blurRadius);
            if (fastBlur != null && !fastBlur.isRecycled()) {
                // Drawn only when the blur produced a live bitmap; otherwise the target keeps what
                // it had.
                imageAware.setImageDrawable(new RoundedDrawable(fastBlur, radius, margin));
            }
        }
    }
}
