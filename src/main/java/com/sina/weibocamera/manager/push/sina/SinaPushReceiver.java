/*
 * Receives broadcast intents from the push service, picks a branch by the integer "action" extra,
 * and forwards the outcome to a static PushCallback on the main thread. Push data becomes a
 * NotifyMessage sent through onMessage. A device id (gdid) becomes a PushEvent with a token sent
 * through onRegister, and a failed channel switch becomes a PushEvent with an error code, also
 * sent through onRegister. Every forwarded event carries Target.NONE. The callback must be set
 * with setCallback first; without it, events are only logged or dropped.
 */
package com.sina.weibocamera.manager.push.sina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.push.model.ActionResult;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.manager.push.Target;
import com.sina.weibocamera.manager.push.model.PushMessage;
import com.sina.weibocamera.manager.push.model.PushEvent;
import com.sina.weibocamera.manager.push.model.NotifyMessage;
import com.sina.weibocamera.manager.push.PushCallback;

import org.json.JSONObject;

public class SinaPushReceiver extends BroadcastReceiver {

    /**
     * Main-looper handler, so callback calls never run on the broadcast thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every receiver instance and replaced on each setCallback.
     */
    private static PushCallback callback;

    public SinaPushReceiver() {

    }

    public static void setCallback(PushCallback callback) {
        SinaPushReceiver.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which matches no case and is ignored by the default branch.
        int action = intent.getIntExtra("action", -1);

        // These codes are local to this method and must match the action values the push service
        // puts in the intent.
        final int ACTION_PUSH_DATA = 10001;
        final int ACTION_GDID = 10003;
        final int ACTION_SWITCH_CHANNEL = 10008;

        switch (action) {
            case ACTION_PUSH_DATA:
                PushDataPacket dataPacket = intent.getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
                if (dataPacket != null) {
                    try {
                        // The packet's raw JSON holds the app payload as a string under "extra",
                        // and that string is parsed again as a PushMessage. A missing "extra"
                        // gives null and is skipped; malformed JSON is caught and logged.
                        JSONObject object = new JSONObject(dataPacket.getSrcJson());
                        String json = object.optString("extra", null);
                        LogUtil2.logError("PushHelper", json);
                        if (!TextUtils.isEmpty(json)) {
                            PushMessage msg = JsonUtils.fromJson(json, PushMessage.class);
                            if (callback != null && msg != null && msg.extra != null) {
                                NotifyMessage nm = new NotifyMessage();
                                nm.title = msg.title;
                                nm.content = msg.content;
                                nm.scheme = msg.extra.scheme;
                                nm.target = Target.NONE;
                                handler.post(() -> callback.onMessage(context, nm));
                            }
                        }
                    } catch (Exception e) {
                        LogUtil2.logException("PushHelper", e);
                    }
                }
                break;

            case ACTION_GDID:
                Bundle bundle = intent.getBundleExtra("KEY_MSG_GDID");
                // The gdid read from the bundle becomes the token; no error code or message is set
                // on this path.
                GdidServiceMsg gdidMsg = new GdidServiceMsg().parserFromBundle(bundle);
                if (gdidMsg != null && callback != null) {
                    PushEvent event = new PushEvent();
                    event.token = gdidMsg.getGdid();
                    event.target = Target.NONE;
                    handler.post(() -> callback.onRegister(context, event));
                }
                break;

            case ACTION_SWITCH_CHANNEL:
                ActionResult mpsResult = intent.getParcelableExtra("KEY_MSG_ACTION_SWITCH_CHANNEL");
                // Result code 1 means the channel opened, and then only a log line is written. Any
                // other code is sent to onRegister with its reason and no token, so the callback
                // sees a registration failure.
                if (mpsResult.getResultCode() == 1) {
                    LogUtil2.logInfo("PushHelper", "mps open channel success, ready to receive push msg.");
                } else {
                    LogUtil2.logWarning("PushHelper", "mps can not receive push msg now.");
                    if (callback != null) {
                        PushEvent event = new PushEvent();
                        event.errorCode = mpsResult.getResultCode();
                        event.errorMessage = mpsResult.getReason();
                        event.target = Target.NONE;
                        handler.post(() -> callback.onRegister(context, event));
                    }
                }
                break;

            default:
                break;

        }
    }
}
