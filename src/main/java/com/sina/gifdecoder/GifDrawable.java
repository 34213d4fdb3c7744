/*
 * Shows an animated GIF by decoding each frame into one ARGB bitmap that draw() paints scaled to
 * the bounds. The constructor loads the file, sizes the bitmap from the width and height the
 * decoder reports, and starts the first decode on a single worker thread. Each decode records when
 * the next frame is due and posts a message whose handler invalidates the drawable. The next
 * draw() then schedules the following decode, so frames advance only while the drawable keeps
 * being drawn. release() stops this loop and frees the decoder and bitmap.
 */
package com.sina.gifdecoder;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GifDrawable extends Drawable {
    /**
     * Tasks submitted after the executor is shut down are dropped silently instead of throwing
     * RejectedExecutionException.
     */
    private static final ThreadPoolExecutor.DiscardPolicy discardPolicy = new ThreadPoolExecutor.DiscardPolicy();
    /**
     * One worker thread, so two frame decodes never run at the same time.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, discardPolicy);
    /**
     * Volatile because release() clears it on the caller's thread while the worker and the handler
     * read it.
     */
    private volatile boolean running = true;
    private final Rect dstRect = new Rect();
    private final Rect srcRect;
    /**
     * Filled by loadFile with the width in [0] and the height in [1]; the intrinsic and minimum
     * sizes are read from here.
     */
    private int[] size = new int[]{0, 0};
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * The worker writes each new frame into this same object, and draw() reads it.
     */
    private final Bitmap bitmap;
    private final ConcurrentLinkedQueue<FrameCallback> callbacks = new ConcurrentLinkedQueue<>();
    /**
     * -1 means no decode is waiting to be scheduled; the decode task sets a due time and draw()
     * consumes it and resets it to -1.
     */
    private long nextFrameTime = -1;
    /**
     * One shared instance, so executor.remove() in draw() can find and cancel an already queued
     * decode.
     */
    private final Runnable decodeTask = new DecodeFrameTask(this);
    private Handler handler = null;
    private final GifDecoder decoder = new GifDecoder();
    private final Runnable notifyTask = new NotifyCallbacksTask(this);
    private PorterDuffColorFilter tintFilter;
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode;

    class DecodeFrameTask implements Runnable {
        final GifDrawable drawable;

        DecodeFrameTask(GifDrawable gifDrawable) {
            this.drawable = gifDrawable;
        }

        @Override
        public void run() {
            // Holds the same lock that release() takes, so the decoder and bitmap cannot be
            // recycled in the middle of a frame update.
            synchronized (this.drawable.decoder) {
            // Checked again inside the lock, because release() may have run while this task
            // waited.
            if (this.drawable.running) {
                long frameResult = this.drawable.decoder.updateFrame(this.drawable.bitmap);
                // the decoder result carries the delay until the next frame; 0 falls back to 100 ms
                int delay = (int) frameResult;
                if (delay == 0) {
                    delay = 100;
                }
                // For example, a result of 41 gives a delay of 41 ms and a due time of now + 41.
                // Because 41 is odd, the callbacks are also notified.
                this.drawable.nextFrameTime = ((long) delay) + SystemClock.uptimeMillis();
                // an odd result asks for the registered callbacks to be notified
                if (((int) (1 & frameResult)) == 1 && !this.drawable.callbacks.isEmpty()) {
                    // scheduleSelf goes through the Drawable's callback, so nothing runs if no
                    // view is attached as the callback.
                    this.drawable.scheduleSelf(this.drawable.notifyTask, 0);
                }
                if (this.drawable.handler != null) {
                    // Invalidation has to happen on the handler's looper thread; the draw it
                    // triggers schedules the next decode.
                    this.drawable.handler.sendEmptyMessageDelayed(0, 0);
                }
            }
            }
        }
    }

    class NotifyCallbacksTask implements Runnable {
        final GifDrawable drawable;

        NotifyCallbacksTask(GifDrawable gifDrawable) {
            this.drawable = gifDrawable;
        }

        @Override
        public void run() {
            Iterator it = this.drawable.callbacks.iterator();
            while (it.hasNext()) {
                ((FrameCallback) it.next()).onFrame();
            }
        }
    }

    class InvalidateHandler extends Handler {
        final GifDrawable drawable;

        InvalidateHandler(GifDrawable gifDrawable) {
            this.drawable = gifDrawable;
        }

        @Override
        public void handleMessage(Message message) {
            // Ignores invalidations that are still queued when release() runs.
            if (this.drawable.running) {
                this.drawable.invalidateSelf();
            }
        }
    }

    /**
     * Must run on a thread that has a Looper, because the InvalidateHandler is built with
     * Handler's default constructor. A failed load throws GifException before any bitmap is
     * created.
     */
    public GifDrawable(String path) throws GifException {
        this.decoder.loadFile(path, this.size);
        // createBitmap throws IllegalArgumentException if the load left either dimension at 0.
        this.bitmap = Bitmap.createBitmap(this.size[0], this.size[1], Bitmap.Config.ARGB_8888);
        this.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.handler = new InvalidateHandler(this);
        // Only the first decode is started here; every later decode is scheduled from draw().
        this.executor.execute(this.decodeTask);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void release() {
        // Decoding is stopped first, so no new task starts once the lock below is taken.
        stopDecoding();
        // Waits for any decode in progress to finish before freeing native and bitmap memory.
        synchronized (this.decoder) {
            this.decoder.recycle();
            this.bitmap.recycle();
        }
    }

    private void stopDecoding() {
        this.running = false;
        if (this.handler != null) {
            this.handler.removeCallbacks(null);
        }
        // shutdownNow interrupts a running task and drops the queued ones. A later schedule() from
        // draw() is discarded by the policy.
        this.executor.shutdownNow();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.size[1];
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size[0];
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return -2;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        this.dstRect.set(getBounds());
    }

    @Override
    @SuppressLint({"Override"})
    public void draw(Canvas canvas) {
        boolean tintApplied = false;
        // The tint is used only when no explicit color filter is set. It is cleared again after
        // drawing, so getColorFilter() still returns null.
        if (this.tintFilter != null && this.paint.getColorFilter() == null) {
            this.paint.setColorFilter(this.tintFilter);
            tintApplied = true;
        }
        // If a shader is set or the bitmap has been recycled, a rect is filled with the paint
        // instead.
        if (this.paint.getShader() == null && this.bitmap != null && !this.bitmap.isRecycled()) {
            canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
        } else {
            canvas.drawRect(this.dstRect, this.paint);
        }
        if (tintApplied) {
            this.paint.setColorFilter(null);
        }
        if (this.running && this.nextFrameTime != -1) {
            long delay = this.nextFrameTime - SystemClock.uptimeMillis();
            // For example, a due time of 1000 seen at 1030 gives -30, which is clamped to 0 so the
            // next frame decodes at once.
            if (delay < 0) {
                delay = 0;
            }
            // Reset before scheduling, so further draws before the decode runs do not schedule it
            // again.
            this.nextFrameTime = -1;
            // Removing any pending copy keeps at most one decode queued.
            this.executor.remove(this.decodeTask);
            this.executor.schedule(this.decodeTask, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void setFilterBitmap(boolean enabled) {
        this.paint.setFilterBitmap(enabled);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean enabled) {
        this.paint.setDither(enabled);
        invalidateSelf();
    }

    @Override
    public int getMinimumHeight() {
        return this.size[1];
    }

    @Override
    public int getMinimumWidth() {
        return this.size[0];
    }

    @Override
    @SuppressLint({"Override"})
    public ColorFilter getColorFilter() {
        return this.paint.getColorFilter();
    }

    private PorterDuffColorFilter createTintFilter(ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (colorStateList == null || mode == null) {
            return null;
        }
        // Picks the color for the current drawable state, with 0 as the default.
        return new PorterDuffColorFilter(colorStateList.getColorForState(getState(), 0), mode);
    }

    @Override
    @SuppressLint({"Override"})
    public void setTintList(ColorStateList colorStateList) {
        this.tintList = colorStateList;
        this.tintFilter = createTintFilter(this.tintList, this.tintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        this.tintMode = mode;
        this.tintFilter = createTintFilter(this.tintList, this.tintMode);
        invalidateSelf();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (this.tintList == null || this.tintMode == null) {
            return false;
        }
        // Rebuilds the filter for the new state; returning true reports that the appearance
        // changed.
        this.tintFilter = createTintFilter(this.tintList, this.tintMode);
        return true;
    }

    @Override
    public boolean isStateful() {
        return super.isStateful() || (this.tintList != null && this.tintList.isStateful());
    }

    public void setFrameListener(GifDecoder.FrameListener frameListener) {
        if (this.decoder != null) {
            this.decoder.setListener(frameListener);
        }
    }
}
