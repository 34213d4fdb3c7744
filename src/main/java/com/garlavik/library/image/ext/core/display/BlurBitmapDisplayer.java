/*
 * Blurs a loaded bitmap with the native blur process at a fixed radius and sets the result on the
 * target. When type is 3 and the path is non-empty, it shows an animated GIF decoded from that
 * path instead. The three-argument display forwards with type 0, so it always takes the blur
 * route.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garlavik.library.image.ext.core.display.blur.NativeBlurProcess;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class BlurBitmapDisplayer implements BitmapDisplayer {

    /**
     * Blur radius, handed unchanged to NativeBlurProcess.blur.
     */
    private final int radius;

    public BlurBitmapDisplayer(int radius) {
        this.radius = radius;
    }

    /**
     * Universal Image Loader calls this form; it hands on to the typed one with no GIF path.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        display(bitmap, imageAware, loadedFrom, 0, null);
    }

    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        if (type == 3 && !TextUtils.isEmpty(path)) {
            try {
                imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            } catch (IOException e) {
                // 如果转换失败，作为普通图片处理
                imageAware.setImageBitmap(bitmap);
            }
        } else {
            Bitmap fastBlur = new NativeBlurProcess().blur(bitmap, radius);
            // If blur returns null or a recycled bitmap, nothing is set and the target keeps its
            // previous content.
            if (fastBlur != null && !fastBlur.isRecycled()) {
                imageAware.setImageBitmap(fastBlur);
            }
        }
    }
}
