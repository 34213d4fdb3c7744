/*
 * Turns Huawei push callbacks into PushEvent and NotifyMessage objects tagged with the EMUI target
 * and posts them to one static PushCallback on the main looper. The listener must be set before
 * events arrive; while it is null, tokens, messages and clicks are dropped.
 */
package com.sina.weibocamera.manager.push.emui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.manager.push.PushCallback;
import com.sina.weibocamera.manager.push.Target;
import com.sina.weibocamera.manager.push.model.NotifyMessage;
import com.sina.weibocamera.manager.push.model.PushEvent;
import com.sina.weibocamera.manager.push.model.PushMessage;

/**
 * Receives the token, pass-through messages and notification clicks of the Huawei push service
 * and forwards them to the shared listener on the main thread.
 */
public class EmuiPushReceiver extends PushEventReceiver {

    /**
     * Static because the system creates a new receiver instance for each broadcast.
     */
    private static PushCallback sListener;
    /**
     * Each receiver instance gets its own handler, but all post to the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static void setPushListener(PushCallback listener) {
        EmuiPushReceiver.sListener = listener;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (sListener != null) {
            PushEvent event = new PushEvent();
            event.target = Target.EMUI;
            event.token = token;
            // The lambda keeps this event and context until the main thread runs it.
            mHandler.post(() -> sListener.onRegister(context, event));
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Messages with no "extra" object are not forwarded, even when title and content are
            // set.
            PushMessage message = JsonUtils.fromJson(new String(msg, "UTF-8"), PushMessage.class);
            if (sListener != null && message != null && message.extra != null) {
                NotifyMessage nm = new NotifyMessage();
                nm.title = message.title;
                nm.content = message.content;
                nm.scheme = message.extra.scheme;
                nm.target = Target.EMUI;
                mHandler.post(() -> sListener.onMessage(context, nm));
            }
        } catch (Exception e) {
            // Bad encoding, unreadable JSON or a listener failure are all logged and swallowed, so
            // the receiver never throws.
            LogUtil2.logException("PushHelper", e);
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // Only notification clicks are handled; every other event is ignored.
        if (event == Event.NOTIFICATION_OPENED && sListener != null) {
            NotifyMessage nm = new NotifyMessage();
            nm.target = Target.EMUI;
            // The clicked message's JSON comes in the extras under the SDK's pushMsgKey.
            String payload = extras.getString(BOUND_KEY.pushMsgKey);
            if (!TextUtils.isEmpty(payload)) {
                PushMessage message = JsonUtils.fromJson(payload, PushMessage.class);
                if (message != null) {
                    nm.title = message.title;
                    nm.content = message.content;
                    nm.scheme = message.extra != null ? message.extra.scheme : null;
                }
            }
            // The click is forwarded even with no readable payload, with title, content and scheme
            // left null.
            mHandler.post(() -> sListener.onMessageClick(context, nm));
        }
    }
}
