/*
 * Process-wide singleton that adapts the image loader's shared memory cache to the IBitmapCache
 * interface, so bitmaps stored through this class and through the image loader live in one store.
 */
package com.sina.weibocamera.camerakit.process;

import android.graphics.Bitmap;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.weibo.image.core.cache.IBitmapCache;

/**
 * Bitmap内存封装
 */
public class BitmapMemoryCache implements IBitmapCache {
    private static BitmapMemoryCache sInstance = new BitmapMemoryCache();
    /**
     * Taken once, when the singleton is built at class initialization.
     */
    private MemoryCache memoryCache = ImageLoader2.getMemoryCache();

    public static BitmapMemoryCache getInstance() {
        return sInstance;
    }

    @Override
    public Bitmap get(String key) {
        return memoryCache.get(key);
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        // Null keys or bitmaps are skipped, and any exception from the underlying cache is printed
        // rather than thrown, so a failed put just leaves that bitmap uncached.
        if (key != null && bitmap != null) {
            try {
                memoryCache.put(key, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clear() {
        memoryCache.clear();
        // After emptying the cache, asks the runtime for a garbage collection so the released
        // bitmaps can be reclaimed sooner.
        System.gc();
    }
}
