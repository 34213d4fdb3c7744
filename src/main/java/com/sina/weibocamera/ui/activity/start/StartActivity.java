/*
 * Runs the splash screen that shows an optional startup ad and then moves on to the main page.
 * onCreate may start a one-time quick login, asks AdvertiseManager for a fresh splash ad, and
 * posts a 3000 ms fallback that shows a locally stored ad or leaves. An Advertise delivered
 * through EventBus before then is shown instead, and mAdIsShowing keeps a second ad from replacing
 * the first. While an ad is up, the skip button appears after 1000 ms and the page advances after
 * the ad's own max show time. onPause cancels every pending timer, and onResume posts them again.
 */
package com.sina.weibocamera.ui.activity.start;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.view.TextureVideoView;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.LoginRobot;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.ChannelUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.SettingsLocalValue;
import com.sina.weibocamera.common.utils.WeakHandler;
import com.sina.weibocamera.manager.AdvertiseManager;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.utils.SchemeUtils;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

public class StartActivity extends BaseActivity {

    private static final String KEY_SHOW_GUIDE_VERSION = "start_guide_version";

    /**
     * Page id passed to WBAgent.onPageStart in showAd and to onPageEnd in onDestroy, so the time
     * the ad is on screen is tracked as one page.
     */
    private static final String PAGE_ID_AD = "10000602";

    private static final int GUIDE_VERSION = 415;

    /**
     * 开屏广告展示后，延迟显示跳过按钮的时长
     */
    private static final int DELAY_MIN = 1000;

    /**
     * 等待开屏广告的最长时长，超时后展示本地广告
     */
    private static final int DELAY_MAX = 3000;

    /**
     * Assigned only in showVideo, so it stays null unless a video ad plays; every lifecycle method
     * null-checks it.
     */
    TextureVideoView mVideoView;
    @BindView(R.id.start_ad_image)
    ImageView mAdIv;
    @BindView(R.id.start_skip)
    View mSkipV;
    @BindView(R.id.start_appstore_logo)
    View mAppStoreLogo;

    private LoginRobot mLoginRobot;
    /**
     * All three delayed runnables are posted to this one handler so that onPause can cancel each
     * of them.
     */
    private WeakHandler mHandler = new WeakHandler();
    /**
     * The runnables are kept as fields so removeCallbacks can cancel these exact instances.
     */
    private Runnable mGoToNextRunnable = () -> gotoNextPage();
    private Runnable mShowLocalAdRunnable = () -> showLocalAdIfExist();
    private Runnable mShowSkipViewRunnable = new Runnable() {
        @Override
        public void run() {
            mSkipV.setVisibility(View.VISIBLE);
        }
    };
    private Advertise mAdvertise;
    /**
     * Set when showAd starts and never cleared; it blocks the local fallback and any later event
     * ad, and tells onResume which timer to post again.
     */
    private boolean mAdIsShowing;
    /**
     * Set on the first onPause and never reset, so umengTrackEnable returns true only until the
     * page has been paused once.
     */
    private boolean mReported = false;
    /**
     * Set in onPause so that onResume posts timers again only after a real return, not on the
     * resume that follows onCreate.
     */
    private boolean mPageBack = false;

    /**
     * Reached from the auto-advance timer, video completion, skip, a failed ad load or an empty
     * local cache; finish() keeps the splash off the back stack.
     */
    private void gotoNextPage() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void quickLogin() {
        mLoginRobot = new LoginRobot(this);
        mLoginRobot.quickLogin(true);
    }

    /**
     * Requires mAdvertise to be set; type 0 decodes a still image from the downloaded temp file,
     * type 1 plays it as a GIF and type 2 as a video, and a load failure goes straight to the main
     * page.
     */
    private void showAd() {
        mAdIsShowing = true;
        if (mAdvertise.type == 0) {
            mAdIv.setVisibility(View.VISIBLE);
            try {
                Drawable d = Drawable.createFromPath(mAdvertise.getFlashAdDownloadEntity().getTmpPath());
                if (d == null) {
                    gotoNextPage();
                }
                mAdIv.setImageDrawable(d);
            } catch (Exception e) {
                gotoNextPage();
            }
        } else if (mAdvertise.type == 1) {
            mAdIv.setVisibility(View.VISIBLE);
            try {
                GifDrawable gifDrawable = new GifDrawable(mAdvertise.getFlashAdDownloadEntity().getTmpPath());
                // One loop, so the GIF plays once instead of repeating for the whole display time.
                gifDrawable.setLoopCount(1);
                mAdIv.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                gotoNextPage();
            }
        } else if (mAdvertise.type == 2) {
            try {
                showVideo(Uri.parse(mAdvertise.getFlashAdDownloadEntity().getTmpPath()));
            } catch (IOException e) {
                gotoNextPage();
            }
        }
        // Both delays are in milliseconds and are posted for every ad type, so an ad of another
        // type still gets the skip button and the timeout.
        mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
        mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
        WBAgent.onPageStart(PAGE_ID_AD);
    }

    /**
     * Runs DELAY_MAX after onCreate or after a resume while no ad has appeared; it uses the cached
     * splash ad if AdvertiseManager has one, otherwise it leaves.
     */
    private void showLocalAdIfExist() {
        if (!mAdIsShowing) {
            Advertise splashAd = AdvertiseManager.gInst.getSplashAd();
            if (splashAd != null) {
                mAdvertise = splashAd;
                showAd();
            } else {
                gotoNextPage();
            }
        }
    }

