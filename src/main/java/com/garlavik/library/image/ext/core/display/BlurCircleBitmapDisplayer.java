/*
 * Blurs the loaded bitmap and draws it cropped to a circle through CircleDrawable. The parent's
 * three-argument display forwards here with type 0, so both entry points use this override. When
 * type is 3 and a path is given, an animated GIF from that path is shown with no blur or circle
 * crop; if the GIF fails to load, the blur-and-circle route runs instead.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garlavik.library.image.ext.core.display.blur.NativeBlurProcess;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class BlurCircleBitmapDisplayer extends CircleBitmapDisplayer {
    /**
     * Blur radius for NativeBlurProcess; the circle's own size comes from the drawable bounds, not
     * from this value.
     */
    private final int radius;

    public BlurCircleBitmapDisplayer(int radius) {
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        if (type == 3 && !TextUtils.isEmpty(path)) {
            try {
                imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            } catch (IOException e) {
                // 如果转换失败，作为普通图片处理
                Bitmap fastBlur = new NativeBlurProcess().blur(bitmap, radius);
                // A null or recycled blur result leaves the target unchanged.
                if (fastBlur != null && !fastBlur.isRecycled()) {
                    imageAware.setImageDrawable(new CircleDrawable(fastBlur));
                }
            }
        } else {
            Bitmap fastBlur = new NativeBlurProcess().blur(bitmap, radius);
            if (fastBlur != null && !fastBlur.isRecycled()) {
                imageAware.setImageDrawable(new CircleDrawable(fastBlur));
            }
        }
    }
}
