package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import b.aa;
import b.ac;
import b.ad;
import b.u;

import java.io.IOException;

import org.json.JSONObject;

import com.sina.weibocamera.common.util.LogUtil2;

public class TimeSyncInterceptor implements u {

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        aa origin = chain.a();
        ac rawResponse = chain.a(origin);
        // The response is returned unchanged in every case; syncing happens only when b() is 200.
        if (rawResponse.b() == 200) {
            syncServerTime(rawResponse);
        }
        return rawResponse;
    }

    private void syncServerTime(ac operation) throws IOException {
        ad responseBody = operation.g();
        // A missing body or a zero length skips syncing.
        if (responseBody == null || responseBody.contentLength() == 0) {
            return;
        }
        c.c_2 peek = null;
        try {
            c.e_2 source = responseBody.source();
            source.b(Long.MAX_VALUE); // Buffer the entire body.
            peek = source.c().t();
            String jsonString = peek.p();
            JSONObject json = new JSONObject(jsonString);
            int code = json.optInt("code", -1);
            // Only code -3 moves the clock. "data" must hold a JSON object: optString returns its
            // text, which is why the code checks for "{".
            if (ErrorCode.INVALID_TIMESTAMP.code == code) {
                String data = json.optString("data", "");
                if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                    JSONObject dataObject = new JSONObject(data);
                    // A missing server_timestamp keeps the current server time. The value is in
                    // milliseconds, matching ServerClock.
                    long serverTime = dataObject.optLong("server_timestamp", ServerClock.getServerTime());
                    ServerClock.setServerTime(serverTime);
                }
            } else if (ErrorCode.INVALID_NONCESTR.code == code
                    || ErrorCode.INVALID_SIGNATURE.code == code) {

            }
        } catch (Exception e) {
            // Parse errors, such as a non-JSON body, are only logged.
            LogUtil2.logException("Request", e);
        } finally {
            if (peek != null) {
                peek.close();
            }
        }
    }
}
