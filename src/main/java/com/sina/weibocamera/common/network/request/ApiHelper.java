package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import b.x;

import com.sina.weibocamera.common.network.ssl.SSLContextFactory;
import com.sina.weibocamera.common.network.ssl.SimpleX509TrustManager;
import com.sina.weibocamera.common.network.ssl.TrustedHostnameVerifier;
import com.sina.weibocamera.common.utils.Logger;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.json.JsonUtil;

import d.a.a.h;
import d.b.a.a_2;
import d.b.b.c_2;
import d.n;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class ApiHelper {
    public static final long FIRST_PAGE_CURSOR = -1;
    public static final int PAGE_COUNT = 20;
    public static final String TAG = "Request";

    private static final String HOST_DEBUG = "http://test.api.app.example/";
    private static final String HOST_RELEASE = "https://api.app.example/";

    private static final String KEY_HOST_RELEASE = "key_host_release";

    public static final String URL_UPLOAD_CALLBACK = getHost() + "status/uploadvideocallback";
    public static final String HOST_MULTIMEDIA = System.getProperty(ApiConfig.SERVER_URL_PROPERTY, "https://media.api.app.example/") + "2/";

    public static String build(String url, Map<String, String> params) {
        String baseUrl;
        if (!url.contains("?")) {
            baseUrl = url + "?";
        } else {
            baseUrl = url;
        }
        StringBuilder builder = new StringBuilder(baseUrl);
        Set<Map.Entry<String, String>> set = params.entrySet();
        int size = set.size();
        int count = 0;
        for (Map.Entry<String, String> entry : set) {
            builder.append(entry.getKey())
                    .append('=')
                    .append(entry.getValue());
            ++count;
            if (count < size) {
                builder.append('&');
            }
        }
        return builder.toString();
    }

    public static String buildWithHost(String url, HttpParam param) {
        if(param == null) {
            param = new HttpParam();
        }
        param.fill();
        param.signature();
        return build(getHostV2() + url, param);
    }

    public static x createHttpClient() {
        x.a_2 builder = new x.a_2();
        builder.a(20L, TimeUnit.SECONDS);
        builder.b(30L, TimeUnit.SECONDS);
        builder.c(60L, TimeUnit.SECONDS);
        builder.a(new RequestInterceptor());
        try {
            builder.a(TrustedHostnameVerifier.getTrustedVerifier());
            SSLSocketFactory module = SSLContextFactory.getInstance().makeContext().getSocketFactory();
            builder.a(module, new SimpleX509TrustManager());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return builder.a();
    }

    public static n.a_2 createRetrofitBuilder() {
        n.a_2 builder = new n.a_2();
        builder.a(ApiHelper.createHttpClient());
        builder.a(h.a());
        builder.a(a_2.a(JsonUtil.GSON));
        builder.a(c_2.a());
        return builder;
    }

    public static String getHost() {
        return System.getProperty(ApiConfig.SERVER_URL_PROPERTY, isRelease() ? HOST_RELEASE : HOST_DEBUG);
    }

    public static String getHostV2() {
        return getHost() + "v2/";
    }

    public static boolean isRelease(){
        return true;
    }

    public static boolean isSelfHost(String host) {
        return !TextUtils.isEmpty(host) && (HOST_DEBUG.contains(host)
                || HOST_RELEASE.contains(host)
                || host.contains(HOST_RELEASE)
                || host.contains(HOST_DEBUG)
                || getHost().contains(host));
    }

    public static void switchHost(boolean isRelease){
        PreferenceUtil.setBoolean(KEY_HOST_RELEASE, isRelease);
    }
}
