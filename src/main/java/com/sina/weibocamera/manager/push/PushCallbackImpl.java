/*
 * Reacts to push events by registering tokens with the app's push backend through PushHelper2,
 * opening tapped messages and showing received ones, and records an analytics event at each step.
 * EMUI and MIUI tokens go to bindRegId with a platform code, and any other target goes to
 * updateClientId with the aid stored by the Sina push library. Received messages become local
 * notifications through PushHelper.showNotification, and taps on those notifications come back
 * through NotificationClickReceiver.
 */
package com.sina.weibocamera.manager.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.manager.push.model.NotifyMessage;
import com.sina.weibocamera.manager.push.model.PushEvent;
import com.sina.weibocamera.track.DeviceInfo;

public class PushCallbackImpl implements PushCallback {

    @Override
    public void onRegister(Context context, PushEvent event) {
        LogUtil2.logWarning("PushHelper", "onRegister" + JsonUtils.toJson(event));
        if (!TextUtils.isEmpty(event.token)) {
            // Switching on event.target needs it non-null, here and in the name() calls below;
            // NONE takes the default branch.
            switch (event.target) {
                case EMUI:
                    PushHelper2.getInstance().bindRegId(event.token, "106");
                    break;
                case MIUI:
                    PushHelper2.getInstance().bindRegId(event.token, "105");
                    break;
                default:
                    String aid = PreferenceUtil.getInstance(context).getAid();
                    PushHelper2.getInstance().updateClientId(event.token, aid);
                    LogUtil2.logInfo("PushHelper", "gdid: " + event.token + ", aid:" + aid);
                    break;
            }
            // Event 2248 is recorded after any non-empty token is sent on, and event 2263 is
            // recorded when the token is empty and nothing is sent.
            DataCollectionManager.onEventWithParams("push", "2248", DeviceInfo.Params.buildDeviceInfo(event.target.name()));
        } else {
            DataCollectionManager.onEventWithParams("push", "2263", DeviceInfo.Params.buildDeviceInfo(event.target.name()));
        }
    }

    @Override
    public void onMessageClick(Context context, NotifyMessage message) {
        LogUtil2.logWarning("PushHelper", "onMessageClick:" + JsonUtils.toJson(message));
        if (SchemeUtils.isSchemeUri(message.scheme)) {
            LogUtil2.logInfo("PushHelper", message.scheme);
            Uri uri = Uri.parse(message.scheme);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because the context need not be an activity; the VIEW intent
            // lets the system pick the handler for the scheme.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            String id = uri.getQueryParameter("id");

            if (SchemeUtils.isNoticeUri(message.scheme)) {
                DataCollectionManager.onEventWithParams("push", "1088", DeviceInfo.Params.buildPushInfo(id, message.target.name()));
            } else {
                DataCollectionManager.onEventWithParams("push", "2137", DeviceInfo.Params.buildPushInfo(id, message.target.name()));
            }
            // The id comes from the scheme's id parameter and is null when that parameter is
            // absent; the same events and unbind run in NotificationClickReceiver for taps on
            // locally shown notifications.
            PushHelper2.getInstance().unbind(id);
        }
    }

    @Override
    public void onMessage(Context context, NotifyMessage message) {
        LogUtil2.logWarning("PushHelper", "onMessage" + JsonUtils.toJson(message));
        if (SchemeUtils.isSchemeUri(message.scheme)) {
            PushHelper.showNotification(context, message.title, message.content, message.scheme, message.target.toString());
        }

        // This check runs even when the message has no scheme URI and nothing was shown: notice
        // schemes record 1062, and everything else records 2135.
        if (SchemeUtils.isNoticeUri(message.scheme)) {
            DataCollectionManager.onEventWithParams("push", "1062", DeviceInfo.Params.buildDeviceInfo(message.target.name()));
        } else {
            DataCollectionManager.onEventWithParams("push", "2135", DeviceInfo.Params.buildDeviceInfo(message.target.name()));
        }
    }
}
