package com.sina.weibocamera.common.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Post text length as the partner service counts it: a non-ASCII character counts two, so 280
 * is 140 Chinese characters.
 */
public class TextLengthUtils {

    public static int getLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    public static int getTextLength(String text) {
        return getLength(text);
    }

    public static int getWeiboLength(String text) {
        return getLength(text);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
