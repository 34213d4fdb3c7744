package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import com.sina.weibocamera.common.manager.UserSession;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Parameters of a request to the app's own hosts. fill() adds what every request carries (the
 * session, the server time and a one-time nonce); signature() then adds "sign", the MD5 of the
 * non-empty entries as "key=value" pairs sorted by key and joined with '&'. A null value removes
 * the key, so it is not sent.
 */
public class HttpParam extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        return value == null ? remove(key) : super.put(key, value);
    }

    public String put(String key, Object value) {
        return put(key, value == null ? null : String.valueOf(value));
    }

    public void fill() {
        put("timestamp", ServerClock.getServerTime());
        put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        put("session_id", UserSession.getSessionId());
    }

    public void signature() {
        remove("sign");
        List<String> keys = new ArrayList<>(keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (TextUtils.isEmpty(get(key))) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(key).append('=').append(get(key));
        }
        put("sign", md5(builder.toString()));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
