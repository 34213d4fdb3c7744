package com.weibo.image.core.cache;

import android.graphics.Bitmap;

/**
 * 	描述：cache接口
 */
public interface IBitmapCache {
	
	/**
	 * 获取缓存中的bitmap
	 */
	public Bitmap get(String key);
	
	/**
	 * 缓存bitmap
	 */
	public void put(String key, Bitmap bitmap);
	
	/**
	 * 清理内存cache
	 */
	public void clear();
	

}
