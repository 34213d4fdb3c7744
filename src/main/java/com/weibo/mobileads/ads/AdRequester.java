/*
 * Builds an ad request for one position and keeps refreshing it on a timer. requestAd starts a
 * FetchTask whose doInBackground assembles the parameter map from the param provider, device data,
 * cached uid, recorded ad actions, refresh counts and delay times, with the caller's params
 * layered on last; onPostExecute then starts an AdFetchTask with this requester as its listener.
 * onSuccess and onFailure notify observers and callbacks and post RefreshTask on the main-looper
 * handler after refreshDelay, and RefreshTask calls requestAd again, so each finished fetch
 * schedules the next. The static instance lets scheduleRefresh reach the most recently constructed
 * requester.
 */
package com.weibo.mobileads.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weibo.mobileads.AdAsyncTask;
import com.weibo.mobileads.AdCacheManager;
import com.weibo.mobileads.AdFetchTask;
import com.weibo.mobileads.AdLoadListener;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.DelayTimeInfo;
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.util.AdState;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.ConfigUtils;
import com.weibo.mobileads.util.DeviceInfo;
import com.weibo.mobileads.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests ads in the background and schedules periodic refreshes.
 */
public class AdRequester implements AdLoadListener {

    /**
     * Default gap between fetches: 5 * 60 * 1000 = 300000 ms, five minutes. Each new requester
     * copies it into refreshDelay when constructed, so changing it later does not affect
     * requesters that already exist.
     */
    public static int defaultInterval = 5 * 60 * 1000;
    /**
     * 15 * 1000 = 15000 ms, fifteen seconds.
     */
    public static int retryInterval = 15 * 1000;
    /**
     * Most recently constructed requester; each constructor call overwrites it, and
     * scheduleRefresh acts only on this one.
     */
    private static AdRequester instance = null;
    /**
     * Bound to the main looper, so RefreshTask and therefore requestAd run on the main thread
     * whichever thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LinkedList<AdLoadListener> callbacks = new LinkedList<>();
    private AdFetchTask task;
    private Set<AdHost> observers = new HashSet<>();
    private Map<String, Object> params;
    private AdHost contextProvider;
    /**
     * One RefreshTask per requester; postRefresh removes and reposts this same object, which keeps
     * at most one refresh pending at a time.
     */
    private RefreshTask refreshTask = new RefreshTask(this);
    private RequestParams paramProvider;
    private int refreshDelay = defaultInterval;

    /**
     * @param contextProvider the host whose context the device data is read from.
     * @param params          the caller's request params, holding at least "posid".
     */
    public AdRequester(AdHost contextProvider, Map<String, Object> params) {
        this.contextProvider = contextProvider;
        this.params = params;
        // Publishing this here makes the newest requester the target of scheduleRefresh; earlier
        // requesters keep their own pending refreshes.
        instance = this;
    }

    /**
     * Schedule a refresh operation for ads.
     *
     * @param delayTime the delay time in milliseconds.
     */
    public static void scheduleRefresh(int delayTime) {
        // Does nothing before any requester has been constructed.
        if (instance != null) {
            instance.postRefresh(delayTime);
        }

    }

