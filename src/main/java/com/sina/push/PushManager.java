/*
 * Process-wide singleton that turns client calls into explicit service Intents. Each Intent
 * carries a channel code, a numeric command code and optional string or byte parameters.
 * initPushChannel must come first: it stores the appid and channel code and sets the static isInit
 * flag, which getGdid, switchUser, close, refreshConnection and reconnectWesync check. Several
 * settings skip the service and are written directly into PreferenceUtil, DataCenterConfig,
 * ServerConfig or NotifyIdQueue in this process. It also opens a wesync socket through
 * WesyncSocketManager and shuts it down on TaskExecutor.
 */
package com.sina.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.push.connection.wesync.WesyncSocketManager;
import com.sina.push.datacenter.DataCenterConfig;
import com.sina.push.executor.TaskExecutor;
import com.sina.push.packetprocess.NotifyIdQueue;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushUtils;
import com.sina.push.utils.ServerConfig;

import java.net.Socket;

import javax.net.ssl.TrustManager;

public class PushManager implements IPushMethod {
    private static PushManager manager = null;
    private static boolean isInit = false;
    private String appid;
    /**
     * Stays -1 until initPushChannel maps params[1] through DataCenterConfig.
     */
    private int channelCode = -1;
    private Context mContext;
    private Socket mSocket = null;

    WesyncSocketManager wesyncSocketManager = null;

    private PushManager(Context context) {
        mContext = context;
    }

    /**
     * The action is suffixed with the appid from initPushChannel. A single param is sent as a
     * String under key.command.param, and two or more as an array under key.command.params; for
     * example, switchUser's uid and token arrive as a two-element array. startService failures are
     * logged, not thrown.
     */
    private void sendCommand(Context context, int channelCode, int cmdCode, String... param) {
        LogUtil.info("sendCmd--->[channel=" + channelCode + ",cmdcode=" + cmdCode + "]");
        Intent intent = new Intent("sina.push.action.service." + appid);
        intent.putExtra("key.command.channel", channelCode);
        intent.putExtra("key.command", cmdCode);
        if (param != null && param.length > 0) {
            if (param.length == 1) {
                intent.putExtra("key.command.param", param[0]);
            } else {
                intent.putExtra("key.command.params", param);
            }
        }
        try {
            context.startService(PushUtils.getExplicitIntent(context, intent));
        } catch (Throwable th) {
            LogUtil.error("Exception when startService, detail = ", th);
        }
    }

    /**
     * Unlike the String variant, this uses a fixed action suffix, omits the payload extra for an
     * empty array and lets startService exceptions reach the caller.
     */
    private void sendCommand(Context context, int channelCode, int cmdCode, byte[] data) {
        Intent intent = new Intent("sina.push.action.service.1004");
        intent.putExtra("key.command.channel", channelCode);
        intent.putExtra("key.command", cmdCode);
        if (data != null && data.length > 0) {
            intent.putExtra("key.command.byteArray", data);
        }
        context.startService(PushUtils.getExplicitIntent(context, intent));
    }

    @Override
    public void initPushChannel(String... params) {
        // isInit becomes true even when params is null or has another length; in that case no
        // command is sent.
        isInit = true;
        if (params != null) {
            // Only 4 or 6 params are accepted, and the whole array is forwarded as the parameters
            // of command 500.
            if ((params.length == 4 || params.length == 6)) {
                appid = params[0];
                channelCode = DataCenterConfig.getChannelCode(params[1]);
                if (isInit) {
                    sendCommand(mContext, channelCode, 500, params);
                }
            }
        }
    }

    @Override
    public String getGdid() {
        String gdid = "";
        LogUtil.info(new StringBuilder("getGdid function is invoked,pid").append(android.os.Process.myPid()).toString());
        LogUtil.info(new StringBuilder("getGdid function is invoked,channelCode").append(channelCode).toString());
        LogUtil.info(new StringBuilder("getGdid function is invoked,isInit").append(isInit).toString());
        // Before initialization the empty string is returned without reading preferences.
        if (isInit) {
            gdid = PreferenceUtil.getInstance(mContext).getGdid();
        }
        LogUtil.info(new StringBuilder("getGdid function is invoked, gdid =").append(gdid).toString());
        return gdid;
    }

