package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * STAND-IN for the Xiaomi push SDK's client (the SDK and Xiaomi's push server are not served).
 * registerPush gives the app a reg id (kept across starts) and answers, as Xiaomi's server would,
 * with a "register" command result broadcast to the app's PushMessageReceiver.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0, null));
        context.sendBroadcast(intent);
    }
}
