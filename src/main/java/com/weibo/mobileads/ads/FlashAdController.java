/*
 * Drives a full-screen flash ad through load, display, click and close. startAd requests an ad at
 * once. prepareView then either shows the ad or ends in closeAd when there is no ad, the show
 * limit is reached or the ad has no URL. Showing records display time, impression and monitor
 * URLs, and adds a ClickView overlay when the ad has materials. Clicks and closes update the
 * caches and send an action report through FlashActionReportTask, which hands the built params to
 * an AdFetchTask. Unlike the banner controller, it schedules no refresh of its own.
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
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.util.AdState;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.ConfigUtils;
import com.weibo.mobileads.util.DeviceInfo;
import com.weibo.mobileads.util.MonitorParser;
import com.weibo.mobileads.view.AdViewFactory;
import com.weibo.mobileads.view.ClickView;
import com.weibo.mobileads.view.FlashAdLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashAdController extends BaseAdView {
    /**
     * Set by handleClick and cleared by startAd and setCurrentAd; isClicked returns it.
     */
    private boolean clicked;
    public static int UNSET_INTERVAL = -1;
    /**
     * 5 × 60 × 1000 = 300000 ms, or five minutes.
     */
    public static int REFRESH_INTERVAL_MS = 5 * 60 * 1000;
    /**
     * Last action report started by FlashActionReportTask.
     */
    private AdFetchTask reportTask;
    private boolean pending;

    public FlashAdController(Context context, String posId, FlashAdLayout layout) {
        super(context, posId, layout, null, null);
    }

    /**
     * The base reset is skipped for FlashAdLayout views. Pending helper callbacks are removed
     * whenever a handler exists.
     */
    @Override
    public final synchronized void reset() {
        if (!(adView instanceof FlashAdLayout)) {
            super.reset();
        }
        if (null != handler) {
            handler.removeCallbacks(helper);    //移除已有的刷新计时器，避免adview的创建和删除产生多个计时器
        }
    }

    /**
     * Adds the same uid, action list and refresh history as the banner controller, but action is
     * left out when there is nothing to report. Unlike the banner version, this method is not
     * synchronized.
     */
    @Override
    public Map<String, Object> buildParams() {

        Map<String, Object> params = super.buildParams();

        if (null != getUid()) {
            params.put("uid", getUid());
        }

        String action = buildActionJsonArray();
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
     * Returns null when the store is empty or holds no ad for posId, so buildParams omits action.
     * The current ad is not added when it is missing from the store.
     */
    private String buildActionJsonArray() {
        List<AdInfo> ads = AdCacheManager.getAdStore(getContext()).getAds();
        if (ads.isEmpty()) { // 没有广告信息直接跳过
            return null;
        }

        List<AdInfo> filtered = new ArrayList<AdInfo>();
        for (AdInfo candidate : ads) {
            if (posId.equals(candidate.getPosId())) {
                filtered.add(candidate);
            }
        }
        if (filtered.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (AdInfo adInfo : filtered) {
                // Ads without any click, display or close are skipped. If every ad is skipped the
                // result is "[]", which the report task does not send.
                if (adInfo.getClickCount() <= 0 && adInfo.getDisplayCount() <= 0 && adInfo.getCloseCount() <= 0) {
                    continue;
                }
                JSONObject params = new JSONObject();
                params.put("adid", adInfo.getAdId());
                params.put("posid", adInfo.getPosId());
                params.put("aduserid", DeviceInfo.getImei(getContext()));
                // Unlike the banner report, each entry also carries the ad word itself.
                params.put("adword", adInfo.getAdWord());
                params.put("adwordid", adInfo.getAdWordId());
                params.put("close", adInfo.getCloseCount());
                params.put("displaycount", adInfo.getDisplayCount());
                params.put("clickcount", adInfo.getClickCount());
                params.put("format", AdState.params.get(adInfo.getPosId()));
                params.put("sdkversion", "4.1.0");
                jsonArray.put(params);
            }
        } catch (Exception e) {
        }
        return jsonArray.toString();
    }

    /**
     * Marks the click first. For any URL but the close one, it then tracks the click and its
     * monitor URLs. The click tracker, click cache and action report still run for the close URL.
     */
    @Override
    public void handleClick() {
        clicked = true;

        Context context = getContext();
        if (ad == null || context == null) {
            return;
        }
        //只记录广告被用户点击的上报，关闭按钮不记录
        if (!"wbad://closead".equalsIgnoreCase(defaultUrl)) {
            AdUtil.trackClick(ad.getAdId());
            String monitorUrls = ad.getMonitorUrls();
            if (!TextUtils.isEmpty(monitorUrls)) {
                AdUrlReporter.getInstance().trackUrls(MonitorParser.parseMonitors(monitorUrls));
            }
        }

        ClickTracker tracker = new ClickTracker(AdState.AdUrls.getClickAdUrl(), buildAdParams(posId, ad, context), context, null);

        new Thread(tracker).start();

        AdCacheManager.getClickCache(getContext()).recordClick(posId, ad);

        // 检查点击次数限制，调整保存状态
        AdInfo.AdFrequency currentFreq = ad.getFrequency();
        // Unlimited ads never reach a click limit. Others compare the old click count to
        // clickLimit, or the frequency count to its maximum; e.g. a count of 3 with maxCount 3
        // saves the ad with state 0.
        if (ad.getBannerAdType().getValue() != AdInfo.BannerAdType.BANNERAD_UNLIMITED.getValue()) {
            if (currentFreq == null) { // 老的统计方式
                if (ad.getClickCount() >= ad.getClickLimit()) {
                    saveAd(ad, 0);
                }
            } else {
                if (currentFreq.getCount() >= currentFreq.getMaxCount()) {
                    saveAd(ad, 0);
                }
            }
        }

        reportAction();
    }

    /**
     * The parameter shadows the clicked field; true records a close. The show count and action
     * report are sent whenever an ad exists. Every path of prepareView that shows nothing calls
     * this with false.
     */
    public void closeAd(boolean clicked) {
        if (ad != null) {
            // 调整保存状态
            if (clicked) {
                AdCacheManager.getCloseCache(getContext()).recordClose(posId, ad);
            }

            recordShow();
            reportAction();
        }
    }

    /**
     * Writes the current ad back to the ad store for this position.
     */
    @Override
    public void handleClose() {
        Context context = getContext();
        if (ad == null || context == null) {
            return;
        }
        AdCacheManager.getAdStore(getContext()).updateAd(posId, ad);
    }

    /**
     * There is no visibility or loader check: each call refreshes the cache in the background,
     * requests an ad at once and replaces loadTask.
     */
    @Override
    public synchronized void startAd() {
        clicked = false;
        pending = false;
        // The cached ads are refreshed for the next start while one of them is picked now.
        fetchInBackground();
        loadTask = AdRequestFactory.createAdRequest(this);
        loadTask.onResult(paramProvider);
    }

    /**
     * Clears the load state and passes the error to the listener; no retry is scheduled.
     */
    @Override
    public final synchronized void onAdError(RequestParams.ErrorCode errorCode) {
        pending = false;
        loadTask = null;
        if (listener != null) {
            listener.onAdLoadedWithListener(adView, errorCode);
        }
    }

    /**
     * Requires a non-null ad. The count is the stored show_times value for the store's uid and
     * this ad id, default 0, or the ad's display count when the id is empty. The limit comes from
     * the frequency settings when present; e.g. 3 shows against a limit of 3 returns true.
     */
    @Override
    public boolean isShowLimitReached() {
        String adId = ad.getAdId();
        int current = ad.getDisplayCount();
        if (!TextUtils.isEmpty(adId)) {
            current = ConfigUtils.getInt(getContext(), "show_times_" + AdCacheManager.getAdStore(getContext()).getUid() + "_" + adId, 0);
        }
        // 如果配置了频次检测
        AdInfo.AdFrequency frequency = ad.getFrequency();
        // 检查展现次数限制
        int limit = (frequency == null) ? ad.getMaxShowTimes() : frequency.getMaxShowTimes();
        return current >= limit;
    }

    /**
     * paused is set before anything else. Only an ad under its show limit with a non-empty URL is
     * displayed; every other case goes through closeAd(false).
     */
    @Override
    public void prepareView() {
        paused = true;
        if (ad == null) {
            closeAd(false);
        } else {
            // 如果超过显示次数，由不显示了
            if (isShowLimitReached()) {
                saveAd(ad, 0);
                closeAd(false);
            } else {
                pending = false;

                if (!TextUtils.isEmpty(ad.getUrl())) {
                    // 直接展现的，都在此处记录展现时间
                    AdCacheManager.getDisplayTimesCache(getContext()).recordDisplay(getUserId(), posId, ad, handler);
                    //直接展现广告的，对广告进行检测
                    AdUtil.trackImpression(ad.getAdId());

                    String monitorUrls = ad.getMonitorUrls();
                    if (!TextUtils.isEmpty(monitorUrls)) {
                        AdUrlReporter.getInstance().reportUrls(MonitorParser.parseMonitors(monitorUrls));
                    }

                    // loadTask is cleared before the view is added, which ends the current
                    // request.
                    loadTask = null;
                    View view = AdViewFactory.getInstance(getContext()).createView(ad, this);
                    getContainer().addView(view, 0);
                    // When materials exist, a ClickView is appended after the ad view, so it is
                    // drawn on top with the layout as its click listener.
                    if (ad.getMaterials() != null && ad.getMaterials().size() > 0) {
                        // enableIcon is false only when AdUtil.not on the layout's
                        // switch-background flag gives false and the view is tagged
                        // AdInfo.AdType.VIDEO.
                        boolean enableIcon = AdUtil.not(((FlashAdLayout) adView).isSwitchBackground()) || !AdInfo.AdType.VIDEO.equals(view.getTag());
                        ClickView clickView = new ClickView(getContext(), ad, enableIcon);
                        clickView.setOnFlashAdClickListener((FlashAdLayout) adView);
                        getContainer().addView(clickView);
                    }

                    getContainer().setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onAdLoaded(adView);
                    }
                } else {
                    closeAd(false);
                }
            }
        }

    }

    public synchronized String getUserId() {
        return getUid();
    }

    /**
     * Replaces the params passed to the next startAd request.
     */
    public void setParamProvider(RequestParams paramProvider) {
        this.paramProvider = paramProvider;
    }

    /**
     * Calls the listener's onLoadStart; onSuccess routes here.
     */
    @Override
    public final synchronized void onShown() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public final synchronized void onLoadFailed(RequestParams.ErrorCode errorCode) {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    @Override
    public AdInfo getCurrentAd() {
        return ad;
    }

    @Override
    public void setCurrentAd(AdInfo ad) {
        clicked = false;
        this.ad = ad;
    }

    @Override
    public boolean isClicked() {
        return clicked;
    }

    @Override
    public final synchronized void notifyShown() {
        super.notifyShown();
    }

    @Override
    public void onSuccess() {
        onShown();
    }

    /**
     * A failed request only reaches onLoadFailed, so loadTask and pending are not reset the way
     * onAdError resets them.
     */
    @Override
    public void onFailure(RequestParams.ErrorCode errorCode) {
        onLoadFailed(errorCode);
    }

    /**
     * Each call starts a new report task.
     */
    public final synchronized void reportAction() {
        FlashActionReportTask task = new FlashActionReportTask();
        task.execute();
    }

    @Override
    public void onLoadFinished(boolean result) {
        if (result) {
            getContainer().setVisibility(View.VISIBLE);
        } else {
            getContainer().setVisibility(View.GONE);
        }
    }

    class FlashActionReportTask extends AsyncTaskBase<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> loadParams(String... params) {
            return buildParams();
        }

        /**
         * If the previous report is still running, it is canceled and this result is dropped. A
         * new report is sent only when none is running and the action list is present and not
         * "[]".
         */
        @Override
        protected void applyParams(Map<String, Object> result) {
            super.applyParams(result);
            if (reportTask != null && reportTask.getStatus() == AsyncTaskBase.TaskStatus.RUNNING) {
                reportTask.cancel(true);
            } else {
                if (paramProvider != null) {
                    try {
                        if (null != result && null != result.get("action")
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

}
