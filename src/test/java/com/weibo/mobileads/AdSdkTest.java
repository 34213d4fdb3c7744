/*
 * Robolectric tests that run the ad SDK against a local AdServer and check what it fetches,
 * caches, shows and reports. Each test registers ad JSON on the server and builds a splash layout,
 * banner or requester on a real Activity. It then polls with waitFor until AdCacheManager, the
 * shared loaded field, the view tree or the server's request, action and click logs show the
 * expected effect. Most display tests load twice: they wait for the cache after the first load,
 * then wait for the shown ad after the second.
 */
package com.weibo.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.weibo.mobileads.ads.AdEventListener;
import com.weibo.mobileads.ads.AdRequester;
import com.weibo.mobileads.ads.BannerAdController;
import com.weibo.mobileads.ads.AdUrlReporter;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.server.AdServer;
import com.weibo.mobileads.view.AdActionListener;
import com.weibo.mobileads.view.AdActivity;
import com.weibo.mobileads.view.ClickView;
import com.weibo.mobileads.view.FlashAdActivity;
import com.weibo.mobileads.view.FlashAdLayout;
import com.weibo.mobileads.view.WeiboBannerAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkTest {

    /**
     * A new server is started for every test, so its request, action and click logs begin empty in
     * each one.
     */
    private AdServer server;
    /**
     * URL under which the server serves the green PNG; the tests use it both as an ad's url and as
     * a material's imageurl.
     */
    private String creative;
    private Activity activity;
    /**
     * Last view handed to Recorder.onAdLoaded; tests compare it by identity with their own layout
     * or banner to know which ad was loaded.
     */
    private AdActionListener loaded;

    @Before
    public void setUp() throws Exception {
        // start() returns the server itself, so its base URL can be read at once and published in
        // the mobileads.server system property.
        server = new AdServer().start();
        System.setProperty("mobileads.server", server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The net library sends requests only while the app is in the foreground.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, "Main");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // A plain green 8x8 image, so a test can check that the decoded drawable is this creative
        // by reading one pixel.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        creative = server.putResource("creative.png", png.toByteArray());
        // setup() takes the activity through create, start and resume, so views set as its content
        // are attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host hands the SDK the tracker that sends its click URLs.
        AdUrlReporter.getInstance().setTracker(new TrackingReporter(context));
    }

    @After
    public void tearDown() {
        // Clearing the property keeps one test's server URL from leaking into the next.
        server.stop();
        System.clearProperty("mobileads.server");
    }

    /** First start fetches and caches the splash ad, the next shows it; a tap is reported. */
    @Test
    public void splashAdIsFetchedCachedShownAndReported() throws Exception {
        // The material's imageurl points at the same creative as the ad's own url.
        JSONObject material = new JSONObject().put("url", "http://127.0.0.1/landing").put("imageurl", creative);
        server.putAd(new JSONObject().put("posid", "flash1").put("adid", "f1").put("type", "image")
                .put("url", creative).put("materials", new JSONArray().put(material)));

        // The first load is only awaited until the ad reaches the cache.
        startFlash();
        waitFor(() -> !AdCacheManager.getInstance(activity).getAds("flash1", null).isEmpty());
        // The server logs each ad request as a map; entry 0 is the first request and must name the
        // splash position.
        assertEquals("flash1", server.getAdRequests().get(0).get("posid"));

        // A fresh layout for the second start; the wait below passes only once this instance, not
        // the first one, is reported as loaded.
        FlashAdLayout layout = startFlash();
        waitFor(() -> loaded == layout);
        // The layout's first child is a container whose first child is the creative's ImageView.
        ViewGroup container = (ViewGroup) layout.getChildAt(0);
        ImageView creativeView = (ImageView) container.getChildAt(0);
        waitFor(() -> creativeView.getDrawable() != null);
        // Pixel (4, 4) lies inside the 8x8 image, so it must still be the pure green the PNG was
        // filled with.
        assertEquals(Color.GREEN, ((BitmapDrawable) creativeView.getDrawable()).getBitmap().getPixel(4, 4));

        // The tap area is the first child of the first child of the container's second child;
        // showSplash walks the same path.
        View area = ((ViewGroup) ((ViewGroup) container.getChildAt(1)).getChildAt(0)).getChildAt(0);
        tap(area);
        // getNextStartedActivity hands out, and removes, the next intent the application started;
        // a tap on the splash must open FlashAdActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlashAdActivity.class.getName(), started.getComponent().getClassName());
        // The click report arrives over the network, so it is polled for; the display report is
        // expected to have come earlier.
        waitFor(() -> reported("f1", "clickcount", 1));
        assertTrue(reported("f1", "displaycount", 1));
        // Prints the server logs to the test output.
        System.out.println("splash: ad requests " + server.getAdRequests() + ", reports " + server.getActions());
    }

    /** The banner fetches its ad, shows it on the next load and reports the display; a tap is reported. */
    @Test
    public void bannerAdIsFetchedCachedShownAndReported() throws Exception {
        server.putAd(new JSONObject().put("posid", "banner1").put("adid", "b1").put("type", "image")
                .put("url", creative));
        WeiboBannerAd banner = new WeiboBannerAd(activity, "banner1", new AdSize(320, 50), new RequestParams());
        banner.setAdListener(new Recorder());
        activity.setContentView(banner);

        banner.loadAd();
        waitFor(() -> !AdCacheManager.getInstance(activity).getAds("banner1", null).isEmpty());
        banner.loadAd();
        waitFor(() -> loaded == banner);
        // The banner's layout holds the creative ImageView as its first child.
        ImageView creativeView = (ImageView) banner.getAdLayout().getChildAt(0);
        waitFor(() -> creativeView.getDrawable() != null);
        waitFor(() -> reported("b1", "displaycount", 1));

        // performClick, not touch events, drives the banner click.
        creativeView.performClick();
        // Clicks are logged apart from the counter actions and must carry both the ad id and the
        // position.
        waitFor(() -> !server.getClicks().isEmpty());
        assertEquals("b1", server.getClicks().get(0).get("adid"));
        assertEquals("banner1", server.getClicks().get(0).get("posid"));
        System.out.println("banner: ad requests " + server.getAdRequests() + ", reports " + server.getActions()
                + ", clicks " + server.getClicks());
    }

    /** A requester fetches the ads of the position in its params. */
    @Test
    public void requesterFetchesItsPosition() throws Exception {
        requester("banner5").requestAd();
        waitFor(() -> !server.getAdRequests().isEmpty());
        assertEquals("banner5", server.getAdRequests().get(0).get("posid"));
    }

    /** A refresh the fetch schedules fetches the requester's position again. */
    @Test
    public void scheduledRefreshFetchesAgain() throws Exception {
        requester("banner6");
        // The requester built above is not kept; with argument 0 the static refresh must still
        // fetch its position, which the posid of the first request shows.
        AdRequester.scheduleRefresh(0);
        waitFor(() -> !server.getAdRequests().isEmpty());
        assertEquals("banner6", server.getAdRequests().get(0).get("posid"));
    }

    /**
     * Builds a banner and a BannerAdController on the same position and gives the requester a
     * parameter map holding just {"posid": posId}.
     */
    private AdRequester requester(String posId) {
        AdSize size = new AdSize(320, 50);
        WeiboBannerAd banner = new WeiboBannerAd(activity, posId, size, new RequestParams());
        return new AdRequester(new BannerAdController(activity, posId, banner, size, new RequestParams()),
                Collections.singletonMap("posid", posId));
    }

    /** An ad the server limits to Wi-Fi is taken into the cache like any other. */
    @Test
    public void wifiOnlyAdIsCached() throws Exception {
        // The network field set to wifi is the only difference from the plain banner ad.
        server.putAd(new JSONObject().put("posid", "banner3").put("adid", "b3").put("type", "image")
                .put("url", creative).put("network", "wifi"));
        WeiboBannerAd banner = new WeiboBannerAd(activity, "banner3", new AdSize(320, 50), new RequestParams());
        banner.setAdListener(new Recorder());
        activity.setContentView(banner);
        banner.loadAd();
        waitFor(() -> !AdCacheManager.getInstance(activity).getAds("banner3", null).isEmpty());
    }

    /** Each load of a banner shows its next ad, whether or not that ad has a landing url. */
    @Test
    public void bannerShowsItsAdsInTurn() throws Exception {
        String[] ids = {"r1", "r2", "r3"};
        for (String id : ids) {
            JSONObject ad = new JSONObject().put("posid", "banner4").put("adid", id).put("type", "image")
                    .put("url", creative);
            // Only r2 gets an adurl, so ads with and without a landing url are mixed in one
            // position.
            server.putAd("r2".equals(id) ? ad.put("adurl", "http://127.0.0.1/landing") : ad);
        }
        WeiboBannerAd banner = new WeiboBannerAd(activity, "banner4", new AdSize(320, 50), new RequestParams());
        banner.setAdListener(new Recorder());
        activity.setContentView(banner);
        banner.loadAd();
        // All three ads must be cached before any is shown, so each later load has one to choose
        // from.
        waitFor(() -> AdCacheManager.getInstance(activity).getAds("banner4", null).size() == 3);
        // Each load must bring a displaycount of 1 for the next id in the order r1, r2, r3; if a
        // load shows another ad, that id's wait times out.
        for (String id : ids) {
            banner.loadAd();
            waitFor(() -> reported(id, "displaycount", 1));
        }
    }

    /** A link in a banner's HTML5 page opens its landing page in AdActivity, closed by its button. */
    @Test
    public void bannerPageLinkOpensLandingPageInAdActivity() throws Exception {
        // The link uses the mobileads scheme with a=browser and the landing page URL, encoded, in
        // u.
        String link = "mobileads://ad?a=browser&u=" + Uri.encode(server.getBaseUrl() + "/landing.html");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The HTML5 creative is a zip holding a single WBAdRootDir/index.html whose only content
        // is the link.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("WBAdRootDir/index.html"));
            out.write(("<a href='" + link + "'>Open</a>").getBytes());
        }
        server.putAd(new JSONObject().put("posid", "banner2").put("adid", "b2").put("type", "html5")
                .put("url", server.putResource("page.zip", zip.toByteArray())));
        WeiboBannerAd banner = new WeiboBannerAd(activity, "banner2", new AdSize(320, 50), new RequestParams());
        banner.setAdListener(new Recorder());
        activity.setContentView(banner);
        banner.loadAd();
        waitFor(() -> !AdCacheManager.getInstance(activity).getAds("banner2", null).isEmpty());
        banner.loadAd();
        waitFor(() -> loaded == banner);

        WebView page = (WebView) banner.getAdLayout().getChildAt(0);
        // The page was loaded from a local file that exists, so the zip was fetched and unpacked
        // before display.
        assertTrue(new File(Uri.parse(shadowOf(page).getLastLoadedUrl()).getPath()).isFile());
        // Returning true means the SDK's WebViewClient takes the link itself instead of letting
        // the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());

        // Starts AdActivity from the intent the link produced, so the activity reads the same
        // extras the SDK put there.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, started).setup();
        ViewGroup root = (ViewGroup) shadowOf(controller.get()).getContentView();
        // In AdActivity's content, child 1 is the landing WebView and child 2 the close button.
        WebView landing = (WebView) root.getChildAt(1);
        assertEquals(server.getBaseUrl() + "/landing.html", shadowOf(landing).getLastLoadedUrl());
        root.getChildAt(2).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroying the controller lets the activity release its views at the end of the test.
        controller.destroy();
        System.out.println("banner page link: AdActivity showed " + shadowOf(landing).getLastLoadedUrl());
    }

    /** A swipe to the left across the splash is no tap: no ad page opens. */
    @Test
    public void swipeAcrossSplashOpensNoAdPage() throws Exception {
        View area = showSplash("flash2");
        long now = SystemClock.uptimeMillis();
        // Down at x 200, then move and up at x 50, all on y 100: a 150 px swipe to the left.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 100, 0));
        // Null means the swipe started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Closing the splash leaves the music volume where the user set it. */
    @Test
    public void closingSplashKeepsMusicVolume() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 with flags 0 is the user's setting that closing must not change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        showSplash("flash3");
        // showSplash leaves loaded set to the shown splash layout, which closeAd then closes.
        loaded.closeAd(true);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Shows a cached splash ad of its own position and returns its tap area. */
    private View showSplash(String posId) throws Exception {
        // The position id is also used as the ad id, so tests on different positions keep their
        // ads and reports apart.
        server.putAd(new JSONObject().put("posid", posId).put("adid", posId).put("type", "image").put("url", creative)
                .put("materials", new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1/landing").put("imageurl", creative))));
        startFlash(posId);
        waitFor(() -> !AdCacheManager.getInstance(activity).getAds(posId, null).isEmpty());
        FlashAdLayout layout = startFlash(posId);
        waitFor(() -> loaded == layout);
        ViewGroup container = (ViewGroup) layout.getChildAt(0);
        return ((ViewGroup) ((ViewGroup) container.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    private FlashAdLayout startFlash() {
        return startFlash("flash1");
    }

    private FlashAdLayout startFlash(String posId) {
        // Each call builds a new layout; setContentView replaces whatever the activity showed
        // before.
        FlashAdLayout layout = new FlashAdLayout(activity, posId);
        layout.setAdRequest(new RequestParams());
        layout.setAdListener(new Recorder());
        activity.setContentView(layout);
        layout.loadAd();
        return layout;
    }

    /**
     * True if any logged action has this adid and the counter equal to value; optInt gives 0 when
     * the counter is missing, so a value of 0 would also match actions that lack it.
     */
    private boolean reported(String adId, String counter, int value) {
        for (JSONObject action : server.getActions()) {
            if (adId.equals(action.optString("adid")) && action.optInt(counter) == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Down and up at (1, 1) at the same instant with no move, which the SDK must treat as a tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Runs up to 500 rounds: each round idles the main looper so posted callbacks run, checks the
     * condition, then sleeps 10 ms so background threads can advance, about 5000 ms of sleep in
     * all. A last check outside the loop fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Only onAdLoaded records anything; every other callback is ignored by these tests.
     */
    private class Recorder implements AdEventListener {
        @Override
        public void onAdLoaded(AdActionListener adView) {
            loaded = adView;
        }

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onAdLoadedWithListener(AdActionListener adView, RequestParams.ErrorCode errorCode) {
        }

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onAdClosed(AdActionListener adView) {
        }

        @Override
        public void onAdShown(AdActionListener adView) {
        }

        @Override
        public void onAdClicked(AdActionListener adView) {
        }
    }
}
