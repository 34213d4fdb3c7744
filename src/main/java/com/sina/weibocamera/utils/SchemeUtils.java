package com.sina.weibocamera.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class SchemeUtils {
    public static final String SCHEME = "weibocamera";
    public static final String SCHEME_HOST_H5 = "h5";
    public static final String SCHEME_HOST_PROFILE = "profile";
    public static final String SCHEME_HOST_START = "startapp";

    public static final String SCHEME_HOST_FEED = "feed";

    public static final String SCHEME_PROFILE_UID = "uid";

    public static final String SCHEME_FEED_ID = "feedid";

    public static final String SCHEME_FEED_COMMENT = "comment";
    public static final String SCHEME_FEED_COMMENT_USER_ID = "userid";
    public static final String SCHEME_FEED_COMMENT_USER_NAME = "username";
    public static final String SCHEME_FEED_COMMENT_COMMENT_ID = "commentid";

    public static final String SCHEME_KEY_H5_URL = "address";
    public static final String SCHEME_KEY_H5_TITLE = "title";


    /**
     * The url is parsed as given, so encoded separators in parameter values stay encoded.
     * Any failure, such as no app handling the URI, is only logged.
     */
    public static void StartActivity(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isWeiboCameraSchema(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        return scheme.startsWith(SchemeUtils.SCHEME + "://");
    }
}
