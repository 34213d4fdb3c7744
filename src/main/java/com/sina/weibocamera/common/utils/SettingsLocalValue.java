/*
 * Named, typed accessors for single app settings. Each pairs a fixed key string with
 * PreferenceUtil's shared preference file and a default that applies until the setter has stored a
 * value.
 */
package com.sina.weibocamera.common.utils;

public class SettingsLocalValue {

    /**
     * 是否需要快速引导登录界面的键
     */
    private static final String NEED_QUICK_LOGIN = "NEED_QUICK_LOGIN";

    /**
     * 是否需要快速引导登录界面，缺省值为true
     */
    public static boolean getNeedQuickLogin() {
        // Returns true on a fresh install because the key is absent.
        return PreferenceUtil.getBoolean(NEED_QUICK_LOGIN, true);
    }

    /**
     * 设置是否需要快速引导登录界面
     */
    public static void setNeedQuickLogin(boolean needQuickLogin) {
        PreferenceUtil.setBoolean(NEED_QUICK_LOGIN, needQuickLogin);
    }

    /**
     * 反馈评论设置，默认值为0
     */
    private static final String SETTINGS_PRIVACY_FEED_COMMENTS_KEY = "privacy_feed_comment";

    /**
     * Returns any int the setter stored, unchanged; this class does not limit the range.
     */
    public static int getPrivacyPrivacyFeedCommentState(){
        return PreferenceUtil.getInt(SETTINGS_PRIVACY_FEED_COMMENTS_KEY,0);
    }

    public static void setPrivacyPrivacyFeedCommentState(int state){
        PreferenceUtil.setInt(SETTINGS_PRIVACY_FEED_COMMENTS_KEY,state);
    }


    /**
     * The key strings are what gets persisted, so renaming one makes earlier saved values
     * unreadable and the default comes back.
     */
    private static final String SETTINGS_TAKE_PHOTO_SOUND = "take_photo_sound";

    public static boolean getTakePhotoSound(){
        return PreferenceUtil.getBoolean(SETTINGS_TAKE_PHOTO_SOUND, true);
    }

    public static void setTakePhotoSound(boolean flag){
        PreferenceUtil.setBoolean(SETTINGS_TAKE_PHOTO_SOUND,flag);
    }


    private static final String SETTINGS_PICTURE_IS_TO_ALBUM_KEY = "save_to_album";

    public static boolean getPictureSaveToAlbumState(){
        return PreferenceUtil.getBoolean(SETTINGS_PICTURE_IS_TO_ALBUM_KEY, true);
    }

    public static void setPictureSaveToAlbumState(boolean flag){
        PreferenceUtil.setBoolean(SETTINGS_PICTURE_IS_TO_ALBUM_KEY,flag);
    }


    /**
     * The string value, not the constant's name, decides which saved entry is read, and this key
     * is upper-case with a NEW_ prefix unlike its neighbours.
     */
    private static final String SETTINGS_WATER_MARK = "NEW_SETTINGS_WATER_MARK";

    public static boolean getWaterMarkState(){
        return PreferenceUtil.getBoolean(SETTINGS_WATER_MARK, true);
    }

    public static void setWaterMarkState(boolean flag){
        PreferenceUtil.setBoolean(SETTINGS_WATER_MARK,flag);
    }

    private static final String SETTINGS_SHOW_DANMAKU = "show_danmaku";

    public static boolean getShowDanmuState(){
        return PreferenceUtil.getBoolean(SETTINGS_SHOW_DANMAKU, true);
    }

    /**
     * Writes go through PreferenceUtil's apply(), so they are queued to disk asynchronously but
     * the getters see them in this process at once.
     */
    public static void setShowDanmuState(boolean flag){
        PreferenceUtil.setBoolean(SETTINGS_SHOW_DANMAKU,flag);
    }
}
