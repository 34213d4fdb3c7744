/*
 * Runs one ad request in the background and turns the reply into cached ads. doInBackground calls
 * loadAds, which checks foreground state, context and network, then posts extraParams to the ad
 * URL or the action-ad URL. On a reply ending in "OK", loadAds clears per-position caches and the
 * in-memory ad state before parseResponse reads the JSON body. parseResponse stores config values,
 * saves valid AdInfo objects for posIds, and deletes cached files that no new ad references once
 * they are over seven days old. onPostExecute treats a null result as success, uploads statBundle,
 * and schedules a refresh when parsing set needRetry.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.exception.WeiboException;
import com.sina.weibo.net.WeiboApi;
import com.sina.weibo.http.request.HttpException;
import com.weibo.mobileads.ads.AdRequester;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.RequestParams.ErrorCode;
import com.weibo.mobileads.util.AdState;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.ConfigUtils;
import com.weibo.mobileads.util.FileUtil;
import com.weibo.mobileads.util.Md5Util;
import com.weibo.mobileads.util.NetworkUtil;
import com.weibo.mobileads.util.ParamsStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告拉取异步任务。
 */
public final class AdFetchTask extends AdAsyncTask<Void, String, ErrorCode> {
    /**
     * May stay unset; onPostExecute checks for null before each callback.
     */
    private AdLoadListener listener;
    /**
     * Set by parseResponse when a static ad fails validation; onPostExecute clears it after
     * scheduling the one-minute refresh.
     */
    private boolean needRetry;

    /**
     * Comma-separated position ids, split in loadAds; every id gets its caches cleared and the
     * whole string keys the saved ad list.
     */
    private String posIds = null;//多个posid　

    private Context context = null;
    private Map<String, Object> extraParams = null;
    /**
     * Collects type, is_ok and any exception message; onPostExecute uploads it whatever the
     * outcome.
     */
    private Bundle statBundle = new Bundle();// 请求统计信息
    private boolean actionAd;
    public ErrorCode result = null;

    /**
     * Create the AdFetchTask.
     * 
     * @param context the context used to fetch ads.
     * @param posIds the positions used to fetch ads.
     */
    public AdFetchTask(Context context, String posIds, Map<String, Object> extraParams, boolean actionAd) {

        this.posIds = posIds;
        this.context = context;
        this.extraParams = extraParams;
        this.actionAd = actionAd;
        needRetry = false;
    }

    /**
     * Passes actionAd as false, so the plain ad URL is used and the background check in loadAds
     * applies.
     */
    public AdFetchTask(Context context, String posIds, Map<String, Object> extraParams) {

        this(context, posIds, extraParams, false);
    }

