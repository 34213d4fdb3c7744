package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * STAND-IN for the Huawei push SDK's entry point (the SDK and Huawei's push server are not
 * served). requestToken gives the app a token (kept across starts) and delivers it, as Huawei's
 * server would, by a broadcast to the app's PushEventReceiver.
 */
public class PushManager {

    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hwpush_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        Intent intent = new Intent(PushEventReceiver.ACTION_TOKEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushEventReceiver.EXTRA_TOKEN, token.getBytes());
        context.sendBroadcast(intent);
    }
}
