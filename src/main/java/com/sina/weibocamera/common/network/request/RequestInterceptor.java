/*
 * Rewrites the query string of requests bound for the app's own hosts, as judged by
 * ApiHelper.isSelfHost, and passes all other requests through unchanged. For a matching request,
 * intercept calls performGet whatever the HTTP method, so any body is kept as is and only the URL
 * gains the filled and signed HttpParam entries.
 */
package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

public class RequestInterceptor implements Interceptor {


    /**
     * Order matters: the new HttpParam is filled first, the URL's non-empty query values are then
     * put over it, and signature runs last over the merged set. A parameter with an empty value is
     * not copied, so it takes no part in signing, yet it stays in the URL unless the param holds
     * that key.
     */
    private Request performGet(Request request) {
        HttpParam param = new HttpParam();
        param.fill();
        HttpUrl url = request.url();
        int querySize = url.querySize();
        for (int i = 0; i < querySize; i++) {
            if(!TextUtils.isEmpty(url.queryParameterValue(i))){
                param.put(url.queryParameterName(i), url.queryParameterValue(i));
            }
        }
        param.signature();

        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            if(!TextUtils.isEmpty(key)) {
                // Both the decoded and encoded forms are removed before adding, so a key already
                // in the URL ends up once: "?a=1" with a=1 in param stays "?a=1", not "?a=1&a=1".
                urlBuilder.removeAllQueryParameters(key);
                urlBuilder.removeAllEncodedQueryParameters(key);
                urlBuilder.addQueryParameter(key, entry.getValue());
            }
        }

        Request.Builder builder = request.newBuilder()
                .url(urlBuilder.build());

        return builder.build();
    }

    private Request performPost(Request request, FormBody oldBody) {
        HttpParam param = new HttpParam();
        param.fill();

        FormBody.Builder bodyBuilder = new FormBody.Builder();

        int querySize = oldBody.size();
        for (int i = 0; i < querySize; i++) {
            param.put(oldBody.name(i), oldBody.value(i));
        }
        param.signature();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            bodyBuilder.add(entry.getKey(), entry.getValue());
        }

        Request.Builder builder = request.newBuilder()
                .post(bodyBuilder.build());

        return builder.build();
    }

    private Request performMultipart(Request request, MultipartBody oldBody) {
        HttpParam param = new HttpParam();
        param.fill();

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (MultipartBody.Part part : oldBody.parts()) {

            if(part.body() instanceof FormBody){
                FormBody formBody = (FormBody)part.body();
                int querySize = formBody.size();
                for (int i = 0; i < querySize; i++) {
                    param.put(formBody.name(i), formBody.value(i));
                }
            }else {
                bodyBuilder.addPart(part);
            }

        }

        param.signature();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        Request.Builder builder = request.newBuilder()
                .post(bodyBuilder.build());

        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 只修改自有后台服务请求
        if (ApiHelper.isSelfHost(request.url().host())) {
            request = performGet(request);
        }

        return chain.proceed(request);
    }
}
