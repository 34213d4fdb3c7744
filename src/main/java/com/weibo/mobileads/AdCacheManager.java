package com.weibo.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.DelayTimeInfo;
import com.weibo.mobileads.util.AdUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's ad cache: the fetched ads with their counters (kept in preferences, so they outlive
 * the process), their display and refresh times, and the switch-back delays. The get...Cache
 * accessors all give the one instance.
 */
public class AdCacheManager {

    private static final long DAY_MS = 24 * 3600 * 1000L;

    private static AdCacheManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private List<AdInfo> ads;
    private List<AdInfo> stateAds = new ArrayList<AdInfo>();
    private final Map<String, Map<String, List<Long>>> displayTimes = new HashMap<String, Map<String, List<Long>>>();
    private final Map<String, Map<String, List<Long>>> refreshTimes = new HashMap<String, Map<String, List<Long>>>();
    private final Map<String, Integer> linkCounts = new HashMap<String, Integer>();
    /** Positions cleared by a fetch, whose ads the fetch's saveAds replaces. */
    private final Set<String> cleared = new HashSet<String>();
    /** Positions whose refresh times a fetch has reported and flush forgets. */
    private final Set<String> reported = new HashSet<String>();

    private AdCacheManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("wbad_ads", Context.MODE_PRIVATE);
    }

    public static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheManager(context);
        }
        return instance;
    }

    public static AdCacheManager getAdCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getAdStore(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getStateCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getFrequencyCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getClickCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getCloseCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getImpressionCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getDisplayTimesCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getDisplayTimeCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getRefreshCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getLinkCountCache(Context context) {
        return getInstance(context);
    }

    public static AdCacheManager getDelayTimeCache(Context context) {
        return getInstance(context);
    }

    /** The signed-in user of the host app, "" when there is none. */
    public String getUid() {
        return AdUtil.getWeiboUid(context, true);
    }

    private synchronized List<AdInfo> ads() {
        if (ads == null) {
            ads = new ArrayList<AdInfo>();
            try {
                JSONArray saved = new JSONArray(prefs.getString("ads", "[]"));
                for (int i = 0; i < saved.length(); i++) {
                    ads.add(new AdInfo(context, saved.getJSONObject(i)));
                }
            } catch (JSONException e) {
                ads.clear();
            }
        }
        return ads;
    }

    /** Writes the ads with their counters, and the state cache's ads, to the preferences. */
    public synchronized void save() {
        prefs.edit().putString("ads", toJson(ads()).toString())
                .putString("stateads", toJson(stateAds).toString()).apply();
    }

    private static JSONArray toJson(List<AdInfo> list) {
        JSONArray array = new JSONArray();
        for (AdInfo ad : list) {
            array.put(ad.toJson());
        }
        return array;
    }

    /** The state cache: the ads the SDK holds in memory between fetches (AdState.cachedAds). */
    public synchronized void setAds(List<AdInfo> list) {
        stateAds = list == null ? new ArrayList<AdInfo>() : new ArrayList<AdInfo>(list);
    }

    public synchronized List<AdInfo> getAds() {
        return new ArrayList<AdInfo>(ads());
    }

    /** The ads of a position; with a user id, only that user's ads and those for everyone. */
    public synchronized List<AdInfo> getAds(String posId, String userId) {
        List<AdInfo> result = new ArrayList<AdInfo>();
        for (AdInfo ad : ads()) {
            if (ad.getPosId().equals(posId)
                    && (userId == null || TextUtils.isEmpty(ad.getUserId()) || userId.equals(ad.getUserId()))) {
                result.add(ad);
            }
        }
        return result;
    }

    public synchronized Set<String> getAdIdSet(String posId) {
        Set<String> ids = new HashSet<String>();
        for (AdInfo ad : getAds(posId, null)) {
            ids.add(ad.getAdId());
        }
        return ids;
    }

    public synchronized String getAdWordId(String adId) {
        for (AdInfo ad : ads()) {
            if (ad.getAdId().equals(adId)) {
                return ad.getAdWordId();
            }
        }
        return null;
    }

    /**
     * Replaces the ads of the cleared positions by the fetched ones, which go on from the counts
     * of the same ads before.
     */
    public synchronized void saveAds(String posIds, List<AdInfo> list) {
        Set<String> fetched = new HashSet<String>(Arrays.asList(posIds.split(",")));
        Map<String, AdInfo> old = new HashMap<String, AdInfo>();
        for (Iterator<AdInfo> it = ads().iterator(); it.hasNext(); ) {
            AdInfo ad = it.next();
            if (cleared.contains(ad.getPosId()) && fetched.contains(ad.getPosId())) {
                old.put(ad.getPosId() + "/" + ad.getAdId(), ad);
                it.remove();
            }
        }
        cleared.removeAll(fetched);
        for (AdInfo ad : list) {
            if (old.containsKey(ad.getPosId() + "/" + ad.getAdId())) {
                ad.takeCounts(old.get(ad.getPosId() + "/" + ad.getAdId()));
            }
        }
        ads().addAll(list);
        save();
    }

    public synchronized void saveAd(String posId, AdInfo ad, int state) {
        ad.setState(state);
        save();
    }

    public synchronized void updateAd(String posId, AdInfo ad) {
        save();
    }

    public synchronized void updateFrequency(String posId, AdInfo ad, AdInfo.AdFrequency frequency) {
        save();
    }

    /**
     * Drops the position's ads when the fetch saves its own; until then they stay, so an ad can
     * still be picked while the fetch runs.
     */
    public synchronized void clearPosId(String posId) {
        cleared.add(posId);
    }

    /** Drops the position's ads of the given user. */
    public synchronized void removeAd(String posId, String userId) {
        ads().removeAll(getAds(posId, userId));
        save();
    }

    /** Drops the ads whose end time has passed. */
    public synchronized void clearExpired() {
        for (Iterator<AdInfo> it = ads().iterator(); it.hasNext(); ) {
            if (it.next().isExpired()) {
                it.remove();
            }
        }
        save();
    }

    public synchronized void recordDisplay(String userId, String posId, AdInfo ad, Handler handler) {
        for (AdInfo same : copiesOf(posId, ad)) {
            same.addDisplay();
        }
        times(displayTimes, posId, ad.getAdId()).add(System.currentTimeMillis());
        save();
    }

    public synchronized void recordClick(String posId, AdInfo ad) {
        for (AdInfo same : copiesOf(posId, ad)) {
            same.addClick();
        }
        save();
    }

    public synchronized void recordClose(String posId, AdInfo ad) {
        for (AdInfo same : copiesOf(posId, ad)) {
            same.addClose();
        }
        save();
    }

    /**
     * The ad and the cached ad of the same id, which a fetch may have replaced it with meanwhile,
     * so the counts reach the next report either way.
     */
    private List<AdInfo> copiesOf(String posId, AdInfo ad) {
        List<AdInfo> copies = new ArrayList<AdInfo>();
        copies.add(ad);
        for (AdInfo cached : getAds(posId, null)) {
            if (cached != ad && cached.getAdId().equals(ad.getAdId())) {
                copies.add(cached);
            }
        }
        return copies;
    }

    /** Display times per ad id of the position. */
    public synchronized Map<String, List<Long>> getDisplayTimes(String posId) {
        Map<String, List<Long>> times = displayTimes.get(posId);
        return times == null ? new HashMap<String, List<Long>>() : new HashMap<String, List<Long>>(times);
    }

    /** Forgets the position's display times older than a day. */
    public synchronized void removeExpired(String posId) {
        Map<String, List<Long>> times = displayTimes.get(posId);
        if (times != null) {
            long oldest = System.currentTimeMillis() - DAY_MS;
            for (List<Long> list : times.values()) {
                for (Iterator<Long> it = list.iterator(); it.hasNext(); ) {
                    if (it.next() < oldest) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Fetches the position's ads from the ad server into this cache and notes the time, which the
     * next request reports as its refresh count.
     */
    public void loadAds(Context context, String userId, String posId, Handler handler) {
        synchronized (this) {
            times(refreshTimes, posId, userId == null ? "" : userId).add(System.currentTimeMillis());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("posid", posId);
        params.put("uid", userId == null ? "" : userId);
        new AdFetchTask(context, posId, params).execute();
    }

    /** Refresh times of the position: position → user → times. */
    public synchronized Map<String, Map<String, List<Long>>> getRefreshCounts(String posId) {
        Map<String, Map<String, List<Long>>> counts = new HashMap<String, Map<String, List<Long>>>();
        if (refreshTimes.containsKey(posId)) {
            counts.put(posId, refreshTimes.get(posId));
            reported.add(posId);
        }
        return counts;
    }

    /** Forgets the refresh times once a fetch has reported them. */
    public synchronized void flush() {
        refreshTimes.keySet().removeAll(reported);
        reported.clear();
    }

    public synchronized Map<String, Integer> getLinkCounts() {
        return new HashMap<String, Integer>(linkCounts);
    }

    public synchronized void clearLinkCount(String adId) {
        linkCounts.remove(adId);
    }

    public void setSwitchBackgroundInterval(int seconds) {
        SwitchTimeStore.getInstance(context).saveSwitchTime(seconds);
    }

    /** The switch-back delays not reported yet. */
    public ArrayList<DelayTimeInfo> getDelayTimes() {
        return SwitchTimeStore.getInstance(context).getNoUploadSwitchTimes();
    }

    private static List<Long> times(Map<String, Map<String, List<Long>>> map, String key, String subKey) {
        Map<String, List<Long>> byKey = map.get(key);
        if (byKey == null) {
            byKey = new HashMap<String, List<Long>>();
            map.put(key, byKey);
        }
        List<Long> list = byKey.get(subKey);
        if (list == null) {
            list = new ArrayList<Long>();
            byKey.put(subKey, list);
        }
        return list;
    }
}
