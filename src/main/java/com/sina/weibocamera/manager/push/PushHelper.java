/*
 * Starts push delivery and turns messages into tappable local notifications. initPush gives the
 * callback to the Sina push receiver and opens its channel, then, depending on Target.rom(),
 * connects the EMUI client or registers with Xiaomi push, and does nothing more on other devices.
 * showNotification wraps the scheme's intent in a broadcast to NotificationClickReceiver, so each
 * tap is logged and routed there before the screen opens.
 */
package com.sina.weibocamera.manager.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.push.PushManager;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.manager.NotificationHelper;
import com.sina.weibocamera.manager.push.emui.EmuiPushClient;
import com.sina.weibocamera.manager.push.emui.EmuiPushReceiver;
import com.sina.weibocamera.manager.push.miui.MiuiPushReceiver;
import com.sina.weibocamera.manager.push.sina.SinaPushReceiver;
import com.sina.weibocamera.track.DeviceInfo;
import com.sina.weibocamera.utils.SchemeRouter;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushHelper {
    public static void initPush(Context context, PushCallback callback) {
        // Each callback is set before its channel starts, so any event the channel raises already
        // has a listener.
        SinaPushReceiver.setCallback(callback);
        PushManager.getInstance(context).initPushChannel("1090", "1090", "100", "100");
        switch (Target.rom()) {
            case EMUI:
                EmuiPushReceiver.setPushListener(callback);
                EmuiPushClient.getInstance(context).connect();
                break;
            case MIUI:
                MiuiPushReceiver.setCallback(callback);
                MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
                break;
            default:
                break;
        }
    }

    /**
     * NotificationClickReceiver matches this action and reads these two extras; the scheme extra
     * uses the literal key key_push_scheme on both sides.
     */
    public static final String ACTION_NOTIFICATION_CLICK = "com.sina.weibocamera.push.NotificationClick";
    public static final String EXTRA_REAL_INTENT = "key_real_intent";
    public static final String EXTRA_PLATFORM = "key_platform";

    public static void showNotification(Context context, String title, String content, String scheme, String target) {
        LogUtil2.logInfo("PushHelper", "\n" +
                "Title:" + title + "\n" +
                "Content:" + content + "\n" +
                "Scheme:" + scheme);
        // A notification needs a non-empty scheme plus a title or content: an empty title with
        // content hi passes, while an empty title and empty content drop the message, leaving only
        // the log line.
        if ((!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) && !TextUtils.isEmpty(scheme)) {
            PendingIntent pendingIntent = createClickPendingIntent(
                    context, SchemeRouter.parseUriToIntent(context, scheme), scheme, target);
            // A null pendingIntent means SchemeRouter found no intent for the scheme; then nothing
            // is shown and no event is recorded.
            if (pendingIntent != null) {
                // idBase is post-incremented, so each notification gets its own id instead of
                // replacing the previous one.
                NotificationHelper.stance.show(title, content, pendingIntent, NotificationHelper.idBase ++);
                if (SchemeUtils.isNoticeUri(scheme)) {
                    DataCollectionManager.onEventWithParams("push", "1074", DeviceInfo.Params.buildDeviceInfo(target));
                } else {
                    DataCollectionManager.onEventWithParams("push", "2136", DeviceInfo.Params.buildDeviceInfo(target));
                }
            }
        }
    }

    private static PendingIntent createClickPendingIntent(Context context, Intent intent, String scheme, String target) {
        PendingIntent pendingIntent = null;
        if (intent != null) {
            Intent clickIntent = new Intent(context, NotificationClickReceiver.class);
            clickIntent.setAction(ACTION_NOTIFICATION_CLICK);
            clickIntent.putExtra(EXTRA_REAL_INTENT, intent);
            clickIntent.putExtra(EXTRA_PLATFORM, target);
            clickIntent.putExtra("key_push_scheme", scheme);
            // idLimit gives each PendingIntent a new request code, so earlier notifications keep
            // their own extras; FLAG_CANCEL_CURRENT cancels any existing match first.
            pendingIntent = PendingIntent.getBroadcast(context, NotificationHelper.idLimit ++,
                    clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }
}
