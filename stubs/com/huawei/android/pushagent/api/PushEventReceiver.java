package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * STAND-IN for the Huawei push SDK's receiver base class (the SDK and Huawei's push server are not
 * served). It takes the broadcasts sent to the app's own package: ACTION_TOKEN (token bytes under
 * EXTRA_TOKEN) calls onToken, ACTION_RECEIVE (message bytes under EXTRA_MESSAGE) onPushMsg, and
 * ACTION_CLICK (the message's payload under BOUND_KEY.pushMsgKey) onEvent with
 * NOTIFICATION_OPENED. A test or a tool stands in for Huawei's server by sending them.
 */
public abstract class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";

    public enum Event {
        NOTIFICATION_OPENED
    }

    public static class BOUND_KEY {
        public static final String pushMsgKey = "pushMsg";
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, new String(intent.getByteArrayExtra(EXTRA_TOKEN)), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), extras);
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
