/*
 * Central network setup: it builds the base, API and upload URLs, decides which hosts get signed,
 * appends query maps to URLs, and assembles the OkHttp client and the Retrofit builder. The base
 * URL feeds every derived URL. isApiUrl also uses it, so SignatureInterceptor signs only requests
 * to the app's own hosts. The client runs TimeSyncInterceptor as an application interceptor and
 * SignatureInterceptor as a network interceptor. Signing therefore happens again on each network
 * attempt, while time syncing sees the final response.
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

import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApiConfig {

    /** System property that points the app's hosts at another server, e.g. the stand-in backend. */
    public static final String SERVER_URL_PROPERTY = "app.server.url";

    public static String getBaseUrl() {
        // When the system property is set, it replaces either built-in host; because isReleaseHost
        // returns true, the fallback is the HTTPS host.
        return System.getProperty(SERVER_URL_PROPERTY, isReleaseHost() ? "https://api.example/" : "http://test.api.example/");
    }

    public static boolean isReleaseHost() {
        return true;
    }

    public static void setReleaseHost(boolean isRelease) {
        PreferenceUtil2.putBoolean("key_host_release", isRelease);
    }

    public static String getVideoUploadUrl() {
        return getBaseUrl() + "callback/videoupload";
    }

    public static String getApiUrl() {
        return getBaseUrl() + "v2/";
    }

    public static boolean isApiUrl(String url) {
        return !TextUtils.isEmpty(url) && ("http://test.api.example/".contains(url)
                || "https://api.example/".contains(url)
                || url.contains("https://api.example/")
                || url.contains("http://test.api.example/")
                || getBaseUrl().contains(url));
    }

    /**
     * A null param becomes an empty HttpParam; fill() runs before signature() so the signature
     * covers the filled entries. For example, "feed" gives the API URL plus "feed?key=value&...".
     */
    public static String buildUrl(String url, HttpParam param) {
        if (param == null) {
            param = new HttpParam();
        }
        param.fill();
        param.signature();
        return appendParams(getApiUrl() + url, param);
    }

    /**
     * Joins entries as key=value with '&' between them, in the map's iteration order and without
     * URL-encoding; a null value is written as "null". A '?' is added only when url has none, so
     * an empty map yields the url ending in '?'.
     */
    public static String appendParams(String url, Map<String, String> param) {
        StringBuilder builder;
        if (!url.contains("?")) {
            url += "?";
        }
        builder = new StringBuilder(url);
        Set<Map.Entry<String, String>> paramSet = param.entrySet();
        int size = paramSet.size();
        int i = 0;
        for (Map.Entry<String, String> entry : paramSet) {
            builder.append(entry.getKey());
            builder.append('=');
            builder.append(entry.getValue());
            i++;
            if (i < size) {
                builder.append('&');
            }
        }
        return builder.toString();
    }

    public static Retrofit.Builder createRetrofitBuilder() {
        Retrofit.Builder builder = new Retrofit.Builder();

        // Retrofit asks converter factories in the order they were added, so Gson is offered each
        // type before scalars.
        builder.client(ApiConfig.createHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(JsonUtils.gson))
                .addConverterFactory(ScalarsConverterFactory.create());

        return builder;
    }

    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.addNetworkInterceptor(new SignatureInterceptor());
        builder.addInterceptor(new TimeSyncInterceptor());
        // If any SSL setup step throws, the error is logged and the client is still built with
        // OkHttp's default hostname verifier and socket factory.
        try {
            builder.hostnameVerifier(HostnameVerifierProvider.getHostnameVerifier());
            builder.sslSocketFactory(SslContextProvider.getInstance().createSslContext().getSocketFactory(), defaultTrustManager());
        } catch (Exception e) {
            LogUtil2.logError("Request", e.getMessage());
        }
        return builder.build();
    }

    /**
     * Initializing with a null KeyStore loads the platform's default trusted CAs, and the first
     * X509TrustManager found is returned. If there is none, it throws IllegalStateException, which
     * createHttpClient catches.
     */
    static X509TrustManager defaultTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
