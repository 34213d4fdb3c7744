/*
 * Shows the loaded bitmap as a circle with a stroked ring around it. BorderCircleDrawable reuses
 * CircleDrawable's shader, scaling and paint, and draws the ring before the image. The display
 * override uses this drawable unless type is 3 with a non-empty path, in which case it tries a GIF
 * from the path first. The inherited three-argument display forwards here with type 0.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class BorderCircleBitmapDisplayer extends CircleBitmapDisplayer {
    /**
     * The defaults of 2 and white are always overwritten, because the only constructor sets both
     * fields.
     */
    private int borderWidth = 2;
    private int borderColor = Color.WHITE;

    public BorderCircleBitmapDisplayer(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        if (type == 3 && !TextUtils.isEmpty(path)) {
            try {
                imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            } catch (IOException e) {
                // 如果转换失败，作为普通图片处理
                imageAware.setImageDrawable(new BorderCircleDrawable(bitmap, borderWidth, borderColor));
            }
        } else {
            imageAware.setImageDrawable(new BorderCircleDrawable(bitmap, borderWidth, borderColor));
        }
    }

    public static class BorderCircleDrawable extends CircleDrawable {
        private int borderWidth = 2;
        private int borderColor = Color.WHITE;

        public BorderCircleDrawable(Bitmap bitmap, int borderWidth, int borderColor) {
            super(bitmap);
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }

        @Override
        public void draw(Canvas canvas) {
            // The ring's rectangle is inset by half the stroke width because a stroke is centred
            // on its path. With borderWidth 6 on 100x100 bounds the oval runs from 3 to 97, so the
            // stroke covers 0 to 6 and 94 to 100. borderWidth / 2 is integer division, so a width
            // of 5 insets by 2.
            RectF rectFBorder = new RectF(rectF.left + borderWidth / 2,
                    rectF.top + borderWidth / 2,
                    rectF.right - borderWidth / 2,
                    rectF.bottom - borderWidth / 2);
            Paint paintBorder = new Paint();
            paintBorder.setAntiAlias(true);
            paintBorder.setColor(borderColor);
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setStrokeWidth(borderWidth);
            // The ring uses its own paint, so setAlpha and setColorFilter on the drawable do not
            // reach it.
            canvas.drawOval(rectFBorder, paintBorder);
            // The image circle is drawn after the ring, with radius half the width minus the full
            // border. In the example above that is 50 - 6 = 44, which meets the inner edge of the
            // 6-pixel stroke.
            canvas.drawCircle(rectF.width() / 2, rectF.height() / 2, rectF.width() / 2 - borderWidth, paint);
        }
    }
}
