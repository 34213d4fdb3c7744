/*
 * Holds the SDK's settings and state in one PushSharedPref store, as a process-wide singleton.
 * Getters read straight from the store with a fixed default per key, so a key never written gives
 * that default. getUUID creates and stores its value on first use, getClient_ua is computed rather
 * than stored, and isTriggerInActive combines three stored values with the current clock.
 */
package com.sina.push.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The push SDK's settings and state, shared by the app process and the push service process.
 * Ids, switches and flags are written at once; timestamps and statistics go through
 * PushSharedPref's queued writes.
 */
public class PreferenceUtil {
    private static final String PREF_NAME = "sina_push_pref";
    /**
     * The singleton keeps the first Context it is given; later calls with another Context return
     * the same object.
     */
    private static PreferenceUtil instance;

    private final Context context;
    private final PushSharedPref prefs;
    /**
     * Kept in memory only, so each process has its own report, created with the process.
     */
    private final ReportRecord mpsLog = new ReportRecord();

    private PreferenceUtil(Context context) {
        this.context = context;
        prefs = PushSharedPref.getInstance(context, PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    /**
     * The connection report of this process.
     */
    public ReportRecord getMPSLog() {
        return mpsLog;
    }

    private void commitString(String key, String value) {
        // Each setter that goes through these helpers opens its own editor and commits one key, so
        // two setters are two separate writes.
        prefs.edit().putString(key, value).commit();
    }

    private void commitBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    // channel

    public String getAppid() {
        // Null until a channel is opened with command 500, unlike the server ids below, whose
        // default is the empty string.
        return prefs.getString("appid", null);
    }

    public void setAppid(String appid) {
        commitString("appid", appid);
    }

    public String getFrom() {
        return prefs.getString("from", "");
    }

    public void setFrom(String from) {
        commitString("from", from);
    }

    public String getServiceAction() {
        return prefs.getString("service_action", null);
    }

    public void setServiceAction(String action) {
        commitString("service_action", action);
    }

    public boolean isPushServiceEnabled() {
        return prefs.getBoolean("service_enabled", false);
    }

    public void setPushServiceEnabled(boolean enabled) {
        commitBoolean("service_enabled", enabled);
    }

    /**
     * 1 once a channel has been opened, 0 before and after close.
     */
    public int getPushInit() {
        return prefs.getInt("push_init", 0);
    }

    public void setPushInit(int init) {
        prefs.edit().putInt("push_init", init).commit();
    }

    public String getClient_ua() {
        // Not stored: computed from the context on each call.
        return PushUtils.getUserAgent(context);
    }

    public String getUUID() {
        // The first call creates a random UUID and commits it, so later calls return that same
        // value.
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            commitString("uuid", uuid);
        }
        return uuid;
    }

    // ids given by the server

    public String getAid() {
        // Empty string, not null, until the server's ids are stored; SinaPushService passes it as
        // is into the messages it builds.
        return prefs.getString("aid", "");
    }

    public void setAid(String aid) {
        commitString("aid", aid);
    }

    public String getGdid() {
        return prefs.getString("gdid", "");
    }

    public void setGdid(String gdid) {
        commitString("gdid", gdid);
    }

    public String getGwid() {
        return prefs.getString("gwid", "");
    }

    public void setGwid(String gwid) {
        commitString("gwid", gwid);
    }

    // user

    public long getUid() {
        // 0 when no uid was stored.
        return prefs.getLong("uid", 0L);
    }

    public void setUid(long uid) {
        prefs.edit().putLong("uid", uid).commit();
    }

    public String getGsid() {
        return prefs.getString("gsid", "");
    }

    public void setGsid(String gsid) {
        commitString("gsid", gsid);
    }

    // switches

    /**
     * Whether this SDK build may use a proxy at all.
     */
    public boolean getIsProxy() {
        return prefs.getBoolean("sdk_is_proxy", false);
    }

    /**
     * The app's proxy setting.
     */
    public boolean isProxyEnabled() {
        return prefs.getBoolean("proxy_enabled", false);
    }

    public void setProxyEnabled(boolean enabled) {
        commitBoolean("proxy_enabled", enabled);
    }

    public boolean isSmartHeartbeatEnable() {
        return prefs.getBoolean("smart_heartbeat", false);
    }

    public boolean isAlarmWakeup() {
        // Defaults to true, so alarms wake the device unless the app turned it off.
        return prefs.getBoolean("alarm_wakeup", true);
    }

    public void setAlarmWakeup(boolean enabled) {
        commitBoolean("alarm_wakeup", enabled);
    }

    public boolean isAutoReconnect() {
        return prefs.getBoolean("auto_reconnect", true);
    }

    public void setAutoReconnect(boolean enabled) {
        commitBoolean("auto_reconnect", enabled);
    }

    /**
     * 0 means the default interval.
     */
    public long getCustomHeartbeatInterval() {
        return prefs.getLong("heartbeat_interval", 0L);
    }

    public void setCustomHeartbeatInterval(long interval) {
        prefs.edit().putLong("heartbeat_interval", interval).commit();
    }

    public int getCommandLoggableFlag() {
        return prefs.getInt("command_loggable", 0);
    }

    public void setCommandLoggableFlag(int flag) {
        prefs.edit().putInt("command_loggable", flag).commit();
    }

    // foreground and background

    public void setBackground(boolean background) {
        commitBoolean("background", background);
    }

    public void setBackgroundInActiveTimeout(long timeout) {
        prefs.edit().putLong("background_inactive_timeout", timeout).commit();
    }

    public void setLastToBackTime(long time) {
        // Goes through PushSharedPref's own putLong rather than an editor commit;
        // isTriggerInActive reads this value.
        prefs.putLong("last_to_back_time", time);
    }

    public void setLastToForthTime(long time) {
        prefs.putLong("last_to_forth_time", time);
    }

    /**
     * True when the app has been in the background longer than the inactive timeout (a timeout of
     * 0 or less never triggers); then no reconnect alarm is set.
     */
    public boolean isTriggerInActive() {
        long timeout = prefs.getLong("background_inactive_timeout", 0L);
        // Example: with a 600000 ms timeout, background true and the last move to background
        // 700000 ms ago, 700000 > 600000 gives true; at 500000 ms, or with background false, it is
        // false. The timeout check comes first, so a timeout of 0 never compares times.
        return timeout > 0 && prefs.getBoolean("background", false)
                && System.currentTimeMillis() - prefs.getLong("last_to_back_time", 0L) > timeout;
    }

    // connection statistics

    /**
     * -1 when no connect is in progress.
     */
    public long getMPSConnectStartTime() {
        return prefs.getLong("mps_connect_start_time", -1L);
    }

    public void setMPSConnectStartTime(long time) {
        prefs.putLong("mps_connect_start_time", time);
    }

    public long getMPSLastActiveTime() {
        return prefs.getLong("mps_last_active_time", 0L);
    }

    public void setMPSLastActiveTime(long time) {
        prefs.putLong("mps_last_active_time", time);
    }

    public long getMPSLastConnectTime() {
        return prefs.getLong("mps_last_connect_time", -1L);
    }

    public void setMPSLastConnectTime(long time) {
        prefs.putLong("mps_last_connect_time", time);
    }

    public void setMPSDuration(long duration) {
        prefs.putLong("mps_duration", duration);
    }

    public void setPushLastActiveTime(long time) {
        prefs.putLong("push_last_active_time", time);
    }

    public void setSoundAvailable(boolean available) {
        prefs.putBoolean("sound_available", available);
    }
}
