/*
 * Runnable that reports one ad click in one of two ways. It either appends params to clickUrl as a
 * query and hands it to AdUrlReporter, or, when the grey feature flag is on, posts params to
 * clickUrl through WeiboApi and reports the outcome in extras through AdUtil.trackNetApi. The
 * callback fires only on the API path.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.net.WeiboApi;
import com.weibo.mobileads.ads.AdUrlReporter;
import com.weibo.mobileads.util.AdUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * send click behavior
 */
public final class ClickTracker implements Runnable {
    private String clickUrl = null;
    private Map<String, Object> params;
    private Context context;
    private ClickCallback callback;

    Bundle extras = new Bundle();
    private boolean sdkClickEnabled = true;

    public ClickTracker(String clickUrl, Map<String, Object> params, Context context, ClickCallback callback) {
        this.context = context;
        this.clickUrl = clickUrl;
        this.params = params;
        this.callback = callback;
        // The flag is read once, at construction, so a tracker keeps its path even if the flag
        // changes before run.
        sdkClickEnabled = !AdUtil.isGreyFeatureEnabled("wb_biz_adclick_mma_disable");
    }

    @Override
    public void run() {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("type", "sdkclick");
        if (sdkClickEnabled) {
            sendClickUrl();
        } else {
            sendViaApi();
        }
    }

    /**
     * Values are URL-encoded as UTF-8 and the trailing & is removed; with no params the URL keeps
     * a bare "?" at its end.
     */
    private void sendClickUrl() {
        if (!TextUtils.isEmpty(clickUrl)) {
            StringBuilder builder = new StringBuilder();
            builder.append(clickUrl).append("?");
            if (params != null && params.size() != 0) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    try {
                        builder.append(entry.getKey()).append("=")
                                .append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
                        builder.append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                builder.deleteCharAt(builder.length() - 1);
            }
            AdUrlReporter.getInstance().trackUrl(builder.toString(), null);
        }
    }

    private void sendViaApi() {
        Bundle bundle = new Bundle();
        // Null values are sent as empty strings, so every key in params reaches the post body.
        for (String key : params.keySet()) {
            String value = "";
            if (params.get(key) != null) {
                value = params.get(key).toString();
            }
            bundle.putString(key, value);
        }

        try {
            // is_ok starts at 0, so a reply that does not end in OK keeps the failure marker; that
            // path skips trackNetApi and goes on to onFailure.
            extras.putString("is_ok", "0");
            String result = WeiboApi.requestPost(context.getApplicationContext(), 903,
                    clickUrl, null, bundle);
            if (result.trim().endsWith("OK")) {
                extras.putString("is_ok", "1");
                AdUtil.trackNetApi(extras);
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        } catch (Exception e) {
            extras.putString("is_ok", "0");
            extras.putString("msg", String.valueOf(e.getMessage()));
            AdUtil.trackNetApi(extras);
        }

        if (callback != null) {
            callback.onFailure();
        }
    }

    public interface ClickCallback {
        void onSuccess();
        void onFailure();
    }
}
