/*
 * Builds request URLs and the shared OkHttp and Retrofit setup for the app's own API. build joins
 * a map into a query string, and buildWithHost first lets an HttpParam fill and sign itself and
 * then prefixes the v2 host. createRetrofitBuilder wraps a fresh client from createHttpClient,
 * whose RequestInterceptor consults isSelfHost to decide which requests to rewrite. The host comes
 * from the system property named by ApiConfig.SERVER_URL_PROPERTY, falling back to the release or
 * debug constant.
 */
package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.sina.weibocamera.common.network.ssl.HostnameVerifierProvider;
import com.sina.weibocamera.common.network.ssl.SslContextProvider;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.json.JsonUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class ApiHelper {
    public static final long FIRST_PAGE_CURSOR = -1;
    public static final int PAGE_COUNT = 20;
    public static final String TAG = "Request";

    /**
     * These are compile-time constants, so they are already set when the static fields below call
     * getHost during class initialization.
     */
    private static final String HOST_DEBUG = "http://test.api.app.example/";
    private static final String HOST_RELEASE = "https://api.app.example/";

    private static final String KEY_HOST_RELEASE = "key_host_release";

    /**
     * Both values are computed once at class load, so a later change to the system property does
     * not reach them, unlike calls to getHost or getMultimediaHost.
     */
    public static final String URL_UPLOAD_CALLBACK = getHost() + "status/uploadvideocallback";
    public static final String HOST_MULTIMEDIA = getMultimediaHost();

    /**
     * Parameters are appended unencoded and in the map's iteration order, and the count check
     * keeps a trailing '&' off: url "u" with {a=1, b=2} gives "u?a=1&b=2", and an empty map gives
     * "u?".
     */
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

    /**
     * A null param becomes a fresh HttpParam, and fill runs before signature, the same order
     * RequestInterceptor uses; a url of "x" resolves to getHost() + "v2/x".
     */
    public static String buildWithHost(String url, HttpParam param) {
        if(param == null) {
            param = new HttpParam();
        }
        param.fill();
        param.signature();
        return build(getHostV2() + url, param);
    }

    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        builder.addInterceptor(new RequestInterceptor());
        // If either provider throws, the error is only logged and the client is still built,
        // keeping OkHttp's defaults for whatever was not yet set.
        try {
            builder.hostnameVerifier(HostnameVerifierProvider.getHostnameVerifier());
            SSLSocketFactory module = SslContextProvider.getInstance().createSslContext().getSocketFactory();
            builder.sslSocketFactory(module, ApiConfig.defaultTrustManager());
        } catch (Exception e) {
            LogUtil2.logError(TAG, e.getMessage());
        }
        return builder.build();
    }

    /**
     * Each call builds a new OkHttpClient. No base URL is set here, so callers must add one before
     * Retrofit's build(), which rejects a builder without it.
     */
    public static Retrofit.Builder createRetrofitBuilder() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(ApiHelper.createHttpClient());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create(JsonUtils.gson));
        builder.addConverterFactory(ScalarsConverterFactory.create());
        return builder;
    }

    public static String getHost() {
        return System.getProperty(ApiConfig.SERVER_URL_PROPERTY, isRelease() ? HOST_RELEASE : HOST_DEBUG);
    }

    /**
     * The upload host, read again on each call so that a rebuilt service follows the setting.
     */
    public static String getMultimediaHost() {
        return System.getProperty(ApiConfig.SERVER_URL_PROPERTY, "https://media.api.app.example/") + "2/";
    }

    public static String getHostV2() {
        return getHost() + "v2/";
    }

    public static boolean isRelease(){
        return true;
    }

    /**
     * Matching is by substring in both directions, so the bare host taken from a URL, such as
     * "api.app.example", matches because it occurs inside HOST_RELEASE; null or empty input gives
     * false.
     */
    public static boolean isSelfHost(String host) {
        return !TextUtils.isEmpty(host) && (HOST_DEBUG.contains(host)
                || HOST_RELEASE.contains(host)
                || host.contains(HOST_RELEASE)
                || host.contains(HOST_DEBUG)
                || getHost().contains(host));
    }

    public static void switchHost(boolean isRelease){
        PreferenceUtil2.putBoolean(KEY_HOST_RELEASE, isRelease);
    }
}
