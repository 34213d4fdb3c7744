/*
 * Runs as a plain started service that forwards its lifecycle to listeners kept in a static map
 * keyed by intent action. Creation and destruction reach every registered listener, while each
 * start reaches only the listener for that intent's action, and only after a status check passes.
 */
package com.sina.weibocamera.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.sina.weibocamera.controller.push.PushBroadcastHelper;
import com.sina.weibocamera.utils.Utils;
import com.sina.weibocamera.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

public class CameraService extends Service {
    static final String logTag = CameraService.class.getSimpleName();
    /**
     * Static, so registrations outlive any service instance; a listener registered after onCreate
     * misses that creation call.
     */
    private static HashMap<String,ServiceListener> listeners = new HashMap<String,ServiceListener>();

    public static void registerListener(String action, ServiceListener listener) {
        if(TextUtils.isEmpty(action))
            return;
        // One listener per action: registering the same action again replaces the earlier one.
        listeners.put(action,listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        LogUtils.d(logTag,"onCreate");
        Iterator<String> stopit = listeners.keySet().iterator();
        while (stopit.hasNext()) {
            listeners.get(stopit.next()).onCreate();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LogUtils.d(logTag,"onDestroy");
        Iterator<String> it = listeners.keySet().iterator();
        while (it.hasNext()){
            listeners.get(it.next()).onDestroy();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // When the check returns false, a 10003 push broadcast is sent before the action's
        // listener, if any, is called.
        if (!Utils.checkServiceStatus(this,intent,startId)) {
            PushBroadcastHelper.sendPushBroadcast(this, 10003);
            String action = intent.getAction();
            ServiceListener listener = listeners.get(action);
            if (listener != null)
                listener.onStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default implementation calls onStart, which is where the listener dispatch happens.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
