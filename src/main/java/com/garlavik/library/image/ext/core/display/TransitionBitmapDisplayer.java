/*
 * Replaces the target's current image with a newly loaded bitmap, cross-fading from the old
 * drawable when there is one and the load source has its flag enabled. The old drawable is read
 * from the ImageView, or from the background of any other view. If there is no old drawable, the
 * new image is set and the view fades in from transparent instead. A successfully decoded GIF is
 * never cross-faded, and sources without an enabled flag are set with no animation.
 */
package com.garlavik.library.image.ext.core.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.IOException;

public class TransitionBitmapDisplayer implements BitmapDisplayer {

    private final int duration;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisc;
    private final boolean animateFromMemory;
    /**
     * Used only for its Resources when the bitmap is wrapped in a BitmapDrawable for the
     * cross-fade.
     */
    private Context context;

    public TransitionBitmapDisplayer(Context context, int duration, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
        this.duration = duration;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisc = animateFromDisc;
        this.animateFromMemory = animateFromMemory;
        this.context = context;
    }

    /**
     * Universal Image Loader calls this form; it hands on to the typed one with no GIF path.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        display(bitmap, imageAware, loadedFrom, 0, null);
    }

    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom, int type, String path) {
        Drawable drawable;
        // The old drawable has to be read before anything new is set, because it becomes the first
        // layer of the cross-fade.
        if (imageAware.getWrappedView() instanceof ImageView) {
            drawable = ((ImageView) imageAware.getWrappedView()).getDrawable();
        } else {
            drawable = imageAware.getWrappedView().getBackground();
        }
        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) ||
                (animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE) ||
                (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            // With no old drawable there is nothing to fade from, so the whole view fades in from
            // 0 instead.
            if (drawable == null) {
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
                fadeIn(imageAware.getWrappedView(), duration);
            } else {
                if (type == 3 && !TextUtils.isEmpty(path)) {
                    try {
                        imageAware.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
                    } catch (IOException e) {
                        // 如果转换失败，作为普通图片处理
                        final Drawable[] arrayDrawable = new Drawable[]{drawable, new BitmapDrawable(context.getResources(), bitmap)};
                        // If GIF decoding fails, the plain bitmap becomes layer 1 and takes part
                        // in the cross-fade.
                        crossFade(imageAware, arrayDrawable, duration);
                    }
                } else {
                    // Order matters: TransitionDrawable shows layer 0, the old image, first and
                    // fades layer 1, the new bitmap, in over it.
                    final Drawable[] arrayDrawable = new Drawable[]{drawable, new BitmapDrawable(context.getResources(), bitmap)};
                    crossFade(imageAware, arrayDrawable, duration);
                }
            }
        } else {
            // Sources whose flag is off just get the new content, with no animation.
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
        }
    }

    /**
     * A view animation from transparent to opaque with deceleration; it does not change the view's
     * alpha property.
     */
    public void fadeIn(View view, int duration) {
        if (view != null) {
            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            fadeImage.setDuration(duration);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeImage);
        }
    }

    public void crossFade(ImageAware imageAware, Drawable[] arrayDrawable, int duration) {
        // The array is used as the layer list; startTransition then fades from the first layer to
        // the second over duration milliseconds.
        TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
        // Each layer's id equals its index, so 0 and 1 for the two-layer arrays built in display.
        for (int i = 0; i < arrayDrawable.length; i++) {
            // 设置每一层的ID
            transitionDrawable.setId(i, i);
        }
        transitionDrawable.startTransition(duration);
        // Setting the drawable after startTransition still runs the full fade, because
        // TransitionDrawable takes its start time on its first draw.
        imageAware.setImageDrawable(transitionDrawable);
    }
}
