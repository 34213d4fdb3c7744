/*
 * Puts a loaded bitmap, or an animated GIF decoded from a file path, into the target view. It then
 * fades the view's alpha property between two configured values with an ObjectAnimator. The
 * three-argument display from Universal Image Loader forwards to the five-argument form with type
 * 0, so that route never takes the GIF branch. The fade runs only when the load source matches one
 * of the three enabled flags.
 */
package com.garlavik.library.image.ext.core.display;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class AlphaAnimatorBitmapDisplayer implements BitmapDisplayer {

    /**
     * Animation length in milliseconds, passed to ObjectAnimator.setDuration.
     */
    private final int duration;
    /**
     * Each of these three flags enables the fade for one LoadedFrom source; with all three false
     * the image is set with no animation.
     */
    private final boolean animateFromNetwork;
    private final boolean animateFromDisc;
    private final boolean animateFromMemory;
    private final float fromAlpha;
    private final float toAlpha;

    public AlphaAnimatorBitmapDisplayer(int duration, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory, float fromAlpha, float toAlpha) {
        this.duration = duration;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisc = animateFromDisc;
        this.animateFromMemory = animateFromMemory;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    /**
     * Universal Image Loader calls this form; it hands on to the typed one with no GIF path.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        display(bitmap, imageAware, loadedFrom, 0, null);
    }

    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        // The GIF branch needs both type 3 and a non-empty path; any other case, including a null
        // path, sets the plain bitmap.
        if (type == 3 && !TextUtils.isEmpty(path)) {
            try {
                imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            } catch (IOException e) {
                // 如果转换失败，作为普通图片处理
                imageAware.setImageBitmap(bitmap);
            }
        } else {
            imageAware.setImageBitmap(bitmap);
        }

        // The image is set before the animation starts, so the fade is seen on the new content.
        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) ||
                (animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE) ||
                (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            animate(imageAware.getWrappedView(), duration, fromAlpha, toAlpha);
        }
    }

    public static void animate(View view, int durationMillis, float fromAlpha, float toAlpha) {
        if (view != null) {
            // Animates the View's own alpha property from fromAlpha to toAlpha, and the view keeps
            // toAlpha afterwards; AccelerateInterpolator makes the change start slow and speed up.
            // A null view gets no animation.
            ObjectAnimator fadeImage = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new AccelerateInterpolator());
            fadeImage.start();
        }
    }
}