    /**
     * Skips null keys and null values, so device data that cannot be read is left out of the
     * request instead of being sent as null.
     */
    private void putIfPresent(Map<String, Object> params, String key, Object value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Incorporate other request params, such as uid.
     *
     * @return the request params binders provided.
     */
    private Map<String, Object> buildParams() {
        // Without a context no device data can be read, so an empty map is returned;
        // FetchTask.onPostExecute still starts a fetch with it because it is not null.
        Context context = contextProvider.getContext();
        if (context == null) {
            return new ConcurrentHashMap<>();
        }

        // Base map is the param provider's map when one is set, otherwise an empty HashMap; later
        // puts overwrite any provider key with the same name.
        Map<String, Object> paramsMap = new HashMap<>();
        if (paramProvider != null) {
            paramsMap = paramProvider.buildParams(context);
        }

        String uid = AdCacheManager.getAdCache(context).getUid();
        if (uid != null) {
            putIfPresent(paramsMap, "uid", uid);
        }

        String aid = AdUtil.getWeiboAid(contextProvider.getContext());
        if (!TextUtils.isEmpty(aid)) {
            putIfPresent(paramsMap, "aid", aid);
        }
        putIfPresent(paramsMap, "platform", "android");

        if (null != context) {
            DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
            putIfPresent(paramsMap, "density", Float.valueOf(metrics.density));
            // Screen size in density-independent units, truncated: 1920 px tall at density 3.0
            // gives sh 640, and 1080 px wide gives sw 360.
            putIfPresent(paramsMap, "sh", Integer.valueOf((int) (metrics.heightPixels / metrics.density)));
            putIfPresent(paramsMap, "sw", Integer.valueOf((int) (metrics.widthPixels / metrics.density)));
        }
        putIfPresent(paramsMap, "hl", Locale.getDefault().getLanguage());

        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Joins version code and package name, e.g. version code 120 and package com.example.app
        // give 120.android.com.example.app.
        putIfPresent(paramsMap, "app_name", packageInfo.versionCode + ".android." + context.getPackageName());

        String capResolvableIntents = AdUtil.getResolvableIntents(context);
        if (capResolvableIntents != null && capResolvableIntents.length() != 0) {
            putIfPresent(paramsMap, "cap", capResolvableIntents);
        }

        // Enum ordinals are sent, so the values depend on the declaration order of the audio route
        // and network status enums.
        putIfPresent(paramsMap, "u_audio", Integer.valueOf(AdUtil.getAudioRoute(context).ordinal()));
        putIfPresent(paramsMap, "u_so", AdUtil.getOrientation(context));
        putIfPresent(paramsMap, "aduserid", DeviceInfo.getAndroidId(context));
        putIfPresent(paramsMap, "dxua", AdUtil.getUserAgent(context));
        putIfPresent(paramsMap, "sdkversion", "4.1.0");

        String networkStatus = AdUtil.getNetworkStatus(context).ordinal() + "";
        String networkType = NetworkUtil.getNetworkClass(context) + "";

        putIfPresent(paramsMap, "net", networkStatus);
        putIfPresent(paramsMap, "net_type", networkType);
        putIfPresent(paramsMap, "carrier", DeviceInfo.getOperator(context));
        putIfPresent(paramsMap, "imei", DeviceInfo.getImei(context));
        putIfPresent(paramsMap, "mac", DeviceInfo.getMacAddress(context));

        // null when there are no cached ads or none of a known position, and then no action key is
        // sent; when every ad is skipped the string [] is still sent.
        String action = buildActionJson();
        if (action != null) {
            paramsMap.put("action", action);
        }

        String posId = (String) params.get("posid");
        Map<String, Map<String, List<Long>>> timestamps = AdCacheManager.getRefreshCache(context).getRefreshCounts(posId); // display times.

        // Serialised as nested JSON: each outer key maps to an object whose keys map to arrays of
        // the stored longs, e.g. {"k":{"j":[1,2]}}; a JSONException for one outer key drops only
        // that key.
        if (timestamps != null) {
            JSONObject timesJson = new JSONObject();
            for (Map.Entry<String, Map<String, List<Long>>> entry : timestamps.entrySet()) {
                Map<String, List<Long>> time = entry.getValue();
                if (time != null) {
                    JSONObject timeJson = new JSONObject();
                    try {
                        for (Map.Entry<String, List<Long>> t : time.entrySet()) {
                            timeJson.put(t.getKey(), new JSONArray(t.getValue()));
                        }
                        timesJson.put(entry.getKey(), timeJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            paramsMap.put("refreshcount", timesJson); // refreshcount
        }

        // Stores the cached delay times in the shared static AdState.ads, which
        // BaseAdView.buildParams also overwrites, before serialising them; the key is omitted when
        // there are none.
        AdState.ads = AdCacheManager.getDelayTimeCache(contextProvider.getContext()).getDelayTimes();
        String delayTimes = buildDelayTimes(AdState.ads);
        if (!TextUtils.isEmpty(delayTimes)) {
            paramsMap.put("background_delay_times", delayTimes);
        }
        // Applied last, so any key the caller passed, such as posid, replaces the value computed
        // above.
        paramsMap.putAll(params);
        return paramsMap;
    }

    /**
     * Returns a JSON array string of each entry's value in list order, or null for a null or empty
     * list.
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

    /**
     * Builds the JSON array of recorded actions for cached ads of known positions.
     */
    private synchronized String buildActionJson() {
        // Synchronized on the requester, so concurrent builds assemble the action list one at a
        // time.
        List<AdInfo> ads = AdCacheManager.getAdCache(contextProvider.getContext()).getAds();
        if (ads.isEmpty()) {
            return null;
        }

        String posId = (String) params.get("posid");
        List<AdInfo> localAds = new ArrayList<>();
        for (AdInfo ad : ads) {
            // Keeps only ads whose position id is a key of the shared AdState.params map; the
            // mapped value is later sent as the ad's format.
            if (AdState.params.containsKey(ad.getPosId())) {
                localAds.add(ad);
            }
        }

        if (localAds.isEmpty()) {
            return null;
        }
        List<AdInfo> requiredAds = new ArrayList<>();
        for (int i = 0; i < localAds.size(); i++) {
            AdInfo ad = localAds.get(i);
            int closedCount = ad.getCloseCount();
            int clickedCount = ad.getClickCount();
            if (!(closedCount == 0 && clickedCount == 0)) {
                requiredAds.add(ad);
            }

        }


        Map<String, List<Long>> timestamps = AdCacheManager.getDisplayTimeCache(contextProvider.getContext()).getDisplayTimes(posId);
        Map<String, Integer> linkCounts = AdCacheManager.getLinkCountCache(contextProvider.getContext()).getLinkCounts();
        JSONArray jsonArray = new JSONArray();
        try {
            long quickDuration = ConfigUtils.getLong(contextProvider.getContext(), "closequicklytime", 0L);
            // A positive closequicklytime config value includes every ad of a known position, even
            // one with no click, display or close, and adds that value to each object; e.g. all
            // counts 0 with the config at 0 skips the ad, with the config at 3000 includes it.
            for (AdInfo ad : localAds) {
                // skip ads without any recorded action
                if (!(ad.getClickCount() <= 0 && ad.getDisplayCount() <= 0 && ad.getCloseCount() <= 0 && quickDuration <= 0)) {
                    JSONObject object = new JSONObject();
                    object.put("adid", ad.getAdId());
                    object.put("posid", ad.getPosId());
                    object.put("aduserid", DeviceInfo.getImei(contextProvider.getContext()));
                    object.put("adwordid", ad.getAdWordId());
                    object.put("close", ad.getCloseCount());
                    object.put("displaycount", ad.getDisplayCount());
                    object.put("clickcount", ad.getClickCount());
                    object.put("format", AdState.params.get(ad.getPosId())); // ad format

                    if (ad.getAttentionType() == 2) {
                        object.put("attention", 1);
                    }
                    if (ad.getForwardType() == 2) {
                        object.put("forward", 1);
                    }

                    // Display times come from the cache of the request's own posid, keyed by ad
                    // id, even for ads of other positions.
                    if (timestamps.containsKey(ad.getAdId())) {
                        object.put("displaytimes", new JSONArray(timestamps.get(ad.getAdId())));
                    }

                    // A link count is sent only when it is above zero.
                    if (linkCounts.containsKey(ad.getAdId()) && linkCounts.get(ad.getAdId()) > 0) {
                        object.put("linkcount", linkCounts.get(ad.getAdId()));
                    }

                    if (quickDuration > 0) { // closequicklytime
                        object.put("closequicklytime", quickDuration);
                    }

                    object.put("sdkversion", "4.1.0"); // add on every action
                    jsonArray.put(object);
                }
            }

        } catch (Exception ignored) {
        }

        // Any exception in the loop is swallowed, so the result holds the objects added before it;
        // with every ad skipped it is the string [] rather than null.
        return jsonArray.toString();
    }


    /**
     * Request background ads.
     */
    public synchronized void requestAd() {
        // Each call starts a new FetchTask; earlier ones are not cancelled.
        new FetchTask().execute();
    }

    private void postRefresh(int refreshDelay) {
        // Removing first means a repeat call resets the timer: postRefresh(1000) then
        // postRefresh(5000) leaves one run, 5000 ms after the second call.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, refreshDelay);
    }


    @Override
    public void onSuccess() {
        for (AdHost observer : observers) {
            observer.onShown();
        }

        for (AdLoadListener callback : callbacks) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        // Clears the shared AdUtil.enabled flag once a fetch succeeds.
        if (AdUtil.enabled) {
            AdUtil.enabled = false;
        }

        // Schedules the next fetch, then records the success time in config under
        // last_featch_data_time.
        postRefresh(refreshDelay);
        ConfigUtils.putLong(contextProvider.getContext(), "last_featch_data_time", System.currentTimeMillis());

    }

    @Override
    public void onFailure(RequestParams.ErrorCode errorCode) {
        for (AdHost observer : observers) {
            observer.onLoadFailed(errorCode);
        }

        for (AdLoadListener callback : callbacks) {
            if (callback != null) {
                callback.onFailure(errorCode);
            }
        }
        // A failure waits the same refreshDelay as a success before the next attempt.
        postRefresh(refreshDelay);
    }

    /**
     * Static nested class that holds its requester explicitly; each run starts another fetch.
     */
    private static class RefreshTask implements Runnable {
        private AdRequester requester;

        RefreshTask(AdRequester requester) {
            this.requester = requester;
        }

        @Override
        public void run() {
            requester.requestAd();
        }
    }

    /**
     * Inner class so onPostExecute can reach the enclosing requester's context, posid and listener
     * role.
     */
    class FetchTask extends AdAsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Parameter assembly, with its cache and package-manager reads, happens here rather
            // than in requestAd.
            return buildParams();
        }

        @Override
        protected void onPostExecute(Map<String, Object> bindMap) {
            super.onPostExecute(bindMap);
            // A null map skips the fetch; otherwise a new AdFetchTask is created with this
            // requester registered as its listener, and the task field holds only the latest one.
            if (bindMap != null) {
                task = new AdFetchTask(contextProvider.getContext(), (String) params.get("posid"), bindMap);
                task.setListener(AdRequester.this);
                task.execute();
            }
        }
    }

}
