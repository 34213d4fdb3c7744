/*
 * Shows a JsonPic's middle-size image in a PhotoView from detail_pic_item, using photoView,
 * progressBar, context and displayOptions from DetailPicItemView. bindPic sizes the view to full
 * width, picks a scale type from the pic's ratio and starts the load with a PiePicLoadListener. On
 * a loaded bitmap, onBitmapLoaded caches it under the middle URL, displays a copy capped at 10:3
 * height and hands that copy to the BitmapLoadListener. It then runs a PiePicDelayTask 200ms
 * later.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.ui.photoview.PhotoView;
import com.sina.weibocamera.utils.LogUtils;

public class ShareWechatPiePicView extends DetailPicItemView {

    public ShareWechatPiePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ShareWechatPiePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.detail_pic_item, this);
        photoView = (PhotoView) findViewById(R.id.photo_item);
        progressBar = (ProgressBar) findViewById(R.id.photo_progress_bar);
        // The progress bar is hidden from the start and nothing here shows it again.
        progressBar.setVisibility(View.GONE);
    }

    BitmapLoadListener loadingStateListener;

    private void applyBitmap(JsonPic jsonPic, PhotoView view, Bitmap loadedImage) {
        if (loadedImage != null) {
            String url = jsonPic.getBmiddle_pic();
            // The cache keeps the uncropped bitmap; only the displayed copy is capped.
            ImageLoader.getInstance().getMemoryCache().put(url, loadedImage);

            LogUtils.d("bmp.getHeight():" + loadedImage.getHeight() + "bmp.getWidth()" + loadedImage.getWidth());

            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            // limit the height to 10:3 of the width
            if (height > width * 10 / 3) {
                LogUtils.d("bmp.getWidth()*10/3:" + loadedImage.getWidth() * 10 / 3);
                height = loadedImage.getWidth() * 10 / 3;
            }
            // Example: a 400×2000 bitmap is capped at 400*10/3 = 1333, so its top 400×1333 is
            // shown, while a 400×800 one is copied whole. The listener gets this copy, not the
            // original.
            Bitmap newBmp = Bitmap.createBitmap(loadedImage, 0, 0, width, height);
            Drawable drawable = new BitmapDrawable(newBmp);
            view.setImageDrawable(drawable);
            if (loadingStateListener != null) {
                loadingStateListener.onLoaded(newBmp);
            }

        }
    }

    void onBitmapLoaded(Bitmap loadedImage, JsonPic jsonPic) {
        if (loadedImage != null) {
            applyBitmap(jsonPic, photoView, loadedImage);
        }

        // Posted even when loading gave no bitmap; new Handler() uses the calling thread's Looper.
        new Handler().postDelayed(new PiePicDelayTask(this, jsonPic), 200);
    }

    @Override
    public void bindPic(JsonPic jsonPic) {
        if (jsonPic == null || TextUtils.isEmpty(jsonPic.getBmiddle_pic())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // Each bind replaces the layout params with full width, wrap-content height and no
            // margins, overriding any set in XML.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            setLayoutParams(layoutParams);

            jsonPic.initRatio();
            // 3.3333333 is the same 10/3 figure as the height cap in applyBitmap: at or above it
            // the image is anchored at the top with FIT_START, and below it the image is centred.
            if (jsonPic.ratio >= 3.3333333F) {
                photoView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

                LogUtils.d("pppppp" + jsonPic.getBmiddle_pic());
                PiePicLoadListener listener = new PiePicLoadListener(this,
                        jsonPic);
                ImageLoader.getInstance().displayImage(jsonPic.getBmiddle_pic(),
                        photoView,
                        displayOptions, listener, null);

        }
    }

    public void setLoadingStateListener(BitmapLoadListener loadingStateListener) {
        this.loadingStateListener = loadingStateListener;
    }

}
