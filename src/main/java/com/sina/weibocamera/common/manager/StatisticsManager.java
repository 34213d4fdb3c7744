/*
 * Sends analytics events to the Weibo SDK's WBAgent and holds the string IDs that callers pass as
 * event or page identifiers. Every onEvent overload ends in a WBAgent.onEvent call. The
 * Context-based overloads first add the logged-in viewer's ID under "watcher_uid" and, unless told
 * to skip it, ask PageIdUtil for a page ID derived from the Context. The String-based overloads
 * take the page ID from the caller instead. The class keeps no state beyond its static ID strings,
 * each overload catches and prints any exception so reporting never throws to the caller, and the
 * calls need no set order.
 */
package com.sina.weibocamera.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.common.utils.PageIdUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and no instance is created here. Every ID is a string of digits except
 * the three EVENT_UMENG_PUSH keys.
 */
public class StatisticsManager {
    /**
     * Each ID is sent unchanged as the eventID string, so the exact characters matter: changing a
     * value changes which event the analytics backend counts, even though the Java name stays the
     * same.
     */
    public static final String EVENT_ID_FEED_DETAIL = "30000123";
    public static final String EVENT_ID_VIDEO_PLAY = "891";
    public static final String EVENT_ID_AVAILABLE_VIDEO_PLAY = "892";
    public static final String EVENT_ID_COMPLETE_VIDEO_PLAY = "893";
    public static final String EVENT_ID_ADD_TEXT = "870";
    public static final String EVENT_ID_CLICK_COMMENT = "878";
    public static final String EVENT_ID_ADD_LIKE = "877";

    public static final String EVENT_ID_VIDEO_SHARE = "890";
    public static final String EVENT_ID_ACTIVE_TIME = "894";

    public static final String EVENT_ID_WEIBO_TO_CAMERA = "864";
    public static final String EVENT_ID_VIDEO_EDIT_CLICK_CONTENT = "2016";
    public static final String EVENT_ID_CAMERA_JUMP_MUSIC = "2013";
    public static final String EVENT_ID_VIDEO_EDIT_CLICK_MUSIC = "2018";
    public static final String EVENT_ID_SETTING = "30000006";
    public static final String EVENT_ID_CLICK_PROCESS_SHARE = "855";
    public static final String EVENT_ID_SAVE_SHARE_DYNAMIC_STICKER = "852";

    public static final String EVENT_ID_GOTO_PROFILE = "1068";
    public static final String EVENT_ID_CAMERA_CLICK_DYNAMIC = "841";
    public static final String EVENT_ID_LIVEPHOTO_LONG_PRESS="842";
    public static final String EVENT_ID_LIVEPHOTO_PROCESS_CLICK_NEXT="1534";
    public static final String EVENT_ID_CLICK_CAMERA_MUSIC = "2011";
    // 手动使用白平衡功能
    public static final String EVENT_ID_USE_WHITE_BALANCE = "1134";
    // 手动使用对比度功能
    public static final String EVENT_ID_USE_CONTRAST = "1133";
    // 手动使用饱和度功能
    public static final String EVENT_ID_USE_SATURATION = "1135";
    // 手动使用褪色功能
    public static final String EVENT_ID_USE_FADE = "1136";

    // 评论
    public static final String EVENT_ID_STATUS_COMMENT = "1152";
    // 评论成功
    public static final String EVENT_ID_COMMENT_SUCCESS = "1152";
    // 点击广告链接
    public static final String EVENT_ID_JUMP_AD = "1156";
    // 点击话题列表项
    public static final String EVENT_ID_CLICK_TOPIC_ITEM = "1138";
    // 点击@列表项
    public static final String EVENT_ID_CLICK_AT_ITEM = "1139";
    //点击广告
    public static final String EVENT_ID_CLICK_AD = "1156";
    public static final String EVENT_ID_CLICK_BEAUTY_OR_FACE = "1573";
    public static final String EVENT_ID_CLICK_BEAUTY_TAB = "1572";
    /**
     * 点击翻转
     */
    public static final String EVENT_ID_CLICK_FLIP = "1577";
    // 点击比例
    public static final String EVENT_ID_CLICK_RATIO = "1576";
    // 点击比例值
    public static final String EVENT_ID_CLICK_RATIO_VALUE = "1578";

