/*
 * Adds a fade-in to the blur displayer. After the parent sets the blurred bitmap or a GIF, the
 * wrapped view runs a view AlphaAnimation from 0 to 1, but only when the load source matches an
 * enabled flag. The parent's three-argument display reaches this override through dynamic
 * dispatch, so both entry points animate.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class BlurFadeBitmapDisplayer extends BlurBitmapDisplayer {

    /**
     * Fade length in milliseconds; each flag below enables the fade for one LoadedFrom source.
     */
    private final int duration;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisc;
    private final boolean animateFromMemory;

    public BlurFadeBitmapDisplayer(int radius, int duration, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
        super(radius);
        this.duration = duration;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisc = animateFromDisc;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        // The content is set first so that the fade reveals the new image.
        super.display(bitmap, imageAware, loadedFrom, type, path);

        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) ||
                (animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE) ||
                (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            animate(imageAware.getWrappedView(), duration);
        }
    }

    public static void animate(View imageView, int durationMillis) {
        if (imageView != null) {
            // A view animation on the whole view with DecelerateInterpolator, so it starts fast
            // and slows down. It changes only how the view is drawn while it runs, not the view's
            // alpha property.
            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(fadeImage);
        }
    }
}
