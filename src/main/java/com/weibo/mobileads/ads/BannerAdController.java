/*
 * Drives a banner ad position through load, display, click and refresh. startAd requests an ad
 * only when the controller is not closed, has no active loader and is visible. prepareView then
 * reuses or replaces the banner's child view, starts or pauses it, records the display and
 * schedules the next load from the ad's refresh interval. A failed load hides the layout and
 * retries after 30 seconds, and a click on a BANNERAD_CAN ad saves it and reloads at once. Action
 * reports are built by BannerActionReportTask and sent through an AdFetchTask.
 */
package com.weibo.mobileads.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.weibo.mobileads.AdCacheManager;
import com.weibo.mobileads.AdFetchTask;
import com.weibo.mobileads.AdRequestFactory;
import com.weibo.mobileads.AsyncTaskBase;
import com.weibo.mobileads.ClickTracker;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.util.AdState;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.ConfigUtils;
import com.weibo.mobileads.util.DeviceInfo;
import com.weibo.mobileads.util.MonitorParser;
import com.weibo.mobileads.view.AdViewFactory;
import com.weibo.mobileads.view.FlashAdLayout;
import com.weibo.mobileads.view.WeiboBannerAd;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdController extends BaseAdView {

    /**
     * Read only by startAd here; while it is true, startAd does nothing but clear refreshing.
     */
    private boolean closed;
    /**
     * Set by handleClick, and cleared by startAd before a load and by setCurrentAd; isClicked
     * returns it.
     */
    private boolean clicked;
    /**
     * False until setVisible is called, so startAd does nothing before the banner reports itself
     * visible.
     */
    private boolean visible;
    /**
     * Lets startAd load even when the banner is not shown or the SDK is disabled; startAd clears
     * it once used.
     */
    private boolean forceRefresh;
    /**
     * True from scheduleRefresh until a load is skipped, fails or is displayed, or until
     * cancelRefresh runs.
     */
    private boolean refreshing;
    private Hashtable<String, String> extras = new Hashtable<String, String>();
    /**
     * Last action report started; if it is still running it is canceled before the next one is
     * created.
     */
    private AdFetchTask reportTask;

    public BannerAdController(Context context, String posId, WeiboBannerAd banner, AdSize adSize,
                              RequestParams paramProvider) {
        super(context, posId, banner, adSize, paramProvider);
    }

    /** The banner view tells whether it is on screen; only a visible banner loads ads. */
    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * Builds the request params for an action report and, once they are ready, sends them with a
     * fresh AdFetchTask.
     */
    class BannerActionReportTask extends AsyncTaskBase<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> loadParams(String... params) {
            return buildParams();
        }

        @Override
        protected void applyParams(Map<String, Object> result) {
            super.applyParams(result);
            // A null result sends nothing and leaves any running report alone.
            if (result != null) {
                if (reportTask != null && reportTask.getStatus() == AsyncTaskBase.TaskStatus.RUNNING) {
                    reportTask.cancel(true);
                }
                if (paramProvider != null && result != null) {
                    try {
                        // buildActionJson yields "[]" when no ad has a click, display or close
                        // count, so an empty action list is never sent.
                        if (null != result.get("action")
                                && !result.get("action").equals("[]")
                                ) {
                            reportTask = new AdFetchTask(getContext().getApplicationContext(),
                                    posId, result, true);
                            reportTask.execute();
                        }
                    } catch (Throwable t) {
                    }
                }
            }
        }
    }

    /**
     * The base reset is skipped for a FlashAdLayout view, but refresh is canceled in every case so
     * no timer outlives the reset.
     */
    @Override
    public final synchronized void reset() {
        extras.clear();
        if (adView instanceof FlashAdLayout) {
        } else {
            super.reset();
        }
        cancelRefresh();
    }

    /**
     * Extends the base params with uid, the action list and this position's refresh history. The
     * history becomes nested JSON of the same shape, e.g. {"a":{"b":[1,2]}}. A JSONException
     * inside one outer entry drops only that entry.
     */
    @Override
    public synchronized Map<String, Object> buildParams() {
        Map<String, Object> params = super.buildParams();

        if (null != getUid()) {
            params.put("uid", getUid());
        }

        String action = buildActionJson();
        // buildActionJson returns a string in every path, "[]" at least, so action is always added
        // here.
        if (action != null) {
            params.put("action", action);
        }

        Map<String, Map<String, List<Long>>> refreshCounts = AdCacheManager.getRefreshCache(getContext()).getRefreshCounts(posId);
        if (refreshCounts != null) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Map<String, List<Long>>> entry : refreshCounts.entrySet()) {
                Map<String, List<Long>> refreshMap = entry.getValue();
                if (refreshMap != null) {
                    JSONObject mapJson = new JSONObject();
                    try {
                    for (Map.Entry<String, List<Long>> mapEntry : refreshMap.entrySet()) {
                            JSONArray timesJson = new JSONArray(mapEntry.getValue());
                        mapJson.put(mapEntry.getKey(), timesJson);
                    }
                        json.put(entry.getKey(), mapJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            params.put("refreshcount", json);
        }
        return params;
    }

    /**
     * Serializes per-ad counters for this position into a JSON array string. Stored ads are
     * filtered to posId, and the current ad is appended when no stored entry has its ad id. With
     * an empty store, the current ad alone is used.
     */
    private synchronized String buildActionJson() {
        Context context = getContext();
        List<AdInfo> ads = AdCacheManager.getAdStore(context).getAds();
        if (!ads.isEmpty()) {
            boolean added = false;
            List<AdInfo> filtered = new ArrayList<AdInfo>();

            for (AdInfo candidate : ads) {
                if (posId.equals(candidate.getPosId())) {
                    filtered.add(candidate);
                    if (ad != null && candidate != null && candidate.getAdId().equals(ad.getAdId())) {
                        added = true;
                    }
                }
            }

            // 如果新刷到的广告尚未更新到本地存储
            if (!added && ad != null) {
                filtered.add(ad);
            }
            ads = filtered;
        } else if (ad != null) {
            ads.add(ad);
        }

        Map<String, List<Long>> displayTimesCache = AdCacheManager.getDisplayTimesCache(context).getDisplayTimes(posId);
        Map<String, Integer> clickCountCache = AdCacheManager.getLinkCountCache(context).getLinkCounts();

        JSONArray jsonArray = new JSONArray();
        try {
            long closeQuicklyTime = ConfigUtils.getLong(context, "closequicklytime", 0L);
            for (AdInfo adInfo : ads) {
                // Ads with no click, display or close recorded are left out: counts 0/0/0 skip the
                // ad, while 0 clicks and 1 display include it.
                if (adInfo.getClickCount() <= 0 && adInfo.getDisplayCount() <= 0 && adInfo.getCloseCount() <= 0) {
                    continue;
                }
                JSONObject params = new JSONObject();
                params.put("adid", adInfo.getAdId());
                params.put("posid", adInfo.getPosId());
                params.put("aduserid", DeviceInfo.getImei(getContext()));
                params.put("adwordid", adInfo.getAdWordId());
                params.put("close", adInfo.getCloseCount());
                params.put("displaycount", adInfo.getDisplayCount());
                params.put("clickcount", adInfo.getClickCount());
                params.put("format", AdState.params.get(adInfo.getPosId()));
                // Attention and forward types equal to 2 are sent as a flag of 1; any other value
                // adds no key.
                if (adInfo.getAttentionType() == 2) {
                    params.put("attention", 1);
                }
                if (adInfo.getForwardType() == 2) {
                    params.put("forward", 1);
                }
                // Display times and link counts come from per-context caches, and linkcount is
                // sent only when it is positive.
                if (displayTimesCache.containsKey(adInfo.getAdId())) {
                    params.put("displaytimes", new JSONArray(displayTimesCache.get(adInfo.getAdId())));
                }
                if (clickCountCache.containsKey(adInfo.getAdId()) && clickCountCache.get(adInfo.getAdId()) > 0) {
                    params.put("linkcount", clickCountCache.get(adInfo.getAdId()));
                }
                // When the closequicklytime config is positive it goes on every entry, and
                // upload_quickly_close is stored as 1.
                if (closeQuicklyTime > 0) {
                    params.put("closequicklytime", closeQuicklyTime);
                    ConfigUtils.putInt(context, "upload_quickly_close", 1);
                }

                params.put("sdkversion", "4.1.0");
                jsonArray.put(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Entries built before an exception are kept; if none were built, the result is "[]".
        return jsonArray.toString();
    }

    public synchronized String getUserId() {
        return getUid();
    }

    /**
     * Records that the current ad was displayed: display time, show count and impression, then an
     * action report and the monitor URLs. prepareView calls it after the view is in place.
     */
    public synchronized void onAdClicked() {
        Context context = getContext();
        if (ad == null || context == null) {
            return;
        }
        // 直接展现的，都在此处记录展现时间
        AdCacheManager.getDisplayTimesCache(getContext()).recordDisplay(getUserId(), posId, ad, handler);
        // compareAndSet flips the shared flag from true to false, so only the first call after the
        // flag is set clears this ad's link count.
        if (AdUtil.initialized.compareAndSet(true, false)) {
            AdCacheManager.getLinkCountCache(getContext()).clearLinkCount(ad.getAdId());
        }
        recordShow();
        reportAction();

        String monitorUrls = ad.getMonitorUrls();

        AdUtil.trackImpression(ad.getAdId());
        if (!TextUtils.isEmpty(monitorUrls)) {
            AdUrlReporter.getInstance().reportUrls(MonitorParser.parseMonitors(monitorUrls));
        }
    }

    /**
     * Marks the click before any check, so isClicked is true even when nothing is tracked. Flash
     * layouts return early. Other views run the click tracker on its own thread, track the click
     * and its monitor URLs, and store the click.
     */
    @Override
    public synchronized void handleClick() {
        clicked = true;
        Context context = getContext();
        if (ad == null || context == null || adView instanceof FlashAdLayout) {
            return;
        }

        try {
            ClickTracker tracker = new ClickTracker(AdState.AdUrls.getClickAdUrl(), buildAdParams(posId, ad, context), context, null);

            new Thread(tracker).start();
        } catch (Exception e) {
        }

        String monitorUrls = ad.getMonitorUrls();
        AdUtil.trackClick(ad.getAdId());
        if (!TextUtils.isEmpty(monitorUrls)) {
            AdUrlReporter.getInstance().trackUrls(MonitorParser.parseMonitors(monitorUrls));
        }

        AdCacheManager.getClickCache(getContext()).recordClick(posId, ad);

        AdInfo.BannerAdType currentType = ad.getBannerAdType();
        int adType = currentType.getValue();
        // For a WeiboBannerAd the pending refresh is dropped and the page's isClicked script flag
        // is reset. A BANNERAD_CAN ad is also saved with state 0, and a new load starts at once
        // through scheduleRefresh(0).
        if (adView instanceof WeiboBannerAd) {
            cancelRefresh();
            getWebView().loadUrl("javascript:isClicked=false;");
            if (adType == AdInfo.BannerAdType.BANNERAD_CAN.getValue()) {

                saveAd(ad, 0);
                saveAdState(ad, 0);

                scheduleRefresh(0);
            }
        }
    }

    /**
     * Writes the current ad back to the ad store for this position.
     */
    @Override
    public synchronized void handleClose() {
        Context context = getContext();
        if (ad == null || context == null) {
            return;
        }
        AdCacheManager.getAdStore(getContext()).updateAd(posId, ad);
    }

    /**
     * Ends the current load. If the banner layout was visible, its actions are reported before it
     * is hidden, and a new load is scheduled 30000 ms, or 30 seconds, later. The listener gets the
     * error code in every case.
     */
    @Override
    public final synchronized void onAdError(RequestParams.ErrorCode errorCode) {
        refreshing = false;
        loadTask = null;
        if (adView instanceof WeiboBannerAd) {
            if (((WeiboBannerAd) adView).getAdLayout().getVisibility() == View.VISIBLE) {
                reportAction();
            }
            ((WeiboBannerAd) adView).getAdLayout().setVisibility(View.GONE);
            scheduleRefresh(30000);
        }
        if (listener != null) {
            listener.onAdLoadedWithListener(adView, errorCode);
        }
    }

    /**
     * Shows the loaded ad unless its show limit is reached. In that case the ad is only saved with
     * state 0 and the listener is not called. paused is set in both cases.
     */
    @Override
    public final synchronized void prepareView() {
        if (ad == null) {
            return;
        }
        paused = true;
        if (isShowLimitReached()) {
            loadTask = null;
            saveAd(ad, 0);
        } else {
            refreshing = false;
            loadTask = null;

            if (adView instanceof WeiboBannerAd) {
                // An exception here skips the rest of the banner setup, yet the display is still
                // recorded and the listener notified below.
                try {
                    // Child 0 is rebound to the new ad when its tag is the same object as the ad
                    // type; otherwise it is replaced. A missing or untagged child means a new view
                    // is added at index 0.
                    View curView = getContainer().getChildAt(0);
                    if (curView != null && curView.getTag() != null) {
                        if (curView.getTag() == ad.getType()) {
                            AdViewFactory.getInstance(getContext()).bindView(curView, ad, this);
                        } else {
                            getContainer().removeView(curView);
                            View view = AdViewFactory.getInstance(getContext()).createView(ad, this);
                            getContainer().addView(view, 0);
                        }
                    } else {
                        View view = AdViewFactory.getInstance(getContext()).createView(ad, this);
                        getContainer().addView(view, 0);
                    }

                    // Unlimited banners are paused rather than started.
                    if (AdInfo.BannerAdType.BANNERAD_UNLIMITED.getValue() != ad.getBannerAdType().getValue()) {
                        adView.onAdStart();
                    } else {
                        adView.onAdPause();
                    }

                    // The interval is in seconds: 60 schedules the next load after 60000 ms, and
                    // zero or less schedules nothing.
                    int interval = ad.getRefreshInterval();
                    if (interval > 0) {
                        scheduleRefresh(interval * 1000);
                    }
                } catch (Exception e) {
                }
            } else {
                View view = AdViewFactory.getInstance(getContext()).createView(ad, this);
                getContainer().addView(view, 0);
                getContainer().setVisibility(View.VISIBLE);
            }

            // Display recording and reporting run for both view types, after the view is in place.
            onAdClicked();
            if (listener != null) {
                listener.onAdLoaded(adView);
            }
        }
    }

    /**
     * Checks run in order: closed, an active loader, then visibility. A hidden banner leaves
     * refreshing unchanged. A visible one fetches in the background, then requests an ad only if
     * forceRefresh is set or the banner is shown and the SDK is enabled.
     */
    @Override
    public synchronized void startAd() {
        if (closed) {
            refreshing = false;
        } else if (hasLoader()) {
            refreshing = false;
        } else if (visible) {
            clicked = false;
            fetchInBackground();
            if (paramProvider != null && adView instanceof WeiboBannerAd) {
                if (forceRefresh || (((WeiboBannerAd) adView).isShown() && AdUtil.isSdkEnabled())) {
                    forceRefresh = false;
                    paused = false;
                    try {
                        // prepareView and onAdError clear loadTask when this request ends.
                        loadTask = AdRequestFactory.createAdRequest(this);
                        loadTask.onResult(paramProvider);
                    } catch (Throwable e) {
                    }
                } else {
                    refreshing = false;
                }
            } else {
                refreshing = false;
            }
        }
    }

    /**
     * Removing the pending refresh first keeps at most one pending helper. A delay of 0 calls
     * startAd now unless a loader exists. Any other delay posts helper that many milliseconds
     * later. If helper or handler is null, nothing is posted, though refreshing stays true.
     */
    public final synchronized void scheduleRefresh(int delay) {
        refreshing = true;
        if (null != helper && null != handler) {
            handler.removeCallbacks(helper);    //移除已有的刷新计时器，避免adview的创建和删除产生多个计时器
        }
        if (delay == 0) {
            if (!hasLoader()) {
                startAd();
            }
        } else {
            if (helper != null && handler != null) {
                handler.postDelayed(helper, delay);
            }
        }
    }

    /**
     * Clears refreshing and drops any pending refresh; a load already under way is not stopped.
     */
    public final synchronized void cancelRefresh() {
        refreshing = false;
        if (null != helper && null != handler) {
            handler.removeCallbacks(helper);    //移除已有的刷新计时器，避免adview的创建和删除产生多个计时器
        }
    }

    @Override
    public final synchronized void onShown() {
    }

    @Override
    public synchronized AdInfo getCurrentAd() {
        return ad;
    }

    /**
     * A newly set ad always starts unclicked.
     */
    @Override
    public synchronized void setCurrentAd(AdInfo ad) {
        clicked = false;
        this.ad = ad;
    }

    @Override
    public synchronized boolean isClicked() {
        return clicked;
    }

    @Override
    public final synchronized void onLoadFailed(RequestParams.ErrorCode errorCode) {
    }

    /**
     * After the base handling, a banner starts loading at once.
     */
    @Override
    public final synchronized void notifyShown() {
        super.notifyShown();
        if (adView instanceof WeiboBannerAd) {
            scheduleRefresh(0);
        }
    }

    /**
     * A successful load goes to onShown, which does nothing for banners, while a failure goes
     * through onAdError.
     */
    @Override
    public void onSuccess() {
        onShown();
    }

    @Override
    public void onFailure(RequestParams.ErrorCode errorCode) {
        onAdError(errorCode);
    }

    /**
     * Each call starts a new report task; overlap with an earlier send is handled in
     * BannerActionReportTask.
     */
    public final synchronized void reportAction() {
        BannerActionReportTask task = new BannerActionReportTask();
        task.execute();
    }

    /**
     * Shows the container for a true result and hides it otherwise.
     */
    @Override
    public void onLoadFinished(boolean result) {
        if (result) {
            getContainer().setVisibility(View.VISIBLE);
        } else {
            getContainer().setVisibility(View.GONE);
        }
    }
}
