/*
 * Draws the loaded bitmap as a rounded rectangle darkened toward its edges. It does this by giving
 * RoundedDrawable's paint a shader that layers a radial gradient over the bitmap shader. The
 * displayer passes its inherited radius and margin to GradientRoundedDrawable. When type is 3 and
 * the path is non-empty, a GIF from the path is shown instead.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class GradientRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    /**
     * @param radiusDp 图片圆角的弧度
     */
    public GradientRoundedBitmapDisplayer(int radiusDp) {
        super(radiusDp);
    }

    /**
     * @param radiusDp 图片圆角的弧度
     * @param marginDp 偏差量
     */
    public GradientRoundedBitmapDisplayer(int radiusDp, int marginDp) {
        super(radiusDp, marginDp);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        if (type == 3 && !TextUtils.isEmpty(path)) {
            try {
                imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            } catch (IOException e) {
                // 如果转换失败，作为普通图片处理
                imageAware.setImageDrawable(new GradientRoundedDrawable(bitmap, radius, margin));
            }
        } else {
            imageAware.setImageDrawable(new GradientRoundedDrawable(bitmap, radius, margin));
        }
    }

    protected static class GradientRoundedDrawable extends RoundedDrawable {

        GradientRoundedDrawable(Bitmap bitmap, int radius, int margin) {
            super(bitmap, radius, margin);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // The parent must run first, because it fills rectF and sets the bitmap shader's
            // matrix, which the gradient and the composed shader rely on.
            super.onBoundsChange(bounds);

            // The centre's y is divided by 0.7 because the local matrix below scales y by 0.7,
            // which puts the centre back at rectF's centre and squashes the circle into an
            // ellipse. Colour stays transparent out to 70% of the radius, then rises to
            // 0x7F000000, black at about half opacity, at the rim. Example: rectF 0,0,100,100
            // gives a centre of (50, 71.4) before scaling and (50, 50) after, with radii 65 and
            // 45.5.
            RadialGradient gradient = new RadialGradient(rectF.centerX(), rectF.centerY() * 1 / 0.7f,
                    rectF.centerX() * 1.3f,
                    new int[]{0, 0, 0X7F000000},
                    new float[]{0f, 0.7f, 1f},
                    Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setScale(1f, 0.7f);
            gradient.setLocalMatrix(matrix);
            // SRC_OVER draws the gradient on top of the bitmap. The composite replaces the paint's
            // shader, so draw uses it, and it is rebuilt on each bounds change.
            paint.setShader(new ComposeShader(shader, gradient, PorterDuff.Mode.SRC_OVER));
        }
    }
}
