/*
 * Lists the events a push platform reports to the app: a token on registration, a message's
 * arrival and a tap on it; PushHelper.initPush passes one implementation to the receivers.
 */
package com.sina.weibocamera.manager.push;

import android.content.Context;

import com.sina.weibocamera.manager.push.model.NotifyMessage;
import com.sina.weibocamera.manager.push.model.PushEvent;

public interface PushCallback {

    /**
     * 当获取 token 时回调
     */
    void onRegister(Context context, PushEvent event);

    /**
     * 当通知被点击时回调
     */
    void onMessageClick(Context context, NotifyMessage message);

    /**
     * 当接收到消息后回调
     */
    void onMessage(Context context, NotifyMessage message);
}