    /**
     * Set the callback listener.
     * 
     * @param listener the callback listener.
     */
    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Load ads from server, handle the response and store ads into DB.
     */
    private ErrorCode loadAds() throws WeiboException, HttpException {

        // Returns null for success and an ErrorCode otherwise. A non-action request made while the
        // app is in the background stops here, before any network work.
        if ((!actionAd) && AdUtil.isInBackground()) {// 如果请求广告时，程序不是位于foreground
            return ErrorCode.NETWORK_ERROR;
        }
        if (context == null) {
            return ErrorCode.INTERNAL_ERROR;
        }
        // Serializes loadAds calls on the same task instance; the early returns above run outside
        // the lock.
        synchronized (this) {

            AdUtil.getNetworkStatus(context); // 网络状态
            // A network class of -1 means no usable connection, so no request is sent.
            if (NetworkUtil.getNetworkClass(context) == -1) {
                return ErrorCode.NETWORK_ERROR;
            }

            StringBuffer sb = new StringBuffer();
            Bundle params = new Bundle();
            // Entries with null values are skipped, and entity_type 3 is added only when
            // extraParams is non-null, so a request without extra params carries an empty Bundle.
            if (extraParams != null) {
                // 添加其他的请求参数
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    // 避免空指针
                    if (entry.getValue() != null) {
                        params.putString(entry.getKey(), entry.getValue().toString());
                        sb.append(entry.getKey()).append("=").append(entry.getValue().toString()).append(",");
                    }
                }
                params.putShort("entity_type", (short) 3);
            }
            // statistics

            String url = AdState.AdUrls.getAdUrl();
            // actionAd picks both the endpoint and the type recorded in the statistics.
            if (actionAd) {
                url = AdState.AdUrls.getActionAdUrl();
                statBundle.putString("type", "actionad");
            } else {
                statBundle.putString("type", "sdkad");
            }
            // Starts as failure and flips to "1" only on an OK reply, so every other path,
            // exceptions included, reports failure.
            statBundle.putString("is_ok", "0");// 是否成功

            Context ctx = context.getApplicationContext();
            // 发送请求到服务器
            String response = WeiboApi.requestPost(ctx, 903, url, null, params).trim();
            // Checked only after the request has been sent, so a null posIds still costs one
            // request and then yields INTERNAL_ERROR.
            if (posIds == null) {
                return ErrorCode.INTERNAL_ERROR;
            }

            String[] posidArray = posIds.split(",");
            // An empty reply falls through to NETWORK_ERROR at the end; a non-empty reply that
            // does not end in "OK" gives INTERNAL_ERROR.
            if (response.length() > 0 && posidArray.length > 0) {

                if (response.endsWith("OK")) {

                    statBundle.putString("is_ok", "1");
                    // delete outtime impressions by posids
                    for (String posid : posidArray) {

                        // For each id, cached ads are dropped and expired impression and click
                        // records are removed; the refresh cache is flushed once per id.
                        AdCacheManager.getAdCache(context).clearPosId(posid);

                        AdCacheManager.getImpressionCache(context).removeExpired(posid);
                        AdCacheManager.getClickCache(context).removeExpired(posid);
                        AdCacheManager.getRefreshCache(context).flush();// 更新刷新次数的缓存
                    }
                    // 重置快速关闭记录
                    if (ConfigUtils.getInt(context, "upload_quickly_close",0) > 0) {
                        ConfigUtils.putLong(context, "closequicklytime", 0);
                        ConfigUtils.putInt(context, "upload_quickly_close", 0);
                    }

                    clearCache();// 清空广告状态缓存

                    // parse response and insert into DB
                    String content = response.substring(0, response.length() - 2);

                    // An empty body counts as success, but parseResponse is skipped, so the
                    // position caches cleared above are not refilled.
                    if(TextUtils.isEmpty(content)){// 广告内容为空也应该算是请求成功了
                        return null;
                    }

                    return parseResponse(content, posidArray);
                }

                return ErrorCode.INTERNAL_ERROR;
            }
        }
        return ErrorCode.NETWORK_ERROR;
    }

    /**
     * 将本地对象文件缓存首先进行清空，优先保证新的广告可以展示
     */
    private void clearCache() {
        // Empties the shared in-memory ad list after handing it to the state cache, then saves, so
        // new ads are shown ahead of old state.
        AdCacheManager.getStateCache(context).setAds(AdState.cachedAds);

        if (AdState.cachedAds != null) {

            AdState.cachedAds.clear();

        }

        AdCacheManager.getStateCache(context).save();

    }

    /**
     * Returns null on success and INTERNAL_ERROR on any exception; anything already written before
     * the failure (cleared params, config values) stays written.
     */
    private ErrorCode parseResponse(String content, String[] posidArray) {

        try {
            // clear strategy cofig
            ParamsStore.getInstance(context).clearParams();

            JSONArray jsonArray = null;
            // parse config object into ConfigUtils
            JSONObject jsonObject = new JSONObject(content);// 配置
            // Two body formats: an object holding any of these keys is a config wrapper with an
            // "ads" array; anything else must be a bare array, or the JSONArray constructor throws
            // and the result is INTERNAL_ERROR.
            if(jsonObject.has("background_delay_display_time") || jsonObject.has("show_push_splash_ad") || jsonObject.has("needlocation")) {
                // 应用程序退到后台延时时长配置
                if (jsonObject.has("background_delay_display_time")) {
                    try {
                        // A value that is not an int is ignored and the stored delay keeps its old
                        // value.
                        int delayDisplayTime = jsonObject.getInt("background_delay_display_time");
                        ConfigUtils.putInt(context, "background_delay_display_time", delayDisplayTime);
                    } catch (JSONException e) {
                    }
                }

                if (jsonObject.has("show_push_splash_ad")) {
                    try {

                        // Accepts a boolean or a number: 1 stores true and 0 stores false; a value
                        // that is neither makes getInt throw, and the outer catch returns
                        // INTERNAL_ERROR.
                        boolean isShowPushAd = jsonObject.getBoolean("show_push_splash_ad");
                        ConfigUtils.putBoolean(context, "show_push_splash_ad", isShowPushAd);
                    } catch (JSONException e) {
                        int show_push = jsonObject.getInt("show_push_splash_ad");
                        ConfigUtils.putBoolean(context, "show_push_splash_ad", show_push > 0 ? true : false);
                    }
                }
                // Throws when "ads" is missing, ending the parse with INTERNAL_ERROR.
                jsonArray = jsonObject.getJSONArray("ads");// 广告数组
            }else{
                jsonArray = new JSONArray(content);
            }

            List<AdInfo> ads = new ArrayList<AdInfo>();
            Set<String> adwordIds = new HashSet<String>();

            final Set<String> urlHashes = new HashSet<String>();
            JSONObject obj;// 广告
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    obj = jsonArray.getJSONObject(i);

                    // optString yields an empty string for a missing posid, so such entries are
                    // skipped entirely.
                    String posid = obj.optString("posid");// 广告位id


                    AdInfo adInfo = null;
                    if (!TextUtils.isEmpty(posid)) {

                        // get adgroup id
                        String adwordid = obj.optString("adwordid", null);
                        adwordIds.add(adwordid);
                        // Minutes become milliseconds: 5 gives 300000. These three keys are
                        // shared, so each ad overwrites them and the last ad with a posid wins.
                        long quickClickTime = obj.optInt("quick_click_time", 0) * 60 * 1000;
                        ConfigUtils.putLong(context, "quick_click_time", quickClickTime);

                        int quick_click_times = obj.optInt("quick_click_times", 0);// 快速点击的次数
                        ConfigUtils.putInt(context, "quick_click_times", quick_click_times);

                        long quick_click_noshow_time = obj.optInt("quick_click_noshow_time", 0) * 60 * 1000;
                        ConfigUtils.putLong(context, "quick_click_noshow_time", quick_click_noshow_time);

                        adInfo = new AdInfo(context, obj);// 广告对象

                        if(adInfo!=null) {
                            if (adInfo.isValid()) {

                                // urlHashes gathers the MD5 of the ad URL and of every material
                                // image and video URL; cache entries whose names match a hash
                                // survive the cleanup below.
                                urlHashes.add(Md5Util.md5(adInfo.getUrl()));

                                // 插入创意中的图片信息
                                List<AdInfo.AdMaterial> materials = adInfo.getMaterials();
                                if(materials != null && materials.size() > 0){
                                    for(AdInfo.AdMaterial material : materials){
                                        if(material != null){
                                            if(!TextUtils.isEmpty(material.getImageUrl())){
                                                urlHashes.add(Md5Util.md5(material.getImageUrl()));
                                            }


                                            if(!TextUtils.isEmpty(material.getVideoUrl())){
                                                urlHashes.add(Md5Util.md5(material.getVideoUrl()));

                                            }
                                        }
                                    }


                                }


                                // Dimensions are read from the cached image for types other than
                                // EMPTY and HTML5; if decodeBounds returns null, the width and
                                // height set by AdInfo stay.
                                if(!AdInfo.AdType.EMPTY.equals(adInfo.getType()) && !AdInfo.AdType.HTML5.equals(adInfo.getType())){

                                    // get image width and height
                                    String imgPath = AdUtil.getAdCachePath(adInfo.getUrl());
                                    File imageFile = new File(imgPath);
                                    BitmapFactory.Options size = AdUtil.decodeBounds(imageFile);// 大小
                                    if (size != null) {
                                        adInfo.setWidth(size.outWidth);// 放置宽度
                                        adInfo.setHeight(size.outHeight);// 放置高度
                                    }
                                }


                                ads.add(adInfo);
                            }else  if (!(AdInfo.AdType.HTML5.equals(adInfo.getType()) || AdInfo.AdType.VIDEO.equals(adInfo.getType()))) {// 是静态广告的时候，广告不合法，就是失败
                                this.needRetry = true;// 由于下载图片失败，需要稍候刷新一次
                            }
                        }
                    }

                }

            }

            // 添加到广告缓存中。
            AdCacheManager.getAdCache(context).saveAds(posIds, ads);

            // 清除垃圾广告
            File file = AdUtil.getAdCacheFile();
            // After the ads are saved (an empty list too), cleanup runs only when the cache path
            // is a directory.
            if (file.isDirectory()) {
                File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        boolean accepted = false;

                        // A name matching a hash is kept whatever its age; only unmatched entries
                        // go on to the age test.
                        if (!urlHashes.contains(filename)) {
                            // 查看是否是七天都没有修改，并且没有在线广告需要
                            accepted = true;
                        }
                        if (accepted) {
                            long time = System.currentTimeMillis();
                            // Age is read from each entry's own timestamp. Seven days is
                            // 604800000 ms; a timestamp of 0 keeps the entry.
                            long modified = new File(dir, filename).lastModified();
                            // An unmatched entry last modified 8 days ago is deleted; one modified
                            // 6 days ago is kept.
                            if (modified > 0 && (time - modified > 7 * 24 * 3600 * 1000L)) {
                                accepted = true;
                            } else {
                                accepted = false;
                            }
                        }

                        return accepted;
                    }
                });

                if (files != null && files.length > 0) {
                    for (int n = 0; n < files.length; n++) {
                        // Directories are removed through FileUtil.deleteFile and plain files
                        // through delete; failed deletions are ignored.
                        if (files[n].isDirectory()) {
                            FileUtil.deleteFile(files[n]);
                        } else {
                            files[n].delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            return ErrorCode.INTERNAL_ERROR;
        }

        return null;
    }

    /**
     * Any exception from loadAds, checked or runtime, becomes INTERNAL_ERROR, with its message
     * stored under "msg" for the statistics upload.
     */
    @Override
    protected ErrorCode doInBackground(Void... params) {

        ErrorCode result = null;
        try {
            result = loadAds();
        } catch (Exception e) {
            statBundle.putString("msg", String.valueOf(e.getMessage()));
            result = ErrorCode.INTERNAL_ERROR;
        }

        return result;
    }

    @Override
    protected void onPostExecute(ErrorCode result) {
        // A null result means success; the listener runs before the statistics are uploaded.
        if (result == null) {
            if (listener != null)
                listener.onSuccess();
        } else {
            if (listener != null)
                listener.onFailure(result);
        }
        // 上传日志到后台
        AdUtil.trackNetApi(statBundle);
        if (this.needRetry) {
            this.needRetry = false;
            // Retries once, one minute (60000 ms) later; the flag is cleared first so the same
            // task never schedules it twice.
            AdRequester.scheduleRefresh(1 * 60 * 1000);
        }
    }
}
