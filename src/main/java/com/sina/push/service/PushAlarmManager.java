package com.sina.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sina.push.utils.PreferenceUtil;

/**
 * Repeating alarms on the elapsed-realtime clock that start SinaPushService with the alarm's id
 * (2 heartbeat, 3 smart heartbeat, 5 reconnect check). They wake the device unless the app turned
 * that off (PushManager.setAlarmWakeup).
 */
public class PushAlarmManager {
    private final Context context;
    private final AlarmManager alarmManager;

    public PushAlarmManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarm(int id, long interval, long triggerAtElapsed) {
        int type = PreferenceUtil.getInstance(context).isAlarmWakeup()
                ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME;
        alarmManager.setRepeating(type, triggerAtElapsed, interval, getOperation(id));
    }

    public void cancelAlarm(int id) {
        alarmManager.cancel(getOperation(id));
    }

    private PendingIntent getOperation(int id) {
        Intent intent = new Intent(context, SinaPushService.class);
        intent.putExtra(SinaPushService.KEY_ALARM, id);
        return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
