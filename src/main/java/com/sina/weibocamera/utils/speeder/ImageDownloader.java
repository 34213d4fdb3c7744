/*
 * Shows images in ImageViews through Universal Image Loader, with placeholders for loading, empty
 * URI and failure, memory and disk caching, exact scaling and RGB_565 bitmaps. A process-wide
 * instance is built lazily; the two-argument download reuses options built once per instance,
 * while the four-argument one builds options per call with the caller's resources.
 */
package com.sina.weibocamera.utils.speeder;

import com.sina.weibocamera.common.base.BaseApplication;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibocamera.R;

public class ImageDownloader {
    
    static final int ERROR_IMAGE_RES = R.drawable.color_image_error_res;
    static final int DEFAULT_IMAGE_RES = R.drawable.color_image_default_res;
    
	private final DisplayImageOptions mOption;
	
	private Context mContext;
	
	private static ImageDownloader mInstance;
	
	private static final String TAG = ImageDownloader.class.getSimpleName();
	
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, so a 1000×1000 image takes about 2 MB in
	 * memory rather than 4 MB.
	 */
	public ImageDownloader(Context context) {
		mContext = context;
		mOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(ImageDownloader.DEFAULT_IMAGE_RES)
				.showImageForEmptyUri(ImageDownloader.ERROR_IMAGE_RES)
				.showImageOnFail(ImageDownloader.ERROR_IMAGE_RES)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();				
	}
	
	/**
	 * The first call builds the instance from BaseApplication.instance, which must already be
	 * set.
	 */
	public static ImageDownloader getInstance() {		
		// The second null check inside the lock stops two threads that both saw null from each
		// building an instance.
		if (mInstance == null) {
			synchronized (ImageDownloader.class) {
				if (mInstance == null) {
					mInstance = new ImageDownloader(BaseApplication.instance);
				}
			}
		}
		
		return mInstance;
	}

	public void download(final ImageView img, final String url) {
		ImageLoader.getInstance().displayImage(url, img, mOption);
	}
	
	/**
	 * Same settings as the default options, except errorRes serves as both the empty-URI and the
	 * failure image.
	 */
	public void download (final ImageView img, final String url, int defaultRes, int errorRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultRes)
			.showImageForEmptyUri(errorRes)
			.showImageOnFail(errorRes)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		ImageLoader.getInstance().displayImage(url, img, options);
	}
}
