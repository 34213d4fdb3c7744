/*
 * Turns a String, or a Bundle rendered as a URL-encoded form string, into an in-memory InputStream
 * usable as a request body.
 */
package com.sina.weibo.net.http;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class StreamUtils {

    public static InputStream stringToStream(String data) {
        ByteArrayInputStream bais = null;
        // A null string returns null; otherwise the stream holds the string's UTF-8 bytes.
        try {
            if (data != null) {
                bais = new ByteArrayInputStream(data.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            bais = new ByteArrayInputStream(data.getBytes());
        }
        return bais;
    }

    public static InputStream bundleToStream(Bundle data) {
        InputStream is = null;
        // Each key and value is URL-encoded as UTF-8 and joined as key=value&. A null value gives
        // "key=". Example: {a:"1 2", b:null} gives "a=1+2&b=", with pair order following the
        // Bundle's key iteration. A null Bundle returns null.
        if (data != null) {
            // 将参数拼成URL
            StringBuilder paramSb = new StringBuilder();
            // 获取所有参数
            Set<String> keys = data.keySet();
            try {
                for (String key : keys) {
                    Object o = data.get(key);
                    if (o == null) {
                        String val = URLEncoder.encode("", "UTF-8");
                        String encodedKey = URLEncoder.encode(key, "UTF-8");
                        paramSb.append(encodedKey).append("=").append(val).append("&");
                    } else {
                        String val = o.toString();
                        String encodedKey = URLEncoder.encode(key, "UTF-8");
                        String encodedVal = URLEncoder.encode(val, "UTF-8");
                        paramSb.append(encodedKey).append("=").append(encodedVal).append("&");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                paramSb = new StringBuilder();
                for (String key : keys) {
                    String val = data.get(key).toString();
                    String encodedKey = URLEncoder.encode(key);
                    String encodedVal = URLEncoder.encode(val);
                    paramSb.append(encodedKey).append("=").append(encodedVal).append("&");
                }
            }
            String paramUrl = "";
            // Cuts the final &; an empty Bundle leaves the builder empty and yields a stream over
            // "".
            if (paramSb.length() > 1) {
                paramUrl = paramSb.subSequence(0,
                        paramSb.length() - 1).toString();
            }
            is = stringToStream(paramUrl);
        }
        return is;
    }

}