    private void showMarketLogo() {
        // A missing channel id, or one that matches neither value, leaves the logo view with no
        // background.
        if (TextUtils.isEmpty(ChannelUtil.getChannelId()))return;
        if (ChannelUtil.getChannelId().equals("9015_0073")) {
            mAppStoreLogo.setBackgroundResource(R.drawable.leshi_logo);
        } else if (ChannelUtil.getChannelId().equals("4251_7001")) {
            mAppStoreLogo.setBackgroundResource(R.drawable.sougou_logo);
        }
    }

    /**
     * The view is looked up here on first use; the completion listener cancels the pending timeout
     * so the main page is not started a second time.
     */
    private void showVideo(Uri uri) throws IOException {
        mVideoView = (TextureVideoView) findViewById(R.id.start_video);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mGoToNextRunnable);
            gotoNextPage();
        });
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setDataSource(this, uri);
        mVideoView.play();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null unless quickLogin ran, so SSO results are forwarded only when a quick login was
        // started.
        if (mLoginRobot != null) {
            mLoginRobot.onSSOActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * targetType 1 opens a web view and targetType 0 opens a feed's video list; in both cases the
     * timeout is cancelled before leaving, so MainActivity is not also started. Type 3 and any
     * other value open nothing.
     */
    @OnClick({R.id.start_ad_image, R.id.start_video})
    public void onAdClick(View view) {
        if (mAdvertise != null) {
            if (mAdvertise.targetType == 1) {
                mHandler.removeCallbacks(mGoToNextRunnable);
                // For an app-scheme link, the page address and title come from its "address" and
                // "title" query parameters; otherwise targetData is used as the address and the
                // ad's name as the title.
                if (SchemeUtils.isWeiboCameraSchema(mAdvertise.targetData)) {
                    Uri uri = Uri.parse(mAdvertise.targetData);
                    String title = uri.getQueryParameter("title");
                    SimpleWebViewActivity.jumpToThis(this, uri.getQueryParameter("address"), title, true);
                } else {
                    SimpleWebViewActivity.jumpToThis(this, mAdvertise.targetData, mAdvertise.name, true);
                }
                finish();
            } else {
                if (mAdvertise.targetType == 3) {
                    // ignore
                } else if (mAdvertise.targetType == 0) {
                    Uri uri = Uri.parse(mAdvertise.targetData);
                    String feedId = uri.getQueryParameter("feedid");
                    // When there is no feedid query parameter, for example when targetData is a
                    // bare id such as "12345", the whole targetData is used as the feed id.
                    if (TextUtils.isEmpty(feedId)) {
                        feedId = mAdvertise.targetData;
                    }
                    if (!TextUtils.isEmpty(feedId)) {
                        mHandler.removeCallbacks(mGoToNextRunnable);
                        VideoListActivity.launch(this, feedId, true);
                        finish();
                    }
                }
            }
        }
        // Recorded on every click, even when nothing is opened.
        StatisticsManager.onEvent(this, "1156", null, true);
    }

    /**
     * Delivered on the main thread. Once an ad is showing, later events are ignored; if the local
     * fallback fires afterwards, it does nothing because mAdIsShowing is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(Advertise advertise) {
        if (!mAdIsShowing) {
            mHandler.removeCallbacks(mGoToNextRunnable);
            mAdvertise = advertise;
            showAd();
        }
    }

    /**
     * Back is swallowed, so the splash ends only by timeout, skip, ad click or failure.
     */
    @Override
    public void onBackPressed() {
        // DO NOTHING
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        ButterKnife.bind(this);
        EventBusHelper.register(this);
        showMarketLogo();
        // The flag is cleared before the attempt, so quick login runs at most once even if it
        // fails.
        if (LoginManager.hasLogin() || !SettingsLocalValue.getNeedQuickLogin()) {
            // 已经登录，或者不需要快速登录，直接进ad
        } else {
            SettingsLocalValue.setNeedQuickLogin(false);
            quickLogin();
        }

        AdvertiseManager.gInst.refreshSplashAd();
        mHandler.postDelayed(mShowLocalAdRunnable, DELAY_MAX);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBusHelper.unregister(this);
        if (mVideoView != null) {
            mVideoView.release();
        }
        // Paired with the onPageStart in showAd, so a page end is sent only if a start was sent.
        if (mAdIsShowing) {
            WBAgent.onPageEnd(PAGE_ID_AD);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
        // No navigation can happen while the page is in the background; mPageBack makes onResume
        // post the timers again.
        mHandler.removeCallbacks(mShowLocalAdRunnable);
        mHandler.removeCallbacks(mGoToNextRunnable);
        mHandler.removeCallbacks(mShowSkipViewRunnable);
        mPageBack = true;
        mReported = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPageBack) {
            mPageBack = false;
            if (mAdIsShowing) {
                if (mVideoView != null) {
                    mVideoView.play();
                }
                // The timeout restarts with the full max show time, not the time that was left.
                mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
            } else {
                // No ad was showing yet, so a new ad is requested and the full 3000 ms wait starts
                // over.
                AdvertiseManager.gInst.refreshSplashAd();
                mHandler.postDelayed(mShowLocalAdRunnable, DELAY_MAX);
            }
        }
    }

    @OnClick(R.id.start_skip)
    public void onSkipClick() {
        if (mVideoView != null) mVideoView.pause();
        StatisticsManager.onEvent(this, "1156", null, true);
        gotoNextPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected boolean umengTrackEnable() {
        return !mReported;
    }
}
