/*
 * Shows the rounded image through RoundedBitmapDisplayer, then animates the wrapped view's alpha
 * property from fromAlpha to toAlpha with a decelerating ObjectAnimator. The animation runs only
 * when the load source has its flag enabled. The parent's three-argument display forwards to this
 * override, so calls from Universal Image Loader animate too.
 */
package com.garlavik.library.image.ext.core.display;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class RoundedFadeBitmapDisplayer extends RoundedBitmapDisplayer {

    /**
     * Animation length in milliseconds; each flag below enables the animation for one LoadedFrom
     * source.
     */
    private final int duration;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisc;
    private final boolean animateFromMemory;
    /**
     * Values for View.alpha, which ranges from 0 to 1. ObjectAnimator sets the property itself, so
     * the view stays at toAlpha after the animation ends.
     */
    private final float fromAlpha;
    private final float toAlpha;

    /**
     * @param radiusDp        图片圆角的弧度
     * @param marginDp        偏差量
     * @param duration        持续时间
     * @param animateFromNetwork 网络加载时是否动画
     * @param animateFromDisc    磁盘加载时是否动画
     * @param animateFromMemory  内存加载时是否动画
     * @param fromAlpha       开始透明度
     * @param toAlpha         结束透明度
     */
    public RoundedFadeBitmapDisplayer(int radiusDp, int marginDp, int duration,
                                      boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory,
                                      float fromAlpha, float toAlpha) {
        super(radiusDp, marginDp);
        this.duration = duration;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisc = animateFromDisc;
        this.animateFromMemory = animateFromMemory;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        // The content is set before animating so the fade applies to the new image.
        super.display(bitmap, imageAware, loadedFrom, type, path);

        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) ||
                (animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE) ||
                (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            animate(imageAware.getWrappedView(), duration, fromAlpha, toAlpha);
        }
    }

    public static void animate(View view, int durationMillis, float fromAlpha, float toAlpha) {
        if (view != null) {
            // Unlike AlphaAnimation, this changes the view's alpha property, so a toAlpha below 1
            // leaves the whole view partly transparent.
            ObjectAnimator fadeImage = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            fadeImage.start();
        }
    }
}