    @Override
    public void switchUser(String uid, String token) {
        // Does nothing if uid or token is empty; it warns only when both are present but no
        // channel is initialized.
        if (!(TextUtils.isEmpty(uid) || TextUtils.isEmpty(token))) {
            if (isInit) {
                LogUtil.info("switchUser startTime:" + System.currentTimeMillis());
                // The wesync teardown runs asynchronously and may still be in progress when
                // command 603 is sent on channel 0.
                shutDownWesyncConnect();
                sendCommand(mContext, 0, 603, uid, token);
                return;
            }
            LogUtil.warning("NO channel exist! build one via openChannel firstly!");
        }
    }

    @Override
    public void close() {
        LogUtil.info("PushManager.close current channel!");
        // Only the first close after initialization sends command 501. Clearing isInit makes later
        // gated calls no-ops until the channel is initialized again.
        if (isInit) {
            isInit = false;
            sendCommand(mContext, channelCode, 501);
        }
    }

    @Override
    public void switchChannelTo(String... params) {
        initPushChannel(params);
    }

    @Override
    public void setPushLoggable(boolean isLoggable) {
        LogUtil.info("set push sdk loggable=" + isLoggable);
        // Sent even before initialization, when channelCode may still be -1.
        sendCommand(mContext, channelCode, 604, String.valueOf(isLoggable));
    }

    @Override
    public void sendUploadData(byte[] data) {
        LogUtil.info("Client request to send upload data!");
        // Concatenating a byte[] logs the array reference, not its contents.
        LogUtil.info("Client request to send upload data, data:" + data);
        if (data != null && data.length > 0) {
            sendCommand(mContext, 0, 608, data);
        }
    }

    public void sendBusinessData(byte[] data) {
        LogUtil.info("Client request to send Business data, data:" + data);
        if (data != null && data.length > 0) {
            sendCommand(mContext, 0, 613, data);
        }
    }

    @Override
    public void refreshConnection() {
        LogUtil.info("refresh Socket Connection channelCode=" + channelCode + ",isInit=" + isInit);
        // Only channel 0 supports this, and only after initialization.
        if (channelCode == 0 && isInit) {
            sendCommand(mContext, 0, 602);
        } else {
            LogUtil.warning("Don't support this function");
        }
    }

    public void reconnectWesync() {
        LogUtil.info("reconnect wesync channelCode=" + channelCode + ",isInit =" + isInit);
        if (channelCode == 0 && isInit) {
            sendCommand(mContext, 0, 614);
        } else {
            LogUtil.warning("Don't support this function");
        }
    }

