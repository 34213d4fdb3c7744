/*
 * Fetches an image through the shared ImageLoader with no target view and reports it to a
 * listener, paired with a JsonPic whose original address is the URL.
 */
package com.sina.weibocamera.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.model.json.JsonPic;

/**
 * Loads a picture by its address and hands it on once, with the picture's model; the bitmap is
 * null when the load failed or was cancelled.
 */
public class PicLoader {

    /**
     * The bitmap may be null; the pic always carries the requested URL.
     */
    public interface OnPicLoadedListener {
        void onPicLoaded(JsonPic pic, Bitmap bitmap);
    }

    public static void load(Context context, final String url, final OnPicLoadedListener listener) {
        // The model is built before loading so every callback gets the same object.
        final JsonPic pic = new JsonPic();
        pic.setOriginal_pic(url);
        // Loads into memory only, since no view is given.
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onPicLoaded(pic, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancellation both give a null bitmap, so the listener can't tell
                // them apart.
                listener.onPicLoaded(pic, null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onPicLoaded(pic, null);
            }
        });
    }
}
