package com.sina.push.datacenter;

import android.text.TextUtils;

public class DataCenterConfig {
    public static boolean logEnabled = false;
    public static boolean ipDebuggable = false;
    /**
     * Whether connection reports are also kept in the log file (see LogWriter).
     */
    public static boolean enabled = false;
    /**
     * On: ConnectState connects to ServerConfig's host and port instead of its built-in gateways.
     */
    public static boolean useCustomServer = true;
    public static final long SOUND_DISABLED_DURATION = 10 * 1000;

    /**
     * The SDK has one channel, the MPS long connection, with code 0; an empty name maps to -1.
     */
    public static int getChannelCode(String channel) {
        return TextUtils.isEmpty(channel) ? -1 : 0;
    }
}
