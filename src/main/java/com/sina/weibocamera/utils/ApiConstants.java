/*
 * Endpoint urls built by appending fixed paths to ApiConfig.BASE_URL, together with debug flags
 * copied from ApiConfig and an avatar placeholder resource.
 */
package com.sina.weibocamera.utils;

/**
 * Endpoints and flags of the older screens, on the host of ApiConfig.
 */
public class ApiConstants {

    public static final boolean DEBUG = ApiConfig.DEBUG;
    public static final boolean D = DEBUG;

    /**
     * ApiConfig.BASE_URL is not final, so these copy its value once, when this class is
     * initialized. A later switchApiHost changes ApiConfig.BASE_URL but not these strings or any
     * url below.
     */
    public static final String BASE_URL = ApiConfig.BASE_URL;
    public static final String API_BASE_URL = ApiConfig.BASE_URL;

    /**
     * Each path begins with a slash because the host is kept without a trailing one, so the joined
     * url has exactly one slash between host and path.
     */
    public static final String USER_INFO = BASE_URL + "/user/show";
    public static final String USER_BLOCK = BASE_URL + "/block/create";
    public static final String USER_UNBLOCK = BASE_URL + "/block/destroy";

    public static final String LIKE_URL = BASE_URL + "/like/create";
    public static final String UNLIKE_URL = BASE_URL + "/like/destroy";

    public static final String RECOMMEND_URL = BASE_URL + "/homepage/list";
    public static final String RECOMMEND_MORE_URL = BASE_URL + "/homepage/listtopic";
    /**
     * A cache key, not a url; it does not depend on the host.
     */
    public static final String RECOMMEND_CACHE_KEY = "home_recommend";
    public static final String ATTENTION_FEED_URL = BASE_URL + "/status/friendtimeline";

    public static final String URL_DISCOVER_MAIN = BASE_URL + "/discovery/main";
    public static final String HOT_DISCOVER_API = BASE_URL + "/discovery/hot";
    public static final String DISCOVER_TOPICS = BASE_URL + "/discovery/topics";
    public static final String DISCOVER_RECOMMEND_PICS = BASE_URL + "/discovery/recommendpics";
    public static final String URL_TAB_RECOMMEND_USERS = BASE_URL + "/discovery/recommendusers";
    public static final String URL_TOPIC_RECOMMEND_USERS = BASE_URL + "/topic/user/recommends";
    public static final String URL_ATTENTION_USERS = BASE_URL + "/topic/followusers";
    public static final String URL_JOINED_USERS = BASE_URL + "/topic/joinusers";

    public static final String QR_CODE_URL = BASE_URL + "/share/qrcode";

    /** Placeholder image of an avatar that has not loaded. */
    public static final int DEFAULT_AVATAR = com.sina.weibocamera.R.drawable.default_avatar;
    /**
     * The same resource id as DEFAULT_AVATAR.
     */
    public static final int AVATAR_IMAGE_OPTION = DEFAULT_AVATAR;
}
