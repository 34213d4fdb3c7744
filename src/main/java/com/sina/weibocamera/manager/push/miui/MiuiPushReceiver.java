/*
 * Bridges the push SDK's receiver callbacks to one app-wide PushCallback. Events that carry a
 * payload become NotifyMessage or PushEvent objects tagged Target.MIUI, and these are handed to
 * the callback on the main thread. The callback lives in a static field, so it must be set through
 * setCallback before messages arrive. While it is null, messages, clicks and register results are
 * dropped, and only the logging happens. Notification arrival and command results are only logged.
 */
package com.sina.weibocamera.manager.push.miui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.manager.push.Target;
import com.sina.weibocamera.manager.push.model.PushMessage;
import com.sina.weibocamera.manager.push.model.PushEvent;
import com.sina.weibocamera.manager.push.PushCallback;
import com.sina.weibocamera.manager.push.model.NotifyMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.net.URLDecoder;
import java.util.List;

public class MiuiPushReceiver extends PushMessageReceiver {

    /**
     * Static because the receiver instances are not created by app code; every instance reads the
     * same callback, and a later setCallback replaces the earlier one.
     */
    private static PushCallback sCallback;
    /**
     * Each instance posts to the main looper, so the callback always runs on the UI thread,
     * whichever thread delivered the event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public MiuiPushReceiver() {

    }

    public static void setCallback(PushCallback sCallback) {
        MiuiPushReceiver.sCallback = sCallback;
    }

    public static PushCallback getCallback() {
        return sCallback;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        try {
            String data = message.getContent();
            if (!TextUtils.isEmpty(data)) {
                // Pass-through content is URL-decoded as UTF-8 before JSON parsing, unlike the
                // click path below, which parses the content as is. Any decoding or parse
                // exception is caught and logged.
                PushMessage msg = JsonUtils.fromJson(URLDecoder.decode(data, "UTF-8"), PushMessage.class);
                // A message without an extra block is dropped entirely, since the scheme can only
                // come from it.
                if (sCallback != null && msg != null && msg.extra != null) {
                    NotifyMessage nm = new NotifyMessage();
                    nm.title = msg.title;
                    nm.content = msg.content;
                    nm.scheme = msg.extra.scheme;
                    nm.target = Target.MIUI;
                    mHandler.post(() -> sCallback.onMessage(context, nm));
                }
            }
        } catch (Exception e) {
            LogUtil2.logException("PushHelper", e);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtil2.logDebug("PushHelper", "onNotificationMessageArrived:" + JsonUtils.toJson(message));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (sCallback != null) {
            NotifyMessage nm = new NotifyMessage();
            nm.title = message.getTitle();
            nm.content = message.getDescription();
            nm.target = Target.MIUI;
            // Title and body come from the notification itself here. The content only supplies the
            // optional scheme, so the click is still reported when the content is empty or has no
            // extra.
            if (!TextUtils.isEmpty(message.getContent())) {
                PushMessage msg = JsonUtils.fromJson(message.getContent(), PushMessage.class);
                if (msg != null && msg.extra != null) {
                    nm.scheme = msg.extra.scheme;
                }
            }
            mHandler.post(() -> sCallback.onMessageClick(context, nm));
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        LogUtil2.logDebug("PushHelper", "onCommandResult:" + JsonUtils.toJson(commandMessage));
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        LogUtil2.logDebug("PushHelper", "onReceiveRegisterResult:" + JsonUtils.toJson(commandMessage));
        String cmd = commandMessage.getCommand();
        List<String> args = commandMessage.getCommandArguments();
        // The token is the first command argument; an empty or null argument list gives a null
        // token.
        String token = ListUtils.isNotEmpty(args) ? args.get(0) : null;
        // Only the "register" command is reported. The result code and reason are passed through
        // so the callback can tell success from failure.
        if ("register".equals(cmd) && sCallback != null) {
            PushEvent event = new PushEvent();
            event.target = Target.MIUI;
            event.errorCode = commandMessage.getResultCode();
            event.errorMessage = commandMessage.getReason();
            event.token = token;
            mHandler.post(() -> sCallback.onRegister(context, event));
        }
    }
}
