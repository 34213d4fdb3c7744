/*
 * Receives start intents on a worker thread and, when the network is up and a user is signed in,
 * registers a callback with the shared PushConnectionManager. The callback answers the manager's
 * three requests: wake the manager, start the push SDK service with a command extra, or refresh
 * the connection. All three paths stamp the static lastConnectTime, which throttles refreshes
 * across every callback in the process.
 */
package com.sina.weibocamera.controller.push;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.push.service.SinaPushService;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.utils.LogUtils;

public class PushServiceProxy extends IntentService {
    private static final String logTag = "==========TAGPUSH========== \t\t" + PushServiceProxy.class.getSimpleName();

    public PushServiceProxy() {
        super("PushServiceProxy");
    }

    /**
     * Shared by every callback and set when the class loads, so a refresh is refused until nine
     * minutes after the class first loads or after the last wake or refresh.
     */
    public static long lastConnectTime = System.currentTimeMillis();

    private void handleServiceIntent(Intent intent) {
        int startType = intent.getIntExtra("start_weiboservice_type", -1);
        String from_intent = intent.getStringExtra("intent_come_from");
        String clientId = intent.getStringExtra("clientId");
        if (clientId == null) {
            clientId = "";
        }
        if (TextUtils.isEmpty(from_intent)) {
            from_intent = "default";
        } else {
            // Keeps only the part before the first pipe, so "notify|42" becomes "notify"; an empty
            // or missing value becomes "default".
            if (from_intent.contains("|")) {
                from_intent = from_intent.split("\\|")[0];
            }
        }
        // With no network or no signed-in user the intent is dropped and no callback is
        // registered.
        if (com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(this)
                && UserSession.getCurrentUser() != null) {
            PushConnectionManager.getInstance(this).addListener(new ConnectionCallback(startType, from_intent, clientId));
        }
    }

    private class ConnectionCallback implements PushConnectionManager.PushConnectionListener {
        int serviceType = -1;
        /**
         * Field initializers run before the constructor body, so this is already set when the
         * constructor calls init().
         */
        PushConnectionManager pushManager = PushConnectionManager.getInstance(PushServiceProxy.this);
        String comeFrom;
        String clientId;

        public ConnectionCallback(int serviceType, String comeFrom, String clientId) {
            pushManager.init();
            this.comeFrom = comeFrom;
            this.clientId = clientId;
            this.serviceType = serviceType;
        }

        @Override
        public void onNeedInit() {
            LogUtils.i(logTag, "needInit");
            pushManager.wakeUp();
            resetConnectTime();
        }

        @Override
        public void onNeedAwake() {
            LogUtils.i(logTag, "PushServiceProxy needAwake");
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(CameraApplication.instance.getPackageName(), SinaPushService.class.getCanonicalName());
            intent.setComponent(componentName);
            intent.putExtra("key.command", 506);
            startService(intent);
            resetConnectTime();
        }

        @Override
        public void onRefreshConnection() {
            long now = System.currentTimeMillis();
            // The limit is 9 * 60 * 1000 = 540000 ms; a request 300000 ms after the last stamp
            // only logs and leaves the stamp unchanged.
            if ((now - lastConnectTime) > (9 * 60 * 1000l)) {
                LogUtils.i(logTag, "PushServiceProxy 可以刷新连接" + (now - (lastConnectTime)));
                pushManager.refreshConnection();
                resetConnectTime();
            } else {
                LogUtils.i(logTag, "PushServiceProxy 刷新连接太快" + (now - (lastConnectTime)));
            }
        }
    }

    private void resetConnectTime() {
        lastConnectTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The shared flag is cleared before the intent is examined, even when the intent is null.
        PushBroadcastHelper.isProcessing = false;
        if (intent != null)
            handleServiceIntent(intent);
    }
}
