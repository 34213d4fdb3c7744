/*
 * Process-wide singleton that applies native dehaze and enhance operations to one source bitmap
 * and caches the dehazed, enhanced and combined results. The native libraries load once in a
 * static block; if that fails, sLoaded stays false and every request returns null. setBitmap, or
 * withBitmap, replaces the source and drops the cached results. getProcessedBitmap computes
 * outside the lock and caches a result only if the source has not changed in the meantime.
 * processAsync runs the same work on a new thread and hands the result to a callback.
 */
package com.sina.weibocamera.camerakit.process;

import android.graphics.Bitmap;

public class STImageProcess {
    private static STImageProcess sInstance = new STImageProcess();
    private static boolean sLoaded = false; // 标志cvimage库是否已加载
    static {
        // Both Exception and Error are caught, so a library that fails to load leaves sLoaded
        // false instead of failing class initialization; if the first load fails, the second is
        // not attempted.
        try {
            System.loadLibrary("cvimage_api");
            System.loadLibrary("st_image");
            sLoaded = true;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The three results belong to sourceBitmap; setBitmap clears them whenever the source changes.
     */
    private Bitmap sourceBitmap, dehazedBitmap, enhancedBitmap, dehazedEnhancedBitmap;

    private STImageProcess() {
    }

    public static STImageProcess getInstance() {
        return sInstance;
    }

    /**
     * Works on the shared instance, so the new bitmap replaces the source for every caller.
     */
    public static STImageProcess withBitmap(Bitmap sourceBitmap) {
        sInstance.setBitmap(sourceBitmap);
        return sInstance;
    }

    public synchronized void setBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        dehazedBitmap = null;
        enhancedBitmap = null;
        dehazedEnhancedBitmap = null;
    }

    /**
     * The source is read under the lock, but native work runs outside it, so a long computation
     * does not block setBitmap.
     */
    public Bitmap getProcessedBitmap(boolean isDehaze, boolean isEnhance) {
        Bitmap bitmap = null;
        final Bitmap source;
        synchronized (this) {
            source = sourceBitmap;
        }
        if (sLoaded && source != null) {
            try {
                if (isDehaze && isEnhance) {// 都启用
                    bitmap = dehazedEnhancedBitmap;
                    if (bitmap == null) {
                        // The combined result is computed fresh from the source, dehazed first and
                        // then enhanced, rather than reusing a cached dehazedBitmap.
                        bitmap = getEnhanceImage(getDehazeImage(source));
                        synchronized (this) {
                            // Caches only if the source is still the same object; if setBitmap ran
                            // meanwhile, this caller still gets its result, but it is not stored
                            // for the new source.
                            if (source == sourceBitmap) {
                                dehazedEnhancedBitmap = bitmap;
                            }
                        }
                    }
                } else if (isDehaze) {
                    bitmap = dehazedBitmap;
                    if (bitmap == null) {
                        bitmap = getDehazeImage(source);
                        synchronized (this) {
                            if (source == sourceBitmap) {
                                dehazedBitmap = bitmap;
                            }
                        }
                    }
                } else if (isEnhance) {
                    bitmap = enhancedBitmap;
                    if (bitmap == null) {
                        bitmap = getEnhanceImage(source);
                        synchronized (this) {
                            if (source == sourceBitmap) {
                                enhancedBitmap = bitmap;
                            }
                        }
                    }
                } else {// 都不启用
                    // With neither flag set, the source bitmap itself is returned.
                    bitmap = source;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Each call starts its own thread; the callback runs on that thread, not the caller's, and
     * receives null when processing fails or nothing was loaded.
     */
    public void processAsync(final boolean isDehaze, final boolean isEnhance, final ProcessedBitmapCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Bitmap processedBitmap = getProcessedBitmap(isDehaze, isEnhance);
                if (callback != null) {
                    callback.onProcessed(processedBitmap);
                }
            }
        };
        thread.start();
    }

    public interface ProcessedBitmapCallback {
        void onProcessed(Bitmap bitmap);
    }

    /**
     * @brief 去雾
     */
    public static native Bitmap getDehazeImage(Bitmap bitmap);

    /**
     * @brief 图像增强
     */
    public static native Bitmap getEnhanceImage(Bitmap bitmap);
}
