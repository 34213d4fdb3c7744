/*
 * Shows one picture of a post in a zoomable PhotoView. bindPic picks a scale type from the
 * picture's shape, then loads the image at the size named by sizeType. A smaller preview is
 * followed by the full original in the same view. A progress bar tracks the original's download,
 * and an out-of-memory failure retries with a lighter decode. A tag controller is attached once
 * the original is shown. Only the constructor given isInit true inflates the layout; the other
 * paths leave photoView null.
 */
package com.sina.weibocamera.ui.view.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.config.FilePaths;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.ui.widget.PictureTagController;
import com.sina.weibocamera.ui.widget.photoview.PhotoView;

public class PictureItem extends FrameLayout {
    private Context context;
    private PhotoView photoView;
    private ProgressBar progressBar;
    /**
     * Compared against FilePaths.picSizeKeys entries 3, 2 and 1 in loadBySizeType; a value
     * matching none of them loads no image.
     */
    private String sizeType = "";

    public PictureItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PictureItem(Context context, boolean isInit, String sizeType) {
        super(context);
        this.sizeType = sizeType;
        if(isInit){
            initView(context);
        }
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_picture_detail, this);
        photoView = (PhotoView) findViewById(R.id.photo_item);
        progressBar = (ProgressBar) findViewById(R.id.photo_progress_bar);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Routes taps through PhotoView's view-tap listener instead of this layout's own click
        // handling, so photoView must already be inflated.
        photoView.setOnViewTapListener((view, x, y) -> l.onClick(view));
    }

    public void bindPic(Pic pic, boolean hasAnim) {
        if (pic == null || TextUtils.isEmpty(pic.originalPic)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Compares the picture's ratio with the content area's height-to-width ratio. Example: a
        // 1080-wide, 1920-tall area gives about 1.78. A long picture with ratio 3.0 is top-aligned
        // with FIT_START, while a 4:3 photo (0.75) is centred. A zero screen width skips the
        // division and centres.
        if (ScreenUtil.getScreenWidth() > 0) {
            float windowHeightRatio = ((float) ScreenUtil.getContentHeight(context)) / ScreenUtil.getScreenWidth();
            if (pic.getRatioHw() >= windowHeightRatio) {
                photoView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        loadBySizeType(pic);
    }

    private void loadBySizeType(Pic pic) {
        // Index 3 loads the original directly. Indexes 2 and 1 first load the medium or small
        // preview and then chain to the original.
        if (FilePaths.picSizeKeys[3].equals(sizeType)) {
            loadOriginal(pic, pic.originalPic);
        } else if (FilePaths.picSizeKeys[2].equals(sizeType)) {
            loadPreview(pic, pic.bmiddlePic);
        } else if (FilePaths.picSizeKeys[1].equals(sizeType)) {
            loadPreview(pic, pic.smallPic);
        }
    }

    private void loadPreview(Pic pic, String url) {
        ImageLoader2.load(url).listener(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap image) {
                // The original replaces the preview in the same PhotoView. If the preview fails,
                // the original is still tried.
                loadOriginal(pic, pic.originalPic);
            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
                progressBar.setVisibility(GONE);
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                loadOriginal(pic, pic.originalPic);
            }
        }).into(photoView);
    }

    private void loadOriginal(Pic pic, String url) {
        // Saved because a failure switches to CENTER_INSIDE; a later success restores the
        // ratio-based choice made in bindPic.
        final ImageView.ScaleType chosenScaleType = photoView.getScaleType();
        ImageLoader2.load(url).listener(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressBar.setVisibility(GONE);
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Only out-of-memory failures are retried. The retry uses the shared loader with
                // in-sample downscaling and RGB_565, which takes two bytes per pixel instead of
                // four. Other failure types leave the view as it is.
                switch (failReason.getType()) {
                    case OUT_OF_MEMORY:
                        ImageLoader.getInstance().displayImage(url, photoView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());
                        break;
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                photoView.setScaleType(chosenScaleType);
                // The tag controller is built 200 ms after the bitmap arrives, posted on a new
                // SafeHandler.
                new SafeHandler().postDelayed(() -> new PictureTagController(context, PictureItem.this, pic).attachListener(), 200L);
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(GONE);
            }
        }).progressListener((imageUri, view, current, total) -> {
            // Percentage update, skipped for a zero total and once the download is complete. For
            // example, 512 of 2048 sets 25.
            if (current < total && total > 0) {
                progressBar.setProgress(current * 100 / total);
            }
        }).into(photoView);
    }

    /**
     * Returns zoom and pan to the initial matrix; does nothing when the layout was never inflated.
     */
    public void resetScale() {
        if (photoView != null) {
            photoView.resetMatrix();
        }
    }

    public PhotoView getPhotoView() {
        return photoView;
    }
}
