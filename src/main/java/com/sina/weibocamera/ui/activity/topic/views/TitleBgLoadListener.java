/*
 * Image-loader callback that puts a finished bitmap straight into TopicHeadView's titleBgImage. A
 * null bitmap leaves the current background in place, and failures or cancels fall to the base
 * class's empty handlers.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Puts the loaded background picture into TopicHeadView's title background.
 */
class TitleBgLoadListener extends SimpleImageLoadingListener {

    private final TopicHeadView mView;

    TitleBgLoadListener(TopicHeadView view) {
        mView = view;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            mView.titleBgImage.setImageBitmap(loadedImage);
        }
    }
}