    public static final String EVENT_ID_CLOSE_STORY = "2128";
    // 切换水印
    public static final String EVENT_ID_SWITCH_WATERMARK = "869";
    public static final String EVENT_ID_FINISH_VIDEO_EDIT = "887";
    public static final String EVENT_ID_FINISH_CAMREA = "886";

    // 统计发布数量
    public static final String EVENT_ID_VIDEO_PUBLISH = "889";
    // 评论/回复
    public static final String EVENT_ID_COMMENT_OR_REPLY = "1097";

    // 点击图片区域
    public static final String EVENT_ID_CLICK_STATUS_IMAGE = "1459";
    public static final String EVENT_ID_DANMU_NUM = "874";

    /**
     * Page IDs have the same digit format as event IDs. The String-first onEvent overloads take
     * such a value as their pageID and pass it to WBAgent without checking it.
     */
    public static final String PAGE_ID_RECOMMEND = "30000002"; // 首页推荐页
    public static final String PAGE_ID_FRIEND = "30000003"; // 首页关注页
    public static final String EVENT_ID_HOME_REFRESH = "872"; //下拉刷新
    public static final String EVENT_ID_HOME_LOAD_MORE = "873"; //上拉加载
    public static final String EVENT_ID_ROLLBACK = "885"; //撤销录制

    public static final String EVENT_ID_CLICK_BUFFING = "863";

    public static final String EVENT_ID_CLICK_SHARP_FACE = "865";

    public static final String EVENT_ID_CLICK_EYE = "866";

    public static final String EVENT_ID_CLICK_WHITE = "862";

    public static final String EVENT_ID_SAVE_LOCAL_IMAGE = "1453";
    /**
     * 图片编辑贴纸
     */
    public static final String EVENT_ID_SAVE_STICKER = "1454";
    /**
     * 图片编辑滤镜
     */
    public static final String EVENT_ID_SAVE_FILTER = "1455";
    /**
     * 图片编辑相框
     */
    public static final String EVENT_ID_SAVE_FRAME = "1456";
    /**
     * 图片编辑涂鸦
     */
    public static final String EVENT_ID_USE_SCRIBBLE = "1439";

    // 点击视频进详情页
    public static final String EVENT_ID_CLICK_VIDEO = "880";

    // 点击分享按钮
    public static final String EVENT_ID_CLICK_SHARE = "881";

    // 点击好友tab
    public static final String EVENT_ID_CLICK_FRIEND_TAB = "882";

    // 点击详情页更多按钮
    public static final String EVENT_ID_CLICK_MORE = "879";

    // 点击推荐tab
    public static final String EVENT_ID_CLICK_RECOMMEND_TAB = "884";

    // 点击关注按钮
    public static final String EVENT_ID_ADD_FOLLOW = "876";

    // 查看用户profile
    public static final String EVENT_ID_INTO_USER_PROFILE = "875";

    public static final String EVENT_ID_TOUCH_EDIT_BAR = "867";
    /*
    * 滤镜相关
    */
    public static final String EVENT_ID_CLICK_FILTER_TAB = "1124";
    public static final String EVENT_ID_CLICK_FILTER = "1125";
    /*
     * 相册相关
     */
    public static final String EVENT_ID_CLICK_ALBUM = "1121";
    public static final String EVENT_ID_CLICK_GALLERY_DIR = "1569";
    public static final String EVENT_ID_CLICK_GALLERY_CAMERA = "871";

    public static final String EVENT_ID_PIC_PROCESS_CLICK_INTELLIGENCE_FILTER = "854";
    public static final String EVENT_ID_VIDEO_PROCESS_CLICK_MUTE = "853";

    public static final String EVENT_ID_PIC_SAVE_INTELLIGENCE_FILTER = "858";
    public static final String EVENT_ID_PIC_SAVE_MAGIC_FILTER = "860";

    // 点击进入贴纸tab事件
    public static final String EVENT_ID_CLICK_STICKER_TAB = "1127";
    public static final String EVENT_ID_CLICK_STICKER_LIB = "1128";
    public static final String EVENT_ID_CLICK_STICKER_LIB_TAB = "1129";
    public static final String EVENT_ID_CLICK_STICKER_LIB_SCREEN = "1420";
    // 点击进入工具tab事件
    public static final String EVENT_ID_CLICK_TOOL_TAB = "1131";
    public static final String EVENT_ID_CLICK_ROTATE = "1132";
    // 点击贴纸
    public static final String EVENT_ID_CLICK_STICKER_OR_PACKAGE = "1130";