    public void sendClickFeedBack(Intent intent) {
        try {
            // The extra's key ends with the sinapush_appid meta-data value. Only Intents flagged
            // true have their data string forwarded as command 606. Errors such as missing extras
            // are caught and printed.
            if (intent.getBooleanExtra(
                    new StringBuilder("key.notification.from.sina.mps.")
                            .append(PushUtils.MetaDataUtil.getMetaDataInt(mContext, "sinapush_appid"))
                            .toString(), false)) {
                String data = intent.getExtras().getString(
                        new StringBuilder("key.notification.data.from.sina.mps.")
                                .append(PushUtils.MetaDataUtil.getMetaDataInt(mContext, "sinapush_appid"))
                                .toString());
                sendCommand(mContext, 0, 606, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getGwid() {
        return PreferenceUtil.getInstance(mContext).getGwid();
    }

    public Socket getWesyncSocket(String ip, int port, TrustManager[] trustManagerArr, Context context, int timeout) throws Exception {
        long startTime = System.currentTimeMillis();
        // Each call builds a new manager and replaces the previous reference. Connection errors
        // propagate to the caller.
        wesyncSocketManager = new WesyncSocketManager(context, ip, port, trustManagerArr, timeout);
        mSocket = wesyncSocketManager.getSocket();
        LogUtil.info(new StringBuilder("WesyncSocketManager duration:").append(System.currentTimeMillis() - startTime).toString());
        return mSocket;
    }

    public void shutDownWesyncConnect() {
        // Runs on TaskExecutor so the caller is not blocked by the teardown.
        TaskExecutor.getInstance().execute(new WesyncShutdownTask(this));
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized PushManager getInstance(Context context) {
        PushManager pushManager;
        synchronized (PushManager.class) {
            if (manager == null) {
                manager = new PushManager(context);
            }
            pushManager = manager;
        }
        return pushManager;
    }

    public void setStartHB(boolean isStart) {
        LogUtil.info("set push sdk HBThread start" + isStart);
        sendCommand(mContext, channelCode, 612, String.valueOf(isStart));
    }

    public int getPushState() {
        // Returns 0 when the stored push-init value is not 1, 2 when the push service is alive,
        // and 1 otherwise.
        if (PreferenceUtil.getInstance(mContext).getPushInit() != 1) {
            return 0;
        }
        if (PushUtils.isPushServiceAlive(mContext)) {
            return 2;
        }
        return 1;
    }

    public String getAid() {
        return PreferenceUtil.getInstance(mContext).getAid();
    }

    /**
     * Unlike getGdid, this ignores isInit and returns "" if reading preferences throws.
     */
    public String getGdidForPlugin() {
        LogUtil.info(new StringBuilder("getGdid function is invoked,pid").append(android.os.Process.myPid()).toString());
        String gdid = "";
        try {
            gdid = PreferenceUtil.getInstance(mContext).getGdid();
            LogUtil.info(new StringBuilder("getGdidForPlugin function is invoked,gdid =").append(gdid).toString());
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
        return gdid;
    }

    @Override
    public void setLogEnabled(boolean isEnable) {
        DataCenterConfig.logEnabled = isEnable;
    }

    public void setProxyEnabled(boolean enabled) {
        // Acts only when the requested value differs from the stored one. It sends the SDK proxy
        // flag and the new value as "1"/"0" strings.
        if (Boolean.compare(PreferenceUtil.getInstance(mContext).isProxyEnabled(), enabled) != 0) {
            shutDownWesyncConnect();
            boolean sdkIsProxy = PreferenceUtil.getInstance(mContext).getIsProxy();
            sendCommand(mContext, 0, 607, sdkIsProxy ? "1" : "0", enabled ? "1" : "0");
        }
    }

    public boolean isProxyEnabled() {
        boolean sdkIsProxy = PreferenceUtil.getInstance(mContext).getIsProxy();
        boolean ifEnable = PreferenceUtil.getInstance(mContext).isProxyEnabled();
        // True only when both stored flags are true.
        if (sdkIsProxy && ifEnable) {
            return true;
        }
        return false;
    }

    public void setMaxNotificationCount(int count) {
        NotifyIdQueue.getInstance(mContext).setMaxSize(count);
    }

    public void setIPDebuggable(boolean enabled) {
        DataCenterConfig.ipDebuggable = enabled;
    }

    public void setDebugIP(String ip) {
        // A null ip leaves the current debug IP unchanged.
        if (ip != null) {
            ServerConfig.debugIp = ip;
        }
    }

    public void setDebugPort(int port) {
        // Accepts 1 through Integer.MAX_VALUE - 1; for example, 0 or -5 is ignored.
        if (port > 0 && port < Integer.MAX_VALUE) {
            ServerConfig.debugPort = port;
        }
    }

    public void updateBatteryOpt(boolean isOpenWiFi, boolean isOpenBattery, long wifiInterval, long batteryInterval, long accumulate) {
        // Five string params in this fixed order: the two flags as "1"/"0", then the two intervals
        // and the accumulate value as decimal text.
        sendCommand(mContext, 0, 619,
                isOpenWiFi ? "1" : "0",
                isOpenBattery ? "1" : "0",
                String.valueOf(wifiInterval),
                String.valueOf(batteryInterval),
                String.valueOf(accumulate));
    }

    public void setAlarmWakeup(boolean enabled) {
        // This and the setters below write to preferences in this process and send no service
        // command.
        PreferenceUtil.getInstance(mContext).setAlarmWakeup(enabled);
    }

    public void setAutoReconnect(boolean enabled) {
        PreferenceUtil.getInstance(mContext).setAutoReconnect(enabled);
    }

    public void setBackgroundInActiveTimeout(long timeout) {
        PreferenceUtil.getInstance(mContext).setBackgroundInActiveTimeout(timeout);
    }

    public void setCustomHeartbeatInterval(long interval) {
        PreferenceUtil.getInstance(mContext).setCustomHeartbeatInterval(interval);
    }
}
