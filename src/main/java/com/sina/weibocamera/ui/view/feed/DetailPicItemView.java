/*
 * Shows one picture of a detail page in a zoomable PhotoView with a progress bar, loading it in up
 * to two steps. update hides the view when there is no pic or no originalPic, picks FIT_START or
 * FIT_CENTER by comparing the pic's height-to-width ratio with the window's, then calls loadImage.
 * loadImage uses mCurrentOriginalImageType to decide whether originalPic is fetched at once or
 * after a bmiddlePic or smallPic preview. Once the original arrives, tags are laid over the view
 * after a short delay. The child views exist only after initView, which only the four-argument
 * constructor with lazyInit true calls, so update and setOnClickListener need that constructor.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.utils.Constants;
import com.sina.weibocamera.common.utils.ScreenUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.WeakHandler;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.ui.photoview.PhotoView;
import com.sina.weibocamera.ui.photoview.PhotoViewAttacher;
import com.sina.weibocamera.ui.view.TagViewLayout;

public class DetailPicItemView extends FrameLayout {
    private Context mContext;
    private ProgressBar mProgressBar;
    private PhotoView mPhotoView;
    /**
     * Compared with IMAGE_TYPE entries 3, 2 and 1 in loadImage; a value matching none of them
     * makes loadImage load nothing.
     */
    private String mCurrentOriginalImageType = "";

    public DetailPicItemView(Context context) {
        super(context);
    }

    public DetailPicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailPicItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is the only constructor that can inflate the layout. With lazyInit false, or through
     * the other constructors, mPhotoView and mProgressBar stay null; resetMatrix checks for that,
     * but update and setOnClickListener use mPhotoView directly.
     */
    public DetailPicItemView(Context context, boolean lazyInit, String currentOriginalImageType) {
        super(context);
        mCurrentOriginalImageType = currentOriginalImageType;
        if (lazyInit) {
            initView(context);
        }
    }

    private void initView(Context context) {
        mContext = context;
        // Inflates into this frame itself, so photo_item and photo_progress_bar are children and
        // can be found right after.
        LayoutInflater.from(mContext).inflate(R.layout.vw_image_datil, this);
        mPhotoView = (PhotoView) findViewById(R.id.photo_item);
        mProgressBar = (ProgressBar) findViewById(R.id.photo_progress_bar);
    }

    private void loadImage(Pic pic) {
        if (Constants.IMAGE_TYPE[3].equals(mCurrentOriginalImageType)) {
            loadOriginalImage(pic, pic.originalPic);
        } else if (Constants.IMAGE_TYPE[2].equals(mCurrentOriginalImageType)) {
            loadMiddleImage(pic, pic.bmiddlePic);
        } else if (Constants.IMAGE_TYPE[1].equals(mCurrentOriginalImageType)) {
            loadMiddleImage(pic, pic.smallPic);
        }
    }

    /**
     * The preview goes into the same PhotoView that the original later replaces, so a
     * lower-resolution image shows while originalPic downloads; the progress bar is driven only by
     * loadOriginalImage's listeners.
     */
    private void loadMiddleImage(Pic pic, String loadedImageUrl) {
        ImageLoader2.load(loadedImageUrl)
                .listener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The original is requested only from this callback, after the preview
                        // finishes, so the two loads into mPhotoView do not overlap.
                        loadOriginalImage(pic, pic.originalPic);

                    }

                    // If the preview fails, originalPic is still requested.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Hidden here; onLoadingStarted in loadOriginalImage shows it again for
                        // the follow-up request.
                        mProgressBar.setVisibility(View.GONE);
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                        loadOriginalImage(pic, pic.originalPic);
                    }
                })
                .into(mPhotoView);
    }

    /**
     * pic is captured for the delayed tag layout, and finalImageUrl is reused by the out-of-memory
     * retry.
     */
    private void loadOriginalImage(Pic pic, final String finalImageUrl) {
        ImageLoader2.load(finalImageUrl)
                .listener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mProgressBar.setVisibility(View.GONE);
                        // CENTER_INSIDE shows whatever the view holds after a failure without
                        // upscaling or cropping it.
                        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Only OUT_OF_MEMORY gets a retry; other failure types end with the
                        // progress bar hidden and no further request.
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                // The retry bypasses ImageLoader2 and decodes with IN_SAMPLE_INT
                                // subsampling and RGB_565, which uses 2 bytes per pixel instead of
                                // ARGB_8888's 4. No listener is attached, so tags are not laid out
                                // on this path.
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                        .considerExifParams(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();
                                ImageLoader.getInstance().displayImage(finalImageUrl, mPhotoView, options);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Unless update chose FIT_START, the scale type is set to FIT_CENTER once
                        // the original has loaded.
                        if (mPhotoView.getScaleType() != ImageView.ScaleType.FIT_START) {
                            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        // Tags are built 200 ms after the bitmap is set, through a TagViewLayout
                        // made from mContext, this view and the pic passed to update.
                        new WeakHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TagViewLayout tagViewLayout = new TagViewLayout(mContext, DetailPicItemView.this, pic);
                                tagViewLayout.setPicTags();
                            }
                        }, 200);
                        mProgressBar.setVisibility(View.GONE);
                    }
                })
                .progressListener(new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Skips unknown totals (0 or less), which avoids dividing by zero, and
                        // skips the last chunk, since onLoadingComplete hides the bar. For
                        // example, 512 of 2048 sets 25.
                        if (current < total && total > 0) {
                            mProgressBar.setProgress(current * 100 / total);
                        }
                    }
                })
                .into(mPhotoView);
    }

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    /**
     * The null check lets callers reset zoom on items that were built without inflating their
     * views.
     */
    public void resetMatrix() {
        if (null != mPhotoView) {
            mPhotoView.resetMatrix();
        }
    }

    /**
     * Replaces the frame's own click handling because super is not called. The listener is fired
     * by PhotoView's tap callback and receives the PhotoView, not this layout, as its view.
     */
    @Override
    public void setOnClickListener(final OnClickListener
                                           listener) {
        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onClick(view);
            }
        });
    }

    public void update(Pic pic, boolean isGif) {
        if (pic == null) {
            setVisibility(GONE);
            return;
        }
        if (TextUtils.isEmpty(pic.originalPic)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // screenRatio is window height over screen width, e.g. 1920 / 1080 ≈ 1.78. A pic with a
        // height-to-width ratio of 3.0 meets it and gets FIT_START, so it shows from the top,
        // while a 1.0 pic gets FIT_CENTER. The width check avoids dividing by zero.
        if (ScreenUtil.getScreenWidth() > 0) {
            float screenRatio = (float) ScreenUtil.getWindowHeight(mContext) / ScreenUtil.getScreenWidth();
            if (pic.getRatioHw() >= screenRatio) {
                mPhotoView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }else{
            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The scale type is set before loading so onLoadingComplete can see FIT_START and keep it.
        loadImage(pic);
    }
}