    public static final String EVENT_ID_CLICK_CLIP_TAB = "1412";
    public static final String EVENT_ID_CLICK_SCRIBBLE_TAB = "1417";
    public static final String EVENT_ID_CLICK_TAG_TAB = "1413";
    public static final String EVENT_ID_CLICK_TAG = "1073";

    // 相框统计
    public static final String EVENT_ID_CLICK_FRAME_TAB = "1414";
    public static final String EVENT_ID_CLICK_FRAME = "1415";

    public static final String EVENT_ID_CLICK_BUBBLE = "2119";

    /*
     * 相机中的音乐相关
     */
    public static final String EVENT_ID_MUSIC_TAB = "2012";
    public static final String EVENT_ID_JUMP_PLAY_FROM_CAMERA = "2013";
    public static final String EVENT_ID_TIME_COUNT = "2014";
    public static final String EVENT_ID_SPEED_CLICK = "2015";

    public static final String EVENT_ID_VIEW_VIDEO = "2010";

    public static final String EVENT_ID_CLICK_MUSIC = "2168";

    /**
     * Unlike the surrounding constants, the four WBC fields are not final, so any code that
     * assigns one changes the ID that every later caller sends.
     */
    public static String WBCStatusCommentClick = "826";
    public static final String EVENT_ID_MESSAGE_FANS = "1144";
    public static final String EVENT_ID_HEAD_CLICK = "1147";
    public static String WBCStatusLikeClick = "1154";
    public static final String EVENT_ID_MESSAGE_CLICK = "1146";
    public static final String EVENT_ID_SHOW_LOGIN_DIALOG = "1181";

    /**
     * 图片查看器
     */
    public static String WBCPhotoBrowserSaveClick = "1529";
    public static String WBCPhotoBrowserGetButtonClick = "1446";

    /* =========微相册============ */
    public static final String EVENT_ID_SHOW_BUBBLE = "2118";   //打开首页微相册气泡提示
    public static final String EVENT_ID_STORY_DRAWER_OPEN = "2120";  //打开微相册抽屉
    public static final String EVENT_ID_STORY_DRAWER_CLOSE = "2121"; //关闭微相册抽屉
    public static final String EVENT_ID_STORY_DRAWER_CLICK_USERHEAD = "2122"; //点击用户头像

    public static final String EVENT_ID_VIEW_NEW_STORY_SEGMENT = "2123"; //查看某个未读微相册片段
    public static final String EVENT_ID_VIEW_PLAY_STORY_SEGMENT = "2124";  //播放某个微相册片段
    public static final String EVENT_ID_VIEW_NEW_STORY_OWNER = "2125";
    public static final String EVENT_ID_CLICK_STORY_OWNER = "2126";
    public static final String EVENT_ID_CLICK_STORY_ATTENTION = "2127"; //关注某个用户
    /* =========微相册结束============ */

    // 推送统计
    public static final String EVENT_ID_PUSH_ARRIVE = "2136"; // 到达
    public static final String EVENT_ID_PUSH_CLICK = "2137";

    /**
     * These three keys are words rather than digit strings, and no method in this class refers to
     * them.
     */
    public static final String EVENT_UMENG_PUSH_COUNT = "数量";
    public static final String EVENT_UMENG_PUSH_OPEN = "push_open"; // 点击打开
    public static final String EVENT_UMENG_PUSH_RECEIVE = "push_receive"; // 通知栏收到


    public static final String EVENT_ID_DANMU_SHOW = "837";
    public static final String EVENT_ID_SWITCH_FEED_BARRAGE = "1614";
    public static final String EVENT_ID_CLICK_MAGIC_TAB = "1613";

    /**
     * 视频特效
     */
    public static final String EVENT_ID_VIDEO_EFFECT_CLICK_FILTER = "2020";
    /**
     * 视频特效
     */
    public static final String EVENT_ID_VIDEO_EFFECT_CLICK_TIME = "2021";

