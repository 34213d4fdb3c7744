/*
 * Wraps Universal Image Loader's singleton in a small API. load(url) returns a Request whose
 * setters record size, caching, decoding and display choices; into(view) or fetch() turns them
 * into DisplayImageOptions and hands the work to ImageLoader. into initializes the loader from the
 * view's context first. fetch, loadImage, loadImageSync and the pause, resume and cache calls use
 * the singleton as it stands, so they expect init to have run. The MODE_ constants are bit flags,
 * combined with | and tested one by one in options.
 */
package com.garlavik.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garlavik.library.image.ext.core.display.BlurBitmapDisplayer;
import com.garlavik.library.image.ext.core.display.CircleBitmapDisplayer;
import com.garlavik.library.image.ext.core.display.RoundedBitmapDisplayer;
import com.garlavik.library.image.ext.core.display.TransitionBitmapDisplayer;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The app's image loading facade over Universal Image Loader: {@code load(url)} starts a request
 * that is shaped by its options and shown with {@code into(view)}.
 */
public class ImageLoader2 {

    /** Decode in RGB_565, half the memory of ARGB_8888. */
    public static final int MODE_RGB_565 = 2;
    /** Rounded corners of {@link Request#radius(int)}. */
    public static final int MODE_ROUNDED = 4;
    /** Cropped to a circle. */
    public static final int MODE_CIRCLE = 16;
    /** Blurred by {@link Request#radius(int)}. */
    public static final int MODE_BLUR = 64;

    /**
     * Duration handed to TransitionBitmapDisplayer when animate is on and no shape or blur flag
     * takes the displayer.
     */
    private static final int FADE_DURATION = 300;

    /**
     * Sets up the loader with the default configuration; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        // With synchronized and this check, repeat calls from any thread are harmless: only the
        // first call configures the singleton.
        if (!ImageLoader.getInstance().isInited()) {
            // Uses the application context, so the singleton does not keep the caller, for example
            // an activity, in memory.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static Request load(String url) {
        return new Request(url);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        // Options come from a fresh Request with its defaults: cached in memory and on disk,
        // ARGB_8888, placeholder ids 0, and no displayer, since options(null) has no context for
        // the fade.
        ImageLoader.getInstance().loadImage(url, new Request(url).options(null), listener);
    }

    public static Bitmap loadImageSync(String url, ImageSize size, DisplayImageOptions options) {
        // Blocks the calling thread until the bitmap is decoded, so it belongs off the main
        // thread.
        return ImageLoader.getInstance().loadImageSync(url, size, options);
    }

    public static void display(String url, ImageView view) {
        load(url).into(view);
    }

    public static void display(String url, ImageView view, int placeholder) {
        load(url).placeholder(placeholder).into(view);
    }

    public static void display(String url, ImageView view, int placeholder, int failImage) {
        load(url).placeholder(placeholder).failImage(failImage).into(view);
    }

    public static void resume() {
        // Lets loads held back by pause go on; every pause needs a matching resume, or images stop
        // appearing.
        ImageLoader.getInstance().resume();
    }

    public static void pause() {
        ImageLoader.getInstance().pause();
    }

    public static void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public static MemoryCache getMemoryCache() {
        return ImageLoader.getInstance().getMemoryCache();
    }

    /**
     * Mutable builder for one load. Setters return this for chaining, and nothing is read until
     * into, fetch or options builds the options, so the last value set wins. Defaults: cache on,
     * no animation, mode 0 (ARGB_8888 with no shape), and resource ids 0, which Universal Image
     * Loader treats as no image.
     */
    public static class Request {
        private final String url;
        private int placeholder;
        private int failImage;
        private boolean cache = true;
        private boolean animate;
        private int mode;
        private int radius;
        private ImageSize size;
        private ImageScaleType scaleType;
        private BitmapProcessor processor;
        private ImageLoadingListener listener;
        private ImageLoadingProgressListener progressListener;

