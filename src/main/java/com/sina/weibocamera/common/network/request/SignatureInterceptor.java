/*
 * Network interceptor that signs requests to the app's API hosts. It merges filled HttpParam
 * entries with the URL query, calls signature(), and writes each resulting entry back into the
 * query. Requests to other hosts pass through unchanged.
 */
package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class SignatureInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request origin = chain.request();
        Request request = ApiConfig.isApiUrl(origin.url().host()) ? signRequest(origin) : origin;
        return chain.proceed(request);
    }

    private Request signRequest(Request origin) {
        HttpParam param = new HttpParam();
        param.fill();

        HttpUrl urlQuery = origin.url();
        int querySize = urlQuery.querySize();

        for (int i = 0; i < querySize; i++) {
            // Entries with an empty value are skipped. Values put after fill() replace filled
            // values under the same key.
            if (!TextUtils.isEmpty(urlQuery.queryParameterValue(i))) {
                param.put(urlQuery.queryParameterName(i), urlQuery.queryParameterValue(i));
            }
        }

        param.signature();
        // Only keys present in param are rewritten. For ?uid=5&x=, the empty x stays in the URL
        // but is left out of the signature input, while uid is removed and added again.
        HttpUrl.Builder builder = origin.url().newBuilder();
        Set<Map.Entry<String, String>> paramSet = param.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                // Both the decoded and the encoded forms are removed, so the key appears only once
                // after addQueryParameter.
                builder.removeAllQueryParameters(key);
                builder.removeAllEncodedQueryParameters(key);
                builder.addQueryParameter(key, entry.getValue());
            }
        }
        return origin.newBuilder().url(builder.build()).build();
    }
}
