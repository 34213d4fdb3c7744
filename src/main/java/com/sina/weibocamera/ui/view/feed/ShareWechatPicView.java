/*
 * Shows a JsonPic's original-size image in an ImageView inflated from share_pic_item, loaded
 * through Universal Image Loader. bindPic hides the view when there is no original URL; otherwise
 * it starts the load with a ClickUpdatable built from this view and the pic. onBitmapLoaded puts
 * the bitmap in the loader's memory cache, crops very tall images and tells the
 * LoadingStateListener, then runs a PicDelayTask 200ms later. release drops the background
 * callbacks and removes the children.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.ui.activity.camera.tagpoint.TagPoint;

public class ShareWechatPicView extends DetailPicItemView {

    private View rootView;
    Context context;
    public ImageView photo;
    public TagPoint tagPoint;
    LoadingStateListener loadingStateListener;
    LoadingTagListener loadingTagListener;

    /**
     * Unlike the feed options these set no placeholders; they cache in memory and on disk, decode
     * at full size, honour EXIF orientation and use RGB_565.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    public ShareWechatPicView(Context context) {
        super(context);
        initView(context);
    }

    public ShareWechatPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ShareWechatPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // rootView is this.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.share_pic_item, this);
        photo = (ImageView) rootView.findViewById(R.id.photo_item);
    }

    /**
     * Unhooking the drawable's callback stops it holding a reference back to the view.
     */
    private void clearBackground(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
    }

    private void applyBitmap(JsonPic jsonPic, ImageView view, Bitmap loadedImage) {
        if (loadedImage != null) {
            String url = jsonPic.getOriginal_pic();
            ImageLoader.getInstance().getMemoryCache().put(url, loadedImage);
            // Integer maths sets the limit: a 300px-wide bitmap may be 1000px tall, so a 300×1200
            // one is cut to its top 300×1000, while shorter ones keep what the loader displayed;
            // the listener is told either way.
            int width = loadedImage.getWidth();
            // crop images taller than 10:3 to the top part
            if (loadedImage.getHeight() > width * 10 / 3) {
                Bitmap newBmp = Bitmap.createBitmap(loadedImage, 0, 0, width, loadedImage.getWidth() * 10 / 3);
                view.setImageDrawable(new BitmapDrawable(newBmp));
            }
            if (loadingStateListener != null) {
                loadingStateListener.onLoaded();
            }

        }
    }

    void onBitmapLoaded(Bitmap loadedImage, JsonPic jsonPic) {
        if (loadedImage != null) {
            applyBitmap(jsonPic, photo, loadedImage);
        }

        // The delayed task is posted even when the bitmap is null; new Handler() binds to the
        // calling thread's Looper, so this must run on a Looper thread.
        new Handler().postDelayed(new PicDelayTask(this, jsonPic), 200);
    }

    @Override
    public void bindPic(JsonPic jsonPic) {
        if (jsonPic == null || TextUtils.isEmpty(jsonPic.getOriginal_pic())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            jsonPic.initRatio();

            ImageLoader.getInstance().displayImage(jsonPic.getOriginal_pic(),
                    photo, displayOptions, new ClickUpdatable(this, jsonPic), null);
        }
    }

    public void release() {
        clearBackground(photo);
        clearBackground(rootView);
        this.context = null;
        removeAllViews();
    }

    public void setLoadingStateListener(LoadingStateListener loadingStateListener) {
        this.loadingStateListener = loadingStateListener;
    }

    public void setLoadingTagListener(LoadingTagListener loadingTagListener){
        this.loadingTagListener = loadingTagListener;
    }
}
