/*
 * Turns a notification tap into a view intent and records a statistics event for it. The "data"
 * extra is parsed as a URI; an "upgrade" host opens the URI in its "url" query parameter, any
 * other host opens the data URI itself, and the host of whichever URI was opened goes into the
 * event.
 */
package com.sina.weibocamera.controller.push.unread.Notification;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.utils.LogUtils;

import java.util.HashMap;

public class DispatchNotifyActionService extends IntentService {
    private static final String logTag = "==========TAGPUSH========== \t\t" + DispatchNotifyActionService.class.getSimpleName();

    public DispatchNotifyActionService() {
        super("DispatchNotifyActionService");
    }


    private void reportNotifyEvent(String target, String eventId, String eventType) {
        if (!TextUtils.isEmpty(eventId)) {
            // Three ids are remapped before reporting, for example "1148" is sent as "1150"; every
            // other non-empty id passes through unchanged and an empty id reports nothing.
            if ("1148".equals(eventId)) {
                eventId = "1150";
            } else if ("1309".equals(eventId)) {
                eventId = "1307";
            } else if ("1310".equals(eventId)) {
                eventId = "1312";
            }
            HashMap<String, String> attr = new HashMap<>();
            attr.put("type", target);
            if (!TextUtils.isEmpty(eventType)) {
                attr.put("push_type", eventType);
            }
            StatisticsManager.onEvent(this, eventId, attr, true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if ("com.sina.weibocamera.dispatchnotify".equals(intent.getAction())) {
                Uri uri = Uri.parse(intent.getStringExtra("data"));
                LogUtils.i(logTag, uri.toString());
                if ("upgrade".equalsIgnoreCase(uri.getHost())) {
                    final String url = Uri.decode(uri.getQueryParameter("url"));
                    // The incoming intent is reused, so its extras travel to the started activity;
                    // NEW_TASK is needed because the start comes from a service, not an activity.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(intent.getStringExtra("data")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                String eventId = intent.getStringExtra("key_eventid");
                String eventType = intent.getStringExtra("key_eventtype");
                LogUtils.d(logTag, "\t eventId -> " + eventId + " eventType -> " + eventType);
                reportNotifyEvent(intent.getData().getHost().toString(), eventId, eventType);
            }
        }
    }
}
