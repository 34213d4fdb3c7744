package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for the Xiaomi push SDK's receiver base class (the SDK and Xiaomi's push server are not
 * served). It takes the broadcast ACTION sent to the app's own package and calls the callback
 * named by EXTRA_TYPE with the MiPushMessage or MiPushCommandMessage under EXTRA_MESSAGE. A test
 * or a tool stands in for Xiaomi's server by sending that broadcast.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "mipush_type";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_COMMAND = "command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (TYPE_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (TYPE_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else if (TYPE_COMMAND.equals(type)) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
