/*
 * Application interceptor that watches HTTP 200 replies for the API's timestamp error code and
 * moves ServerClock to the server_timestamp the body carries. The body is read from a copy of its
 * buffer, so Retrofit still gets the full, unread body. A parse failure is logged and leaves the
 * response as it was.
 */
package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;

import org.json.JSONObject;

import com.sina.weibocamera.common.util.LogUtil2;

public class TimeSyncInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request origin = chain.request();
        Response rawResponse = chain.proceed(origin);
        // The response is returned unchanged in every case; syncing happens only when code() is 200.
        if (rawResponse.code() == 200) {
            syncServerTime(rawResponse);
        }
        return rawResponse;
    }

    private void syncServerTime(Response operation) throws IOException {
        ResponseBody responseBody = operation.body();
        // A content length of -1 (unknown) still goes ahead; only a known empty body is skipped.
        if (responseBody == null || responseBody.contentLength() == 0) {
            return;
        }
        Buffer peek = null;
        try {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            // Reading the clone leaves the source's buffer intact for the downstream converter.
            peek = source.buffer().clone();
            String jsonString = peek.readUtf8();
            JSONObject json = new JSONObject(jsonString);
            int code = json.optInt("code", -1);
            if (ErrorCode.INVALID_TIMESTAMP.code == code) {
                String data = json.optString("data", "");
                // optString turns a nested JSON object into its text, so the '{' check accepts an
                // object and skips plain strings or empty data. A missing server_timestamp keeps
                // the current server time.
                if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                    JSONObject dataObject = new JSONObject(data);
                    long serverTime = dataObject.optLong("server_timestamp", ServerClock.getServerTime());
                    ServerClock.setServerTime(serverTime);
                }
            } else if (ErrorCode.INVALID_NONCESTR.code == code
                    || ErrorCode.INVALID_SIGNATURE.code == code) {

            }
        } catch (Exception e) {
            LogUtil2.logException("Request", e);
        } finally {
            if (peek != null) {
                peek.close();
            }
        }
    }
}
