/*
 * Holds one static play-permission mode that every player reads and changes; it starts at
 * MODE_ALWAYS.
 */
package com.sina.weibocamera.ui.view.video;

public class PlayPermission {

    public static int MODE_ALWAYS = 10000;

    /**
     * 确认本次播放
     */
    public static int MODE_ONCE = 10001;

    /**
     * 拒绝播放
     */
    public static int MODE_DENIED = 10002;

    public static int mode = MODE_ALWAYS;
}
