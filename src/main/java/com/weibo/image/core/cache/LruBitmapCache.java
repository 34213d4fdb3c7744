/*
 * Keeps decoded bitmaps in memory under string keys through an LruCache whose capacity is counted
 * in bytes, so the least recently used entries are evicted once the byte total passes the limit.
 * getInstance lazily creates one shared cache, while either constructor can also build separate
 * ones.
 */
package com.weibo.image.core.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * 	描述：LruCache实现的cache
 */
public class LruBitmapCache implements IBitmapCache {

	private LruCache<String, Bitmap> mLruCache;

	private static LruBitmapCache sCache = null;

	public static LruBitmapCache getInstance() {
		if (sCache == null) {
			sCache = new LruBitmapCache();
    	}
		return sCache;

	}

	/**
	 * 构造方法，根据强引用的cache的大小来决定是否满
	 */
	public LruBitmapCache() {
		// Limit is one eighth of the heap ceiling in bytes; for example, a 256 MB max heap gives a
		// 32 MB cache.
		int maxMemorySize = (int)(Runtime.getRuntime().maxMemory() / 8);
		
		mLruCache = new LruCache<String, Bitmap>(maxMemorySize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measures each entry in bytes so that it matches the byte-based limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

		};
	}
	
	public LruBitmapCache(int maxSize) {
		mLruCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

		};
	}

	@Override
	public Bitmap get(String key) {
		if (TextUtils.isEmpty(key))
			return null;
		return mLruCache.get(key);
	}

	@Override
	public void put(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || bitmap == null)
			return;
		mLruCache.put(key, bitmap);

	}

	@Override
	public void clear() {
		mLruCache.evictAll();
		System.gc();
	}
}
