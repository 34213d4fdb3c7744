/*
 * Runs in the service process and turns each start intent into work on PushManager2. onCreate
 * builds the PreferenceUtil, PushAlarmManager and PushManager2 that every later call uses. A null
 * intent is a sticky restart, an intent with the alarm extra runs handleAlarm, and any other
 * intent runs a numbered command in handleCommand, which stores settings through PreferenceUtil
 * and then acts on the connection.
 */
package com.sina.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sina.push.connection.PushManager2;
import com.sina.push.datacenter.DataCenterConfig;
import com.sina.push.message.BusinessMessage;
import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.message.SmartHeartBeatMessage;
import com.sina.push.message.UploadMessage;
import com.sina.push.response.AckPacket;
import com.sina.push.response.BusinessUpdatePacket;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

/**
 * The push service (in the app's ":remote" process). It carries out the commands PushManager
 * sends (extra "key.command") and the alarms of PushAlarmManager, and keeps the long connection
 * through PushManager2.
 */
public class SinaPushService extends Service {
    /**
     * Extra that PushAlarmManager puts on its alarm intents; its presence sends the intent to
     * handleAlarm instead of handleCommand.
     */
    static final String KEY_ALARM = "key.alarm";

    private PreferenceUtil preferences;
    private PushAlarmManager alarmManager;
    private PushManager2 pushManager;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceUtil.getInstance(this);
        // Marked on each creation, so the connection report of this process records every service
        // start.
        preferences.getMPSLog().markServiceStart();
        alarmManager = new PushAlarmManager(this);
        pushManager = new PushManager2(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // restarted by the system after it was killed
            if (preferences.isPushServiceEnabled()) {
                pushManager.checkAlive();
            }
        } else if (intent.hasExtra(KEY_ALARM)) {
            handleAlarm(intent.getIntExtra(KEY_ALARM, 0));
        } else {
            handleCommand(intent.getIntExtra("key.command", -1), intent);
        }
        // START_STICKY makes the system restart the service after it is killed, delivering a null
        // intent, which is the first branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        pushManager.shutdown();
        super.onDestroy();
    }

    private void handleAlarm(int id) {
        LogUtil.info("alarm " + id);
        // Ids match PushAlarmManager's: 2 normal heartbeat, 3 smart heartbeat with the interval
        // the controller currently holds, 5 a connection check; any other id is only logged.
        if (id == 2) {
            pushManager.sendNormalHeartBeat();
        } else if (id == 3) {
            pushManager.sendSmartHeartBeat(new SmartHeartBeatMessage(preferences.getAid(),
                    pushManager.getController().getSmartHeartBeatInterval()));
        } else if (id == 5) {
            pushManager.checkAlive();
        }
    }

    private void handleCommand(int command, Intent intent) {
        LogUtil.info("command " + command);
        // Extras the sender left out come back null; only the commands that need one read it.
        String[] params = intent.getStringArrayExtra("key.command.params");
        String param = intent.getStringExtra("key.command.param");
        byte[] data = intent.getByteArrayExtra("key.command.byteArray");
        switch (command) {
            case 500:
                // open the channel: appid, channel, from, wm[, uid, gsid]
                String appid = params[0];
                preferences.setAppid(appid);
                preferences.setFrom(params[2]);
                preferences.setServiceAction("sina.push.action.service." + appid);
                // Only the six-element form carries uid and gsid; with any other length the stored
                // uid and gsid are left as they were.
                if (params.length == 6) {
                    preferences.setUid(Long.parseLong(params[4]));
                    preferences.setGsid(params[5]);
                }
                // The enabled flag and init 1 are committed before updateState, so a later sticky
                // restart sees the service as enabled.
                preferences.setPushServiceEnabled(true);
                preferences.setPushInit(1);
                pushManager.updateState(true, true, false);
                break;
            case 501:
                preferences.setPushServiceEnabled(false);
                preferences.setPushInit(0);
                pushManager.shutdown();
                stopSelf();
                break;
            case 602:
                pushManager.reconnect();
                break;
            case 603:
                // switch user: uid, token
                preferences.setUid(Long.parseLong(params[0]));
                preferences.setGsid(params[1]);
                // The new uid and gsid are committed before reconnect so the next login uses the
                // switched user.
                pushManager.setBackground(true);
                pushManager.reconnect();
                break;
            case 604:
                // DataCenterConfig.logEnabled is a static field, so this switches LogUtil only in
                // this process; Boolean.parseBoolean gives true for "true" in any letter case and
                // false for null or other text.
                DataCenterConfig.logEnabled = Boolean.parseBoolean(param);
                break;
            case 506:
            case 605:
            case 618:
            case 620:
                // These commands only ask for a connection check, and only while the service is
                // enabled.
                if (preferences.isPushServiceEnabled()) {
                    pushManager.checkAlive();
                }
                break;
            case 606:
                pushManager.sendClickFeedBack(new ClickFeedBackMessage(param, preferences.getAid()));
                break;
            case 607:
                preferences.setProxyEnabled("1".equals(params[1]));
                pushManager.reconnect();
                break;
            case 608:
                pushManager.sendUpload(new UploadMessage(preferences.getAid(), data));
                break;
            case 613:
                pushManager.sendBusiness(new BusinessMessage(preferences.getAid(), data));
                break;
            default:
                LogUtil.warning("command not supported: " + command);
                break;
        }
    }

    public PreferenceUtil getPreferences() {
        return preferences;
    }

    public PushAlarmManager getAlarmManager() {
        return alarmManager;
    }

    public void handleAck(AckPacket packet) {
        LogUtil.debug("ack received: " + packet);
    }

    public void handleBusinessUpdate(BusinessUpdatePacket packet) {
        LogUtil.debug("business update received: " + packet);
    }
}
