/*
 * Runs the launch screen, which plays a one-time guide video or a cached splash ad (image, GIF or
 * video) and then opens MainActivity and finishes. Each timed step is a runnable posted on one
 * SafeHandler: three seconds after onCreate either the guide video or the local-ad lookup runs,
 * and a shown ad posts a skip-button reveal after one second and an auto-advance after its max
 * show time. onPause removes every pending field runnable and sets mPageBack, and onResume uses
 * that flag with mShowGuide and mAdIsShowing to post the right step again. An Advertise arriving
 * through onAdEvent takes the place of the timed lookup, and mAdIsShowing lets only the first ad
 * be shown. Tapping the ad routes by its target type, and any load or play failure falls through
 * to gotoNextPage.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.ChannelUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.view.TextureVideoView;
import com.sina.weibocamera.manager.SplashAdManager;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.utils.SchemeRouter;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

public class SplashActivity extends BaseActivity {
    /**
     * Delays in milliseconds: DELAY_MIN is the wait before the skip button appears, and DELAY_MAX
     * is the wait before the guide video or the local-ad lookup starts.
     */
    private static final int DELAY_MIN = 1000;
    private static final int DELAY_MAX = 3000;
    /**
     * Preference key holding the last guide version shown. The guide plays while the stored value
     * is below GUIDE_VERSION, so raising that constant shows the guide once more.
     */
    private static final String KEY_SHOW_GUIDE_VERSION = "start_guide_version";
    private static final int GUIDE_VERSION = 430;

    /**
     * Every delayed step is posted here so that onPause can remove them all from one queue.
     */
    private SafeHandler mHandler = new SafeHandler();

    private Runnable mGoToNextRunnable = () -> gotoNextPage();
    private Runnable mShowLocalAdRunnable = () -> showLocalAdIfExist();
    /**
     * Plays the guide video from an app resource URI. The skip reveal inside is posted as an
     * anonymous runnable, not a field, so the removeCallbacks calls in onPause do not match it.
     */
    private Runnable mShowGuideRunnable = () -> {
        showVideo(Uri.parse("android.resource://" + getPackageName() + "/2131558402"));
        mHandler.postDelayed(() -> this.mSkipBtn.setVisibility(View.VISIBLE),
                DELAY_MIN);
    };
    private Runnable mShowSkipViewRunnable = new Runnable() {
        @Override
        public void run() {
            // The skip button is shown only when an ad image or a video is actually visible, so an
            // ad that failed to load never gets a skip button. mVideoView is null until showVideo
            // has run.
            if (mImageView.getVisibility() == View.VISIBLE
                || (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE)) {
                //如果有预热资源，显示跳过按钮
                mSkipBtn.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Held only so that onDestroy can recycle the GIF frames.
     */
    private GifDrawable mGifDrawable;
    /**
     * Set only when quick login starts; onActivityResult forwards results to it while it is
     * non-null.
     */
    private WeiboLoginHelper mLoginRobot;
    /**
     * Assigned before every showAd call, so it is non-null whenever mAdIsShowing is true. onResume
     * reads its max show time and onAdClick reads its target.
     */
    private Advertise mAdvertise;
    /**
     * Set true at the start of showAd and never cleared. It blocks a second ad from the event or
     * the lookup, and it tells onDestroy to close the page-start record.
     */
    private boolean mAdIsShowing;
    /**
     * Set by onPause. onResume does nothing until it is true, because on the first resume onCreate
     * has already posted the starting step.
     */
    private boolean mPageBack = false;
    private boolean mShowGuide = false;

    @BindView(R.id.root)
    View mRoot;
    @BindView(R.id.start_ad_image)
    ImageView mImageView;
    @BindView(R.id.start_skip)
    TextView mSkipBtn;
    @BindView(R.id.start_appstore_logo)
    View mAppStoreLogo;
    /**
     * Not bound by ButterKnife; showVideo looks it up, so a null value means no video has been
     * started.
     */
    TextureVideoView mVideoView;

    @Override
    public String getPageId() {
        return "30000011";
    }

    @Override
    protected boolean isSupportSwipeBack() {
        // Swipe-back is turned off, and onBackPressed is empty as well, so the splash can only be
        // left through its own flow.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Registered so that onAdEvent receives Advertise posts; onDestroy unregisters it.
        EventBusUtils.registerSafely(this);

        showMarketLogo();
        setRecommendVideoMode();

        //快速登录
        if (!UserSession.isLoggedIn() && AppSettings.isNeedQuickLogin()) {
            AppSettings.setNeedQuickLogin(false);
            quickLogin();
        }

        if (GUIDE_VERSION > PreferenceUtil2.getInt(KEY_SHOW_GUIDE_VERSION)) {
            //显示引导页
            mShowGuide = true;
            PreferenceUtil2.putInt(KEY_SHOW_GUIDE_VERSION, GUIDE_VERSION);
            // The guide video starts after DELAY_MAX and skip appears DELAY_MIN later, at 3 s and
            // 4 s. The video post is kept in a field, so onPause removes it and onResume posts it
            // again.
            mHandler.postDelayed(mShowGuideRunnable, DELAY_MAX);
        } else {
            //刷新缓存
            SplashAdManager.INSTANCE.refresh();
            mHandler.postDelayed(mShowLocalAdRunnable, DELAY_MAX);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mPageBack) {
            // In guide mode mPageBack is never reset. Every return resumes the video and re-posts
            // the skip runnable, or posts the guide video again when it had not started yet.
            if (mShowGuide) {
                // A non-null video view means the guide has already started, so playback resumes
                // and mShowSkipViewRunnable, which checks that the video is visible, is posted
                // again.
                if (mVideoView != null) {
                    mVideoView.start();
                    mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                } else {
                    mHandler.removeCallbacks(mShowGuideRunnable);
                    mHandler.postDelayed(mShowGuideRunnable, DELAY_MAX);
                }
            } else {
                // Cleared only on the ad path, so a later resume does nothing until the next
                // pause.
                mPageBack = false;
                // The auto-advance restarts with the full max show time, not the time left. For
                // example, with a 5000 ms max, leaving after 2 s and coming back waits another
                // 5000 ms.
                if (mAdIsShowing) {
                    if (mVideoView != null) {
                        mVideoView.start();
                    }
                    mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                } else {
                    // No ad has been shown yet, so the refresh and the three-second lookup run
                    // again from the start.
                    SplashAdManager.INSTANCE.refresh();
                    mHandler.postDelayed(mShowLocalAdRunnable, DELAY_MAX);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video is paused here and resumed in onResume. The four field runnables are removed
        // because their timing is rebuilt on return.
        if (mVideoView != null) {
            mVideoView.pause();
        }
        mHandler.removeCallbacks(mShowLocalAdRunnable);
        mHandler.removeCallbacks(mGoToNextRunnable);
        mHandler.removeCallbacks(mShowSkipViewRunnable);
        mHandler.removeCallbacks(mShowGuideRunnable);
        mPageBack = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregisterSafely(this);
        mLoginRobot = null;
        // Resource id 0 clears the root background so the drawable is no longer referenced from
        // the view.
        mRoot.setBackgroundResource(0);
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
            mVideoView.stopPlayback();
        }
        if (mGifDrawable != null) {
            mGifDrawable.recycle();
        }
        // Pairs with the onPageStart call made in showAd.
        if (mAdIsShowing) {
            WBAgent.onPageEnd("10000602");
        }
    }

    private void quickLogin() {
        mLoginRobot = new WeiboLoginHelper(this);
        mLoginRobot.quickLogin(true);
    }

    private void showMarketLogo() {
        // Only these two channel ids set a logo; any other channel leaves the view as the layout
        // defines it.
        if (!TextUtils.isEmpty(ChannelUtil.getChannelId())) {
            if (ChannelUtil.getChannelId().equals("9015_0073")) {
                mAppStoreLogo.setBackgroundResource(R.drawable.leshi_logo);
            } else if (ChannelUtil.getChannelId().equals("4251_7001")) {
                mAppStoreLogo.setBackgroundResource(R.drawable.sougou_logo);
            }
        }
    }

    private void setRecommendVideoMode() {
        // The init flag is stored before the channel is checked, so when the channel id is empty
        // no mode is set and the step is not tried again.
        if (!PreferenceUtil2.getBoolean("key_had_init_video_mode", false)) {
            //未曾初始化过
            PreferenceUtil2.putBoolean("key_had_init_video_mode", true);
            if (!TextUtils.isEmpty(ChannelUtil.getChannelId())) {
                //根据Channel设置播放模式
                if  (ChannelUtil.getChannelId().equals("20005_0005")
                        || ChannelUtil.getChannelId().equals("19002_0008")) {
                    AppSettings.setVideoWatchMode(SettingVideoModeActivity.LIST_MODE);
                } else {
                    AppSettings.setVideoWatchMode(SettingVideoModeActivity.FULLSCREEN_MODE);
                }
            }
        }
    }

    /**
     * Returns true once playback has been started. Any exception during lookup or setup goes
     * straight to MainActivity and returns false, so the caller posts no timers.
     */
    private boolean showVideo(Uri uri) {
        boolean showed = true;
        try {
            mVideoView = (TextureVideoView) findViewById(R.id.start_video);
            mVideoView.setKeepScreenOn(true);
            mVideoView.setOnCompletionListener(mp -> {
                // The pending auto-advance is removed before leaving, so the timer cannot start
                // MainActivity a second time.
                mHandler.removeCallbacks(mGoToNextRunnable);
                gotoNextPage();
                DataCollectionManager.onEvent("10000602", "2250");
            });
            mVideoView.setOnVideoSizeChangedListener((mp, width, height) -> {
                // Picks the scale type by shape. Portrait 720x1280 has 1280 > 1080 and gets
                // CENTER_CROP; landscape 1280x720 has 720 < 1920 and gets CENTER.
                if (height > width * 1.5f) {
                    mVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
                } else {
                    mVideoView.setScaleType(TextureVideoView.ScaleType.CENTER);
                }
            });
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoUri(this, uri);
            mVideoView.start();
        } catch (Exception e) {
            showed = false;
            gotoNextPage();
        }
        return showed;
    }

    private void showAd() {
        WBAgent.onPageStart("10000602");
        // Set before any loading begins, so an event or lookup arriving during the load cannot
        // start a second ad.
        mAdIsShowing = true;
        switch (mAdvertise.type) {
            case Advertise.TYPE_PIC:
                //静态图片
                com.garlavik.library.image.ImageLoader2.load(ImageDownloader.Scheme.FILE.wrap(mAdvertise.getCachePath()))
                        .listener(new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                mImageView.setVisibility(View.VISIBLE);
                                mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                                mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                gotoNextPage();
                            }
                        }).into(mImageView);
                break;
            case Advertise.TYPE_GIF:
                //GIF动画
                try {
                    // The GIF is decoded from the cached file and played once. If it cannot be
                    // read, the IOException path opens MainActivity.
                    mGifDrawable = new GifDrawable(mAdvertise.getCachePath());
                    mGifDrawable.setLoopCount(1);
                    mImageView.setImageDrawable(mGifDrawable);
                    mImageView.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                    mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                } catch (IOException e) {
                    gotoNextPage();
                }
                break;
            case Advertise.TYPE_VIDEO:
                //视频
                if (showVideo(Uri.parse(mAdvertise.getCachePath()))) {
                    //视频播放成功
                    mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                    mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                }
                break;
            default:
                break;
        }
    }

    private void showLocalAdIfExist() {
        if (!mAdIsShowing) {
            // With nothing cached, the app leaves for MainActivity as soon as the three-second
            // wait ends.
            Advertise ad = SplashAdManager.INSTANCE.getCachedAd();
            if (ad != null) {
                mAdvertise = ad;
                showAd();
            } else {
                gotoNextPage();
            }
        }
    }

    //region Button click
    @OnClick({R.id.start_skip})
    public void onSkipClick() {
        DataCollectionManager.onEvent("10000602", "2009");
        gotoNextPage();
    }

    @OnClick({R.id.start_ad_image, R.id.start_video})
    public void onAdClick(View view) {
        DataCollectionManager.onEvent("10000602", "1156");
        if (mAdvertise != null) {
            switch (mAdvertise.targetType) {
                case Advertise.TARGET_VIDEO:
                    //视频
                    if (SchemeUtils.isSchemeUri(mAdvertise.targetData)) {
                        if (SchemeRouter.handleSchemeUri(this,
                                Uri.parse(mAdvertise.targetData))) {
                            mHandler.removeCallbacks(mGoToNextRunnable);
                            finish();
                        }
                    } else {
                        if (!TextUtils.isEmpty(mAdvertise.targetData)) {
                            mHandler.removeCallbacks(mGoToNextRunnable);
                            VideoListActivity.launch(this, mAdvertise.targetData, true);
                            finish();
                        }
                    }
                    break;
                case Advertise.TARGET_H5:
                    //h5
                    mHandler.removeCallbacks(mGoToNextRunnable);
                    if (SchemeUtils.isSchemeUri(mAdvertise.targetData)) {
                        SchemeRouter.handleSchemeUri(this,
                                Uri.parse(mAdvertise.targetData));
                    } else {
                        SimpleWebViewActivity.launch(this, mAdvertise.targetData, "", true);
                    }
                    finish();
                    break;
                case Advertise.TARGET_TOPIC:
                    //话题
                    int id = NumberUtil2.parseIntOrDefault(mAdvertise.targetData, 0);
                    if (id > 0) {
                        mHandler.removeCallbacks(mGoToNextRunnable);
                        TopicActivity.launch(this, id, true);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    //region Events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(Advertise advertise) {
        if (!mAdIsShowing) {
            mHandler.removeCallbacks(mGoToNextRunnable);
            mAdvertise = advertise;
            showAd();
        }
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a quick login helper exists.
        if (mLoginRobot != null) {
            mLoginRobot.onActivityResult(requestCode, resultCode, data);
        }
    }

    //跳转至主页
    private void gotoNextPage() {
        // Reached from the timer, the skip button, video completion and every failure path; the
        // splash finishes each time.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}
