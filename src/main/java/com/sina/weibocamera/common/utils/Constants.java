/*
 * Shared constants: cache directories under a hidden folder on external storage, broadcast action
 * names prefixed with the application id, preference keys, and some public mutable flags. The
 * static finals are computed once, when the class is first loaded. The broadcast actions use
 * APPLICATION_ID as it stood at that moment.
 */
package com.sina.weibocamera.common.utils;

import android.os.Environment;

import java.io.File;

public class Constants {
    /**
     * This field is not final, but the action strings below copy it during class initialisation.
     * Assigning a new value later does not change them.
     */
    public static String APPLICATION_ID = "com.sina.weibocamera";

    /**
     * Evaluated once when the class loads, so a storage root that changes afterwards is not picked
     * up.
     */
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
    /**
     * Every derived path ends with a separator so file names can be appended directly. For
     * example, root "/storage/emulated/0" gives "/storage/emulated/0/.weibocamera/" and CRASH_PATH
     * "/storage/emulated/0/.weibocamera/crash/".
     */
    public static final String TMP_PATH = SDCARD_ROOT + File.separator +".weibocamera"+ File.separator;
    public static final String CRASH_PATH = TMP_PATH + "crash"+ File.separator;
    public static final String TMP_TMP_PATH = TMP_PATH + "tmp"+ File.separator;

    public static final String STICKER_CACHE = Constants.TMP_PATH + "stickers"+ File.separator;
    public static final String FRAME_CACHE = Constants.TMP_PATH + "frames"+ File.separator;
    public static final String FILTER_CACHE = Constants.TMP_PATH + "filters"+ File.separator;
    public static final String MAGIC_CACHE = Constants.TMP_PATH + "magics"+ File.separator;


    public static final String STICKER = "sticker";
    public static final String STYLE = "style";

    //消息Tab红点显示数量
    public static final String BROADCAST_ADD_TAB_MESSAGE_COUNT = Constants.APPLICATION_ID + ".action.BROADCAST_ADD_TAB_MESSAGE_COUNT";
    //收到新消息
    public static final String BROADCAST_NEW_PUSH_MSG_COMING = Constants.APPLICATION_ID + ".action.BROADCAST_NEW_PUSH_MSG_COMING";
    //相机退出登录后清空相关信息
    public static final String BROADCAST_LOGOUT = Constants.APPLICATION_ID + ".action.logout";

    /**
     * Public, non-final and initially false, so any class can set or read these flags as
     * process-wide state.
     */
    public static boolean IS_STICKER_LOADED = false;
    public static boolean IS_STICKER_FROM_MEM = false;
    public static boolean IS_LIB_STYLE_LOADED = false;

    public static final String DISPATCH_NOTIFY_SERVICE_ACTION = "com.sina.weibocamera.dispatchnotify";

    public static final String WEIXIN_APP_KEY = "YOUR_WEIXIN_APP_ID";
    public static final String QQ_KEY = "YOUR_QQ_APP_ID";


    private static final String FROM_APP_NAME = "XJ";
    private static final String FROM_OPERATION = "5";
    private static final String FROM_RELEASE_OR_DEBUG = "9";
    private static final String FROM_DEV_REPERENT_CODE = "010";
    /**
     * A fixed literal, not built from the private parts above. CrashHandler copies it into every
     * crash record.
     */
    public static final String FROM = "XJ42295010";

    public static final String PUSH_LOG_HEADER = "WeiboCameraPush\t\t";

    public static final String KEY_COMMENT_SINCE_ID = "key_comment_since_id";

    //缩略图("list")，小图("small")，中图("medium")和大图("large")
    public static final String[] IMAGE_TYPE = new String[] {"thumbnail_pic", "small_pic", "bmiddle_pic", "original_pic"};

    //异常日志
    public static final String KEY_CRASH_LOG = "key_crash_log";

    //切至后台广播
    public static final String BROADCAST_TO_BACKGROUND = Constants.APPLICATION_ID + ".action.BROADCAST_TO_BACKGROUND";
    //回到前台广播
    public static final String BROADCAST_TO_FORGROUND = Constants.APPLICATION_ID + ".action.BROADCAST_TO_FORGROUND";

}
