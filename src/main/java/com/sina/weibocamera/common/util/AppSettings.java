package com.sina.weibocamera.common.util;

/**
 * The user's settings, kept in the preference file. Switches are on until turned off, except
 * quick login, which runs once; the video watch mode defaults to 1 (full screen) and comment
 * privacy to 0 (everyone).
 */
public class AppSettings {
    private static final String KEY_NEED_QUICK_LOGIN = "key_need_quick_login";
    private static final String KEY_VIDEO_WATCH_MODE = "key_video_watch_mode";
    private static final String KEY_SHOW_DANMAKU = "key_show_danmaku";
    private static final String KEY_TAKE_PHOTO_SOUND = "key_take_photo_sound";
    private static final String KEY_SAVE_TO_ALBUM = "key_save_to_album";
    private static final String KEY_WATERMARK = "key_watermark";
    private static final String KEY_PUSH_LIKE = "key_push_like";
    private static final String KEY_PUSH_COMMENT = "key_push_comment";
    private static final String KEY_PUSH_AT = "key_push_at";
    private static final String KEY_PRIVACY_FEED_COMMENT = "key_privacy_feed_comment";

    public static boolean isNeedQuickLogin() {
        return PreferenceUtil2.getBoolean(KEY_NEED_QUICK_LOGIN, true);
    }

    public static void setNeedQuickLogin(boolean need) {
        PreferenceUtil2.putBoolean(KEY_NEED_QUICK_LOGIN, need);
    }

    public static int getVideoWatchMode() {
        return PreferenceUtil2.getInt(KEY_VIDEO_WATCH_MODE, 1);
    }

    public static void setVideoWatchMode(int mode) {
        PreferenceUtil2.putInt(KEY_VIDEO_WATCH_MODE, mode);
    }

    public static boolean isShowDanmaku() {
        return PreferenceUtil2.getBoolean(KEY_SHOW_DANMAKU, true);
    }

    public static void setShowDanmaku(boolean show) {
        PreferenceUtil2.putBoolean(KEY_SHOW_DANMAKU, show);
    }

    public static boolean isTakePhotoSound() {
        return PreferenceUtil2.getBoolean(KEY_TAKE_PHOTO_SOUND, true);
    }

    public static void setTakePhotoSound(boolean sound) {
        PreferenceUtil2.putBoolean(KEY_TAKE_PHOTO_SOUND, sound);
    }

    public static boolean isSaveToAlbum() {
        return PreferenceUtil2.getBoolean(KEY_SAVE_TO_ALBUM, true);
    }

    public static void setSaveToAlbum(boolean save) {
        PreferenceUtil2.putBoolean(KEY_SAVE_TO_ALBUM, save);
    }

    public static boolean isWatermarkEnabled() {
        return PreferenceUtil2.getBoolean(KEY_WATERMARK, true);
    }

    public static void setWatermarkEnabled(boolean enabled) {
        PreferenceUtil2.putBoolean(KEY_WATERMARK, enabled);
    }

    public static boolean isPushLikeEnabled() {
        return PreferenceUtil2.getBoolean(KEY_PUSH_LIKE, true);
    }

    public static void setPushLikeEnabled(boolean enabled) {
        PreferenceUtil2.putBoolean(KEY_PUSH_LIKE, enabled);
    }

    public static boolean isPushCommentEnabled() {
        return PreferenceUtil2.getBoolean(KEY_PUSH_COMMENT, true);
    }

    public static void setPushCommentEnabled(boolean enabled) {
        PreferenceUtil2.putBoolean(KEY_PUSH_COMMENT, enabled);
    }

    public static boolean isPushAtEnabled() {
        return PreferenceUtil2.getBoolean(KEY_PUSH_AT, true);
    }

    public static void setPushAtEnabled(boolean enabled) {
        PreferenceUtil2.putBoolean(KEY_PUSH_AT, enabled);
    }

    public static int getPrivacyFeedComment() {
        return PreferenceUtil2.getInt(KEY_PRIVACY_FEED_COMMENT, 0);
    }

    public static void setPrivacyFeedComment(int who) {
        PreferenceUtil2.putInt(KEY_PRIVACY_FEED_COMMENT, who);
    }
}
