/*
 * Shows a loaded bitmap as a rounded rectangle, or a GIF decoded from a path when type is 3 and
 * the path is non-empty. RoundedDrawable holds a BitmapShader over the bitmap. onBoundsChange fits
 * that shader to the drawable size with a centre-crop matrix, and draw fills a rounded rectangle
 * inset by the margin. Subclasses in this package reuse radius, margin, rectF, paint and shader to
 * add blur, gradients or fades.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
    /**
     * Stored exactly as given and passed unchanged to RoundedDrawable, where the canvas reads them
     * in pixels.
     */
    protected final int radius;
    protected final int margin;

    /**
     * @param radiusDp 图片圆角的弧度
     */
    public RoundedBitmapDisplayer(int radiusDp) {
        // The one-argument form gives a margin of 0.
        this(radiusDp, 0);
    }

    /**
     * @param radiusDp    图片圆角的弧度
     * @param marginDp    偏差量
     */
    public RoundedBitmapDisplayer(int radiusDp, int marginDp) {
        this.radius = radiusDp;
        margin = marginDp;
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
                imageAware.setImageDrawable(new RoundedDrawable(bitmap, radius, margin));
            }
        } else {
            imageAware.setImageDrawable(new RoundedDrawable(bitmap, radius, margin));
        }
    }

    public static class RoundedDrawable extends Drawable implements Displayer.DisplayDrawable {
        protected final float radius;
        protected final int margin;
        protected final BitmapShader shader;
        protected final Rect bounds;
        protected final RectF rectF = new RectF();
        protected final Paint paint;

        public RoundedDrawable(Bitmap bitmap, int radius, int margin) {
            this.radius = radius;
            this.margin = margin;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The bitmap size with the margin taken off each side. A 200x100 bitmap with margin 10
            // gives 10,10,190,90, so width 180 and height 80; only the width and height are read
            // later.
            bounds = new Rect(margin, margin,
                    bitmap.getWidth() - margin,
                    bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The drawn area is inset by the margin on all four sides of the drawable.
            rectF.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            // Resize the original bitmap to fit the new bound
            Matrix shaderMatrix = new Matrix();
            int bitmapWidth = this.bounds.width();
            int bitmapHeight = this.bounds.height();
            // With 100x100 bounds and margin 10, the fit target here is 90x90, while rectF above
            // is 10,10,90,90.
            int boundsWidth = bounds.width() - margin;
            int boundsHeight = bounds.height() - margin;
            float scale;
            float dx = 0, dy = 0;
            // Same centre-crop choice as in CircleDrawable. Example: an 180x80 source fitted into
            // 90x90 gives 180*90 > 90*80, so scale = 90 / 80 = 1.125 and dx = (90 - 202.5) * 0.5 =
            // -56.25.
            if (bitmapWidth * boundsHeight > boundsWidth * bitmapHeight) {
                scale = (float) boundsHeight / (float) bitmapHeight;
                dx = (boundsWidth - bitmapWidth * scale) * 0.5f;
            } else {
                scale = (float) boundsWidth / (float) bitmapWidth;
                dy = (boundsHeight - bitmapHeight * scale) * 0.5f;
            }
            shaderMatrix.setScale(scale, scale);
            // The offset is rounded to a whole pixel; -56.25 + 0.5 = -55.75, which the cast
            // truncates to -55.
            shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // radius is used for both the x and the y corner radius.
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }

        @Override
        public int getOpacity() {
            // Corners and margins leave transparent pixels, so the drawable reports TRANSLUCENT.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter go to the paint that draws the image through the shader.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