    public static final String EVENT_ID_USE_HIGHLIGHT_SHADOW = "1178";
    public static final String EVENT_ID_USE_DEHAZE = "1179";
    public static final String EVENT_ID_USE_ENHANZE = "1180";
    public static final String EVENT_ID_USE_SHARPEN = "1176";
    public static final String EVENT_ID_USE_UNSHARP = "1175";
    public static final String EVENT_ID_USE_VIGNETTE = "1177";
    public static final String EVENT_ID_USE_SHIFT_SHAFT = "1174";
    public static final String EVENT_ID_USE_BRIGHTNESS = "1173";
    public static final String EVENT_ID_USE_EXPOSURE = "1172";
    public static final String EVENT_ID_VIDEO_EDIT_CLICK_AT = "2017";
    public static final String EVENT_ID_VIDEO_EDIT_CLICK_EFFECT = "2019";


    /**
     * Shorthand for the four-argument form with no extra parameters and page lookup on; that form
     * creates the map, so callers need not supply one.
     */
    public static void onEvent(Context context, String eventID) {
        onEvent(context, eventID, null, false);
    }

    /**
     * Same as the four-argument form with skipPageId false, so the page ID is looked up from the
     * Context and watcher_uid is written into the given map.
     */
    public static void onEvent(Context context, String eventID, Map<String, String> map) {
        onEvent(context, eventID, map, false);
    }

    /**
     * 统计事件
     *
     * @param context
     * @param eventID
     * @param map
     * @param skipPageId 是否不自动添加过去所在的页面，true为不自动添加，false为自动添加   部分分享统计不需要添加页面入口的  传入TRUE
     */
    public static void onEvent(Context context, String eventID, Map<String, String> map, boolean skipPageId) {
        // The whole body sits inside one try so that a failure in the login lookup, the page
        // lookup or the SDK call is only printed; the event is then dropped and the caller carries
        // on.
        try {
            // A null map is replaced with a fresh HashMap so watcher_uid can always be added. A
            // map passed in by the caller is written into directly, so it must be mutable, and it
            // will contain watcher_uid afterwards.
            if (map == null) {
                map = new HashMap<>();
            }
            // watcher_uid is added only when a user is logged in. For a logged-out viewer the map
            // goes out with just the caller's entries, or empty. A watcher_uid key already
            // supplied by the caller is overwritten.
            if (LoginManager.getUser() != null) {
                map.put("watcher_uid", LoginManager.getUserId());
            }

            // Starts as an empty string; the skip branch never reads it.
            String pageId = "";
            // false looks up and attaches the page ID, and true skips the lookup entirely.
            if (!skipPageId) {
                pageId = PageIdUtil.getPageIdByActivityName(context);
                // TextUtils.isEmpty treats null and "" alike, so a lookup that finds nothing falls
                // back to the Context overload of WBAgent.onEvent instead of sending an empty page
                // ID. For example, a lookup returning "30000002" sends WBAgent.onEvent("30000002",
                // eventID, map), while an empty result sends WBAgent.onEvent(context, eventID,
                // map).
                if (!TextUtils.isEmpty(pageId)) {
                    WBAgent.onEvent(pageId, eventID, map);
                } else {
                    WBAgent.onEvent(context, eventID, map);
                }
            } else {
                // With skipPageId true the Context form is called directly, the same call as the
                // fallback above.
                WBAgent.onEvent(context, eventID, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以页面的形式发送事件统计
     *
     * @param pageID
     * @param eventID
     */
    public static void onEvent(String pageID, String eventID) {
        // Unlike the map overloads, a logged-out call passes null rather than an empty map to
        // WBAgent. A logged-in call builds a one-entry map holding only watcher_uid.
        try {
            if (LoginManager.getUser() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("watcher_uid", LoginManager.getUserId());
                WBAgent.onEvent(pageID, eventID, map);
            } else {
                WBAgent.onEvent(pageID, eventID, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以页面的形式发送事件统计
     *
     * @param pageID
     * @param eventID
     * @param map
     */
    public static void onEvent(String pageID, String eventID, Map<String, String> map) {
        try {
            // Same null handling and watcher_uid rule as the Context form. The caller's pageID is
            // sent as given, even if empty, because no lookup or emptiness check happens here.
            if (map == null) {
                map = new HashMap<>();
            }
            if (LoginManager.getUser() != null) {
                map.put("watcher_uid", LoginManager.getUserId());
            }
            WBAgent.onEvent(pageID, eventID, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
