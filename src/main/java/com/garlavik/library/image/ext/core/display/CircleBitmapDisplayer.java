/*
 * Shows a loaded bitmap cropped to a centred circle, or a GIF decoded from a file path when type
 * is 3 and the path is non-empty. CircleDrawable paints the bitmap through a BitmapShader.
 * onBoundsChange builds a centre-crop matrix for the drawable's size, and draw fills a circle with
 * that shader, so nothing sensible is drawn until bounds are set. Other displayers in this package
 * subclass both the displayer and the drawable and read its protected rectF, shader and paint.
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

public class CircleBitmapDisplayer implements BitmapDisplayer {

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
                imageAware.setImageDrawable(new CircleDrawable(bitmap));
            }
        } else {
            imageAware.setImageDrawable(new CircleDrawable(bitmap));
        }
    }

    public static class CircleDrawable extends Drawable implements Displayer.DisplayDrawable {
        /**
         * Shader over the whole bitmap; its local matrix is replaced on every bounds change.
         */
        protected final BitmapShader shader;
        /**
         * The bitmap's own size; inside onBoundsChange the parameter of the same name hides it, so
         * it is read there as this.bounds.
         */
        protected final Rect bounds;
        /**
         * Drawable size anchored at 0,0, filled by onBoundsChange and read by draw.
         */
        protected final RectF rectF = new RectF();
        protected final Paint paint;

        public CircleDrawable(Bitmap bitmap) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            rectF.set(0, 0, bounds.width(), bounds.height());

            Matrix shaderMatrix = new Matrix();
            int bitmapWidth = this.bounds.width();
            int bitmapHeight = this.bounds.height();
            int boundsWidth = bounds.width();
            int boundsHeight = bounds.height();
            float scale;
            float dx = 0, dy = 0;
            // Cross-multiplying compares aspect ratios without division. A relatively wider bitmap
            // is scaled to the bounds' height and centred horizontally; any other bitmap is scaled
            // to the width and centred vertically. Example: a 200x100 bitmap in 100x100 bounds
            // gives 200*100 > 100*100, scale 1.0 and dx = (100 - 200) * 0.5 = -50, so the middle
            // 100 columns show.
            if (bitmapWidth * boundsHeight > boundsWidth * bitmapHeight) {
                scale = (float) boundsHeight / (float) bitmapHeight;
                dx = (boundsWidth - bitmapWidth * scale) * 0.5f;
            } else {
                scale = (float) boundsWidth / (float) bitmapWidth;
                dy = (boundsHeight - bitmapHeight * scale) * 0.5f;
            }
            shaderMatrix.setScale(scale, scale);
            // Offsets become whole pixels by adding 0.5 and casting. The cast truncates toward
            // zero, so -50.0 stays -50 and 12.3 becomes 12.
            shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // The radius comes from the width only, while the centre uses both width and height.
            canvas.drawCircle(rectF.width() / 2, rectF.height() / 2, rectF.width() / 2, paint);
        }

        @Override
        public int getOpacity() {
            // The area outside the circle is transparent, so the drawable reports TRANSLUCENT.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter are applied to the shared paint that draws the image.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
