/*
 * Abstract base for an ad view bound to one position id. It owns the context, ad view, size and
 * param provider, lazily creates the web view and container, and builds two parameter maps:
 * buildParams for requesting ads of the position and buildAdParams for a single ad. Show counts
 * per uid and ad id live in ConfigUtils, and recordShow and isShowLimitReached compare them with
 * the ad's or its frequency's maximum, marking the ad state 0 in the cache once the limit is hit.
 * Subclasses supply error handling, view preparation and start; events reach the AdEventListener
 * through the notify methods.
 */
package com.weibo.mobileads.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weibo.mobileads.AdCacheManager;
import com.weibo.mobileads.AdLoadListener;
import com.weibo.mobileads.AdRequestFactory;

import com.weibo.mobileads.AdWebView;
import com.weibo.mobileads.view.AdWebViewClient;
import com.weibo.mobileads.callback.ActionListener;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.model.DelayTimeInfo;
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.util.AdState;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.ConfigUtils;
import com.weibo.mobileads.util.DeviceInfo;
import com.weibo.mobileads.util.NetworkUtil;
import com.weibo.mobileads.view.AdActionListener;
import com.weibo.mobileads.view.AdViewFactory;
import com.weibo.mobileads.view.FlashAdLayout;
import com.weibo.mobileads.view.WeiboBannerAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public abstract class BaseAdView implements Handler.Callback, AdHost, AdViewFactory.LoadCallback,
        AdLoadListener {

    /**
     * Static and shared by all views; buildAdParams sends it as adurl for FlashAdLayout views, and
     * while it is null that adurl is an empty string.
     */
    public static String defaultUrl = null;
    protected boolean loaded;
    protected AdWebViewClient webViewClient;
    protected String deviceUserAgent;
    protected ActionListener config;
    protected String posId;
    protected ViewGroup container;
    protected boolean paused;
    protected AdEventListener listener;
    protected AdActionListener adView;
    protected Handler handler;
    /**
     * Set by setCurrentAd; recordShow and isShowLimitReached dereference it, so an ad must be set
     * before they are called.
     */
    protected volatile AdInfo ad;
    protected AdRefreshTask helper;
    protected AdRequestFactory.AdRequestCallback loadTask;
    protected AdSize adSize;
    private int state;
    private AdWebView webView;
    private Context context;
    protected RequestParams paramProvider;

    protected BaseAdView(Context context, String posId, AdActionListener adView, AdSize adSize,
                         RequestParams paramProvider) {
        this.context = context;
        this.posId = posId;
        this.adView = adView;
        this.adSize = adSize;
        this.paramProvider = paramProvider;
        // Main-looper handler with this object as its callback; handleMessage returns false, so
        // messages fall through to the handler's own handling. It is also passed to the refresh
        // cache in fetchInBackground.
        handler = new Handler(Looper.getMainLooper(), this);
        helper = new AdRefreshTask(this);
    }

    public ActionListener getConfig() {
        return config;
    }

    protected String getUid() {
        return AdCacheManager.getAdCache(getContext()).getUid();
    }


    public synchronized AdWebView getWebView() {
        // Built lazily; if initWebView leaves the field null (no context, or creation throws),
        // null is returned and the next call tries again.
        if (webView == null) {
            initWebView();
        }
        return webView;
    }


    public synchronized ViewGroup getContainer() {
        // Created on first use; after releaseContainer clears it, the next call creates a fresh
        // container.
        if (container == null) {
            container = AdViewFactory.getInstance(getContext()).createContainer();
        }
        return container;
    }

    public synchronized void releaseContainer() {
        container = null;
    }


    public synchronized void reset() {
        // Order matters: the listener is dropped first so teardown fires no callbacks, loading is
        // stopped, then the web view is destroyed and the field cleared so getWebView builds a new
        // one.
        setListener(null);
        stopLoading();
        destroyWebView(webView);
        webView = null;
    }

    private void destroyWebView(WebView webView) {
        // Catches Throwable so teardown errors never escape reset; clearCache(true) also removes
        // the disk cache.
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.clearCache(true);
                webView.destroyDrawingCache();
                webView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Set listeners
     *
     * @param listener ad event listener
     */
    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Initialize web view
     */
    public final synchronized void initWebView() {
        Context context = getContext();
        if (context != null) {
            try {
                // Caches the user agent so buildParams need not read it again.
                deviceUserAgent = AdUtil.getUserAgent(context);
                webView = new AdWebView(context, adSize);
                // Starts hidden; the web view client gets this view as its host.
                webView.setVisibility(View.GONE);
                webViewClient = new AdWebViewClient(context, this);
                webView.setWebViewClient(webViewClient);
            } catch (Exception ignored) {
            }
        }
    }

    public final synchronized void stopLoading() {
        // Tells the current load callback it is no longer visible and drops it, so hasLoader and
        // getLoader then report none.
        if (loadTask != null) {
            loadTask.onVisibilityChanged(false);
            loadTask = null;
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }


    @Override
    public final String getAdKey() {
        return posId;
    }

    @Override
    public final AdActionListener getAdView() {
        return adView;
    }

    public final AdSize getAdSize() {
        return adSize;
    }

    public final synchronized int getState() {
        return state;
    }


    protected synchronized boolean hasLoader() {
        return loadTask != null;
    }

    /**
     * Notify shown with listener
     */
    public synchronized void notifyShown() {
        // Each notify method does nothing while no listener is set, as after reset.
        if (listener != null) {
            listener.onAdShown(adView);
        }
    }

    /**
     * Notify closed with listener
     */
    public synchronized void notifyClosed() {
        if (listener != null) {
            listener.onAdClosed(adView);
        }
    }

    /**
     * Notify clicked with listener
     */
    public synchronized void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked(adView);
        }
    }

    public final synchronized AdRequestFactory.AdRequestCallback getLoader() {
        return loadTask;
    }

    /**
     * Requires a non-null paramProvider; its map is the base and later puts overwrite keys of the
     * same name, posid included.
     */
    public Map<String, Object> buildParams() {
        Context context = getContext();

        if (context == null) {
            return new HashMap<>();
        }
        Map<String, Object> paramsMap = paramProvider.buildParams(context);
        putIfPresent(paramsMap, "platform", "android");

        String aid = AdUtil.getWeiboAid(context);
        if (!TextUtils.isEmpty(aid)) {
            putIfPresent(paramsMap, "aid", aid);
        }
        DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
        putIfPresent(paramsMap, "density", Float.valueOf(metrics.density));
        putIfPresent(paramsMap, "hl", Locale.getDefault().getLanguage());
        // Screen size in density-independent units, truncated: 1280 px at density 2.0 gives 640.
        putIfPresent(paramsMap, "sh", Integer.valueOf((int) (metrics.heightPixels / metrics.density)));
        putIfPresent(paramsMap, "sw", Integer.valueOf((int) (metrics.widthPixels / metrics.density)));

        // Flash layouts request the whole screen, e.g. size 1080x1920 with format switch or flash;
        // every other view requests format tips at its AdSize in pixels.
        if (getAdView() instanceof FlashAdLayout) {
            putIfPresent(paramsMap, "format", ((FlashAdLayout) getAdView()).isSwitchBackground() ? "switch" : "flash");
            putIfPresent(paramsMap, "size", metrics.widthPixels + "x" + metrics.heightPixels);
        } else {
            AdSize adSize = getAdSize();
            String sizeStr = adSize.getWidthInPixels(context) + "x" + adSize.getHeightInPixels(context);
            putIfPresent(paramsMap, "format", "tips");
            putIfPresent(paramsMap, "size", sizeStr);
        }

        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        putIfPresent(paramsMap, "app_name", packageInfo.versionCode + ".android." + context.getPackageName());

        String capResolvableIntents = AdUtil.getResolvableIntents(context);
        if (capResolvableIntents != null && capResolvableIntents.length() != 0) {
            putIfPresent(paramsMap, "cap", capResolvableIntents);
        }
        putIfPresent(paramsMap, "u_audio", Integer.valueOf(AdUtil.getAudioRoute(context).ordinal()));
        putIfPresent(paramsMap, "u_so", AdUtil.getOrientation(context));
        putIfPresent(paramsMap, "aduserid", DeviceInfo.getAndroidId(context));
        putIfPresent(paramsMap, "posid", posId);

        // Reuses the agent cached by initWebView and reads it here only when it is still null.
        if (deviceUserAgent == null) {
            deviceUserAgent = AdUtil.getUserAgent(context);
        }
        putIfPresent(paramsMap, "dxua", deviceUserAgent);
        putIfPresent(paramsMap, "sdkversion", "4.1.0");

        String networkStatus = AdUtil.getNetworkStatus(context).ordinal() + "";
        String networkType = NetworkUtil.getNetworkClass(context) + "";

        putIfPresent(paramsMap, "net", networkStatus);
        putIfPresent(paramsMap, "net_type", networkType);
        putIfPresent(paramsMap, "carrier", DeviceInfo.getOperator(context));
        putIfPresent(paramsMap, "imei", DeviceInfo.getImei(context));
        putIfPresent(paramsMap, "mac", DeviceInfo.getMacAddress(context));

        if (this instanceof AdHost) {
            Set<String> refreshForTimes = null;
            refreshForTimes = AdCacheManager.getAdCache(context).getAdIdSet(getAdKey());
            if (!refreshForTimes.isEmpty()) {
                // the joined string is built but not added to the params
                Iterator<String> iterator = refreshForTimes.iterator();
                StringBuilder builder = new StringBuilder();
                while (iterator.hasNext()) {
                    builder.append(iterator.next()).append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        // Overwrites the shared static AdState.ads, also written by AdRequester, before
        // serialising; the key is left out when no delay times are cached.
        AdState.ads = AdCacheManager.getDelayTimeCache(context).getDelayTimes();
        String delayTimes = buildDelayTimes(AdState.ads);
        if (!TextUtils.isEmpty(delayTimes)) {
            paramsMap.put("background_delay_times", delayTimes);
        }
        return paramsMap;
    }

    /**
     * JSON array string of each entry's value in list order, or null for a null or empty list.
     */
    private String buildDelayTimes(ArrayList<DelayTimeInfo> ads) {
        if (ads != null && ads.size() > 0) {
            JSONArray array = new JSONArray();
            for (DelayTimeInfo ad : ads) {
                array.put(ad.getValue());
            }
            return array.toString();
        }
        return null;
    }

    private void putIfPresent(Map<String, Object> params, String key, Object value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Queues the runnable on the main looper.
     */
    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public synchronized Map<String, Object> buildAdParams(String posId, AdInfo ad, Context context) {
        String adUrl = null;
        // A null provider map becomes an empty HashMap; with a null ad only that map is returned.
        Map<String, Object> params = paramProvider.buildParams(getContext());
        if (params == null) {
            params = new HashMap<>();
        }
        if (ad != null) {
            String aid = AdUtil.getWeiboAid(context);
            if (!TextUtils.isEmpty(aid)) {
                params.put("aid", aid);
            }
            params.put("posid", posId);
            params.put("adid", ad.getAdId());
            params.put("type", ad.getType().ordinal());
            params.put("adword", ad.getAdWord());
            params.put("adwordid", ad.getAdWordId());
            params.put("tokenid", ad.getTokenId());

            String sizeStr = null;
            // Size and adurl depend on the view type: flash uses full-screen pixels and
            // defaultUrl, a banner uses its AdSize and the ad's own URL, and any other view gets a
            // null size and an empty adurl.
            if (adView instanceof FlashAdLayout) {
                // flash
                DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
                sizeStr = metrics.widthPixels + "x" + metrics.heightPixels;
                adUrl = defaultUrl;
            } else if (adView instanceof WeiboBannerAd) {
                sizeStr = adSize.getWidthInPixels(context) + "x" + adSize.getHeightInPixels(context);
                adUrl = ad.getAdUrl();
            }
            params.put("size", sizeStr);
            if (adUrl != null) {
                params.put("adurl", adUrl);
            } else {
                params.put("adurl", "");
            }

            // uid is added only when the cache has one.
            if (getUid() != null) {
                params.put("uid", getUid());
            }
            params.put("platform", "android");
            // Unlike buildParams, missing device values are sent as empty strings, so these keys
            // are always present.
            params.put("aduserid", DeviceInfo.getAndroidId(context) == null ? "" : DeviceInfo.getAndroidId(context));
            params.put("imei", DeviceInfo.getImei(context) == null ? "" : DeviceInfo.getImei(context));
            params.put("mac", DeviceInfo.getMacAddress(context) == null ? "" : DeviceInfo.getMacAddress(context));
            params.put("ua", AdUtil.getUserAgent(context) == null ? "" : AdUtil.getUserAgent(context));
            params.put("sdkversion", "4.1.0");
            params.put("net_type", NetworkUtil.getNetworkClass(context) + "");
        }
        return params;
    }

    public abstract void onAdError(final RequestParams.ErrorCode errorCode);

    public abstract void prepareView();

    public abstract void startAd();

    public void fetchInBackground() {
        // Each call starts a new thread, and nothing is loaded without a context; the main-looper
        // handler is passed along to the refresh cache.
        new Thread() {
            @Override
            public void run() {
                Context context = getContext();
                if (context != null) {
                    AdCacheManager.getRefreshCache(context).loadAds(getContext(), getUid(), posId, handler);
                }
            }
        }.start();
    }


    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Set ad state.
     *
     * @param ad    ad info.
     * @param state ad state.
     */
    public synchronized void saveAdState(AdInfo ad, int state) {
        // A null ad is ignored. The runnable runs at once on the calling thread inside this
        // synchronized method, so the cache write finishes before the method returns.
        if (ad != null) {
            final AdInfo adInfo = ad;
            final AdInfo.AdFrequency freq = adInfo.getFrequency();
            final int newState = state;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // An ad with a frequency keeps its state there and is saved through the
                    // frequency cache; one without stores the state on itself and is saved through
                    // the ad cache.
                    if (freq == null) {
                        adInfo.setState(newState);
                        AdCacheManager.getAdCache(getContext()).updateAd(posId, adInfo);
                    } else {
                        freq.setState(newState);
                        AdCacheManager.getFrequencyCache(getContext()).updateFrequency(posId, adInfo, freq);
                    }
                }
            };
            runnable.run();
        }

    }

    public synchronized void recordShow() {
        // With an ad id the count comes from config, e.g. uid u1 and adid a9 read
        // show_times_u1_a9, and 2 stored becomes 3 and is written back; without an ad id the ad's
        // own display count is used and nothing is stored.
        String adid = ad.getAdId();
        int count = ad.getDisplayCount();
        if (!TextUtils.isEmpty(adid)) {
            String uid = AdCacheManager.getAdCache(getContext()).getUid();
            count = ConfigUtils.getInt(getContext(), "show_times_" + uid + "_" + adid, 0);
            count++;
            ConfigUtils.putInt(getContext(), "show_times_" + uid + "_" + adid, count);
        }
        AdInfo.AdFrequency frequency = ad.getFrequency();

        // The limit is the frequency's maximum when the ad has a frequency, else the ad's; with a
        // maximum of 3 the third show calls saveAdState(ad, 0).
        if (count >= (frequency == null ? ad.getMaxShowTimes() : frequency.getMaxShowTimes())) {
            saveAdState(ad, 0);
        }
    }

    @Override
    public synchronized void setCurrentAd(AdInfo ad) {
        // Clears loaded so the new ad is treated as not yet loaded.
        loaded = false;
        this.ad = ad;
    }

    public final synchronized void saveAd(final AdInfo ad, final int pos) {

        // Saved under this view's posid at position pos in the ad cache.
        AdCacheManager.getAdCache(getContext()).saveAd(posId, ad, pos);
    }

    public boolean isShowLimitReached() {
        // Reads the same count as recordShow without incrementing it; a null uid still forms a
        // key, such as show_times_null_a9, by string concatenation.
        String adid = ad.getAdId();
        int count = ad.getDisplayCount();
        if (!TextUtils.isEmpty(adid)) {
            String uid = AdCacheManager.getAdCache(getContext()).getUid();
            count = ConfigUtils.getInt(getContext(), "show_times_" + uid + "_" + adid,
                    0);
        }
        AdInfo.AdFrequency frequency = ad.getFrequency();
        // True once the count reaches the limit: stored 3 with a maximum of 3 returns true, stored
        // 2 returns false.
        if (count >= (frequency == null ? ad.getMaxShowTimes() : frequency.getMaxShowTimes())) {
            return true;
        } else {
            return false;
        }
    }

}
