/*
 * Helpers for the app's custom URI scheme: a case-sensitive prefix test, a check for the "notice"
 * host, and a builder for take-photo links.
 */
package com.sina.weibocamera.common.scheme;

import android.net.Uri;
import android.text.TextUtils;

public class SchemeUtils {
    public static boolean isSchemeUri(String str) {
        return !TextUtils.isEmpty(str) && str.startsWith("weibocamera://");
    }

    public static boolean isNoticeUri(String str) {
        if (isSchemeUri(str)) {
            // Parses only after the prefix check, so null or empty input returns false without
            // parsing.
            return "notice".equals((Uri.parse(str)).getHost());
        }
        return false;
    }

    public static Uri buildTakePhotoUri(String filterId, String stickerIds) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("weibocamera");
        uri.authority("takephoto");
        uri.appendQueryParameter("filterid", filterId == null ? "" : filterId);
        uri.appendQueryParameter("stickerids", stickerIds == null ? "" : stickerIds);
        return uri.build();
    }
}
