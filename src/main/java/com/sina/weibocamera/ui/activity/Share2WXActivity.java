/*
 * Shows a remote image preview, downloads that image, saves it to a local file and hands the file
 * path to the WeChatShare helper, finishing itself on every outcome. The flow runs launch, which
 * passes the URL in the "share_url" extra, then onCreate, handleIntent, loadShareImage, the
 * image-loader callbacks, saveBitmap and shareToWX. The views must be looked up in onCreate before
 * handleIntent runs, because the loader callbacks change loadingView and shareLayout. A missing
 * URL, a failed or cancelled download, or a failed save each shows the failure toast and finishes
 * the activity.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.WeChatShare;
import com.sina.weibocamera.utils.bitmap.BitmapFileUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

public class Share2WXActivity extends BaseActivity {

    private static final String TAG = Share2WXActivity.class.getSimpleName();

    private ImageView picView;
    private RelativeLayout shareLayout;
    private ImageView loadingView;
    private String shareUrl;

    /**
     * The placeholder icon is shown while loading, for an empty URI and on failure. With both
     * caches off, each launch fetches the image again. RGB_565 decoding uses half the memory of
     * ARGB_8888 for the bitmap that gets saved.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_qr)               // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.icon_qr)            // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.icon_qr)                 // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(false)                       // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(false)                         // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
            .build();

    /**
     * 保存图片到本地
     *
     * @param bitmap Bitmap对象
     * @return 文件名
     */
    private String saveBitmap(Bitmap bitmap) {

        LogUtils.info(TAG, "getBitmapFile");
        String fileName = null;

        if (bitmap != null) {

            // Returns null when the bitmap is null or the save helper returns null, and shareToWX
            // treats null as a failure; otherwise it returns the path part of the returned Uri.
            Uri cropUri = BitmapFileUtils.save(bitmap, 90);
            if (cropUri != null) {
                fileName = cropUri.getPath();
            }
        }

        return fileName;
    }

    /**
     * An empty or null URL starts nothing, so the activity is only opened with a non-empty
     * "share_url" extra.
     */
    public static void launch(Activity activity, String shareUrl) {

        if (!TextUtils.isEmpty(shareUrl)) {
            Intent intent = new Intent(activity, Share2WXActivity.class);
            intent.putExtra("share_url", shareUrl);
            activity.startActivity(intent);
        }
    }

    /**
     * Both the null-intent branch and the empty-URL branch finish the activity without loading
     * anything; only a non-empty URL reaches loadShareImage.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            ToastUtils.showShortTextToast("分享失败");
            finish();
        } else {

            shareUrl = intent.getStringExtra("share_url");

            if (TextUtils.isEmpty(shareUrl)) {

                ToastUtils.showShortTextToast("分享失败");
                finish();
                return;
            }

            loadShareImage();
        }
    }

    private void shareToWX(String filename) {

        LogUtils.info(TAG, "shareToWX");

        LogUtils.info(TAG, "shareToWX,filename->" + filename);

        if (filename == null) {

            LogUtils.info(TAG, "filename == null");
            ToastUtils.showShortTextToast("分享失败");
            finish();
        } else {

            // The activity finishes right after handing over the file, so the share helper has to
            // start its work inside this call.
            WeChatShare weChatShare = new WeChatShare();
            weChatShare.share(this, "", filename);
            finish();
        }
    }

    /**
     * displayImage runs onLoadingStarted first and then exactly one of complete, failed or
     * cancelled; each of the last three ends up finishing the activity.
     */
    private void loadShareImage() {

        ImageLoader.getInstance().displayImage(shareUrl, picView, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingView.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtils.showShortTextToast("分享失败");
                loadingView.setVisibility(View.GONE);
                finish();

                LogUtils.debug(TAG, "onFailed pic");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // shareLayout is left invisible here as well, so the share UI is never shown
                // before the activity finishes.
                loadingView.setVisibility(View.GONE);
                shareLayout.setVisibility(View.INVISIBLE);
                shareToWX(saveBitmap(bitmap));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ToastUtils.showShortTextToast("分享失败");
                loadingView.setVisibility(View.GONE);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mIsGestureBackEnable = false;

        setContentView(R.layout.activity_share_wechat_preview);

        picView = (ImageView) findViewById(R.id.pic);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        loadingView = (ImageView) findViewById(R.id.addProgressbar);

        // This comes last because loadShareImage needs picView and the callbacks need loadingView
        // and shareLayout to be non-null.
        handleIntent(getIntent());
    }
}
