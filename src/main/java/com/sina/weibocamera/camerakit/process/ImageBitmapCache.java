/*
 * Adapts the image loader's memory cache to the image core's IBitmapCache interface, forwarding
 * clear, get and put.
 */
package com.sina.weibocamera.camerakit.process;

import android.graphics.Bitmap;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.weibo.image.core.cache.IBitmapCache;

/**
 * Wraps the MemoryCache from ImageLoader2.getMemoryCache(); getInstance shares one instance,
 * though the constructor stays public.
 */
public class ImageBitmapCache implements IBitmapCache {

    /**
     * Created eagerly when the class loads, so ImageLoader2.getMemoryCache() is read at that
     * moment.
     */
    private static ImageBitmapCache sBitmapCache = new ImageBitmapCache();
    private MemoryCache mMemoryCache;

    public ImageBitmapCache() {
        mMemoryCache = ImageLoader2.getMemoryCache();
    }

    public static ImageBitmapCache getInstance() {
        return sBitmapCache;
    }

    @Override
    public void clear() {
        mMemoryCache.clear();
    }

    @Override
    public Bitmap get(String url) {
        return mMemoryCache.get(url);
    }

    @Override
    public void put(String url, Bitmap bitmap) {
        // A null key or bitmap is dropped without a call to the memory cache.
        if (url == null || bitmap == null)
            return;
        mMemoryCache.put(url, bitmap);
    }

}