        Request(String url) {
            this.url = url;
        }

        /** Shown while loading, for an empty url and when loading fails. */
        public Request placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Request failImage(int resId) {
            // When left at 0, options uses the placeholder for failures as well.
            failImage = resId;
            return this;
        }

        /** Keep the image in the memory and disk caches (the default). */
        public Request cache(boolean cache) {
            this.cache = cache;
            return this;
        }

        /** Fade the image in. */
        public Request animate(boolean animate) {
            this.animate = animate;
            return this;
        }

        /** One or more of the MODE_ flags. */
        public Request mode(int mode) {
            // Replaces any earlier flags, so combine them in one call: MODE_RGB_565 | MODE_ROUNDED
            // is 2 | 4 = 6.
            this.mode = mode;
            return this;
        }

        /** Corner radius for MODE_ROUNDED, blur radius for MODE_BLUR. */
        public Request radius(int radius) {
            // Read only when MODE_BLUR or MODE_ROUNDED picks the displayer in options.
            this.radius = radius;
            return this;
        }

        public Request size(ImageSize size) {
            // Passed straight to ImageLoader; left null, ImageLoader works out the target size
            // itself.
            this.size = size;
            return this;
        }

        /** Decode to at most this many pixels on each side. */
        public Request maxSize(int maxSize) {
            // A square bound: maxSize(800) becomes ImageSize(800, 800).
            return size(new ImageSize(maxSize, maxSize));
        }

        public Request scaleType(ImageScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /** Runs on the decoded bitmap before it is cached and shown. */
        public Request process(BitmapProcessor processor) {
            this.processor = processor;
            return this;
        }

        public Request listener(ImageLoadingListener listener) {
            this.listener = listener;
            return this;
        }

        public Request progressListener(ImageLoadingProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public void into(ImageView view) {
            // Initializes the loader lazily from the view's context, so a plain display call works
            // even if init was never called.
            init(view.getContext());
            // ImageViewAware ties the load to the view, so ImageLoader replaces an earlier pending
            // load for the same view with this one.
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options(view.getContext()), size, listener, progressListener);
        }

        /** Loads the image for the listener alone, with no view to show it in. */
        public void fetch() {
            // Passes no context, so animate(true) has no effect here, while the shape and blur
            // flags are still built into the options. This call does not run init.
            ImageLoader.getInstance().loadImage(url, size, options(null), listener, progressListener);
        }

        DisplayImageOptions options(Context context) {
            // An empty url shows the placeholder. A failed load shows failImage, or the
            // placeholder when failImage is 0, so placeholder(id) alone makes failures show that
            // same id.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(cache)
                    .cacheOnDisk(cache)
                    .bitmapConfig((mode & MODE_RGB_565) != 0 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888)
                    .showImageOnLoading(placeholder)
                    .showImageForEmptyUri(placeholder)
                    .showImageOnFail(failImage != 0 ? failImage : placeholder);
            if (scaleType != null) {
                builder.imageScaleType(scaleType);
            }
            if (processor != null) {
                builder.postProcessor(processor);
            }
            // Only one displayer can be set, so the flags rank blur over circle over rounded, and
            // the fade applies only when none of them is set. For example, MODE_BLUR | MODE_CIRCLE
            // (64 | 16 = 80) only blurs.
            if ((mode & MODE_BLUR) != 0) {
                builder.displayer(new BlurBitmapDisplayer(radius));
            } else if ((mode & MODE_CIRCLE) != 0) {
                builder.displayer(new CircleBitmapDisplayer());
            } else if ((mode & MODE_ROUNDED) != 0) {
                builder.displayer(new RoundedBitmapDisplayer(radius));
            } else if (animate && context != null) {
                builder.displayer(new TransitionBitmapDisplayer(context, FADE_DURATION, true, true, false));
            }
            return builder.build();
        }
    }
}
