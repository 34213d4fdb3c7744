/*
 * Playback-mode codes; PLAY_MODE holds the active mode, SHOW_TIPS by default, and is reassignable
 * at runtime.
 */
package com.sina.weibocamera.ui.view.video;

public class VideoConstants {
    public static int WIFI_AUTO_PLAY = 10001;
    public static int MOBILE_AUTO_PLAY = 10002;
    public static int MOBILE_MANUAL_PLAY = 10003;
    public static int SHOW_TIPS = 10004;

    public static int PLAY_MODE = SHOW_TIPS;

}
