/*
 * Shows the circular image through CircleBitmapDisplayer, then fades the wrapped view in from
 * fully transparent with a view AlphaAnimation. The fade runs only when the load source has its
 * flag enabled. Both display entry points animate, since the parent's three-argument form forwards
 * to this override.
 */
package com.garlavik.library.image.ext.core.display;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleFadeBitmapDisplayer extends CircleBitmapDisplayer {
    /**
     * Fade length in milliseconds.
     */
    private final int duration;
    /**
     * One flag per LoadedFrom source; a source whose flag is false gets no fade.
     */
    private final boolean animateFromNetwork;
    private final boolean animateFromDisc;
    private final boolean animateFromMemory;

    public CircleFadeBitmapDisplayer(int duration, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
        this.duration = duration;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisc = animateFromDisc;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        // The content is set before the fade so that the animation shows the new image.
        super.display(bitmap, imageAware, loadedFrom, type, path);

        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) ||
                (animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE) ||
                (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            animate(imageAware.getWrappedView(), duration);
        }
    }

    public static void animate(View imageView, int durationMillis) {
        if (imageView != null) {
            // Always animates from 0 to 1 on a decelerating curve. startAnimation affects drawing
            // only and leaves the view's alpha property unchanged.
            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(fadeImage);
        }
    }
}
