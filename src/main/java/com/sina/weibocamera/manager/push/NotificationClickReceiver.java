/*
 * Handles taps on notifications built by PushHelper.showNotification, whose broadcast carries the
 * wrapped target intent, the push scheme and the platform name. Notice schemes open the main tab,
 * while other schemes start the wrapped intent, launching MainActivity first when the app has no
 * live activities. Each click broadcast is then recorded as a push click, and its id is handed to
 * PushHelper2.unbind.
 */
package com.sina.weibocamera.manager.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.track.DeviceInfo;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.utils.SchemeRouter;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil2.logDebug("PushHelper", "Receive notification click:" + action);
        if (PushHelper.ACTION_NOTIFICATION_CLICK.equals(action)) {
            Intent realIntent = intent.getParcelableExtra(PushHelper.EXTRA_REAL_INTENT);
            String scheme = intent.getStringExtra("key_push_scheme");
            // When the wrapped intent is missing, nothing is opened, but the click is still
            // recorded and unbound below.
            if (realIntent != null) {
                if (SchemeUtils.isNoticeUri(scheme)) {
                    SchemeRouter.launchMainTab(context);
                } else {
                    // MainActivity starts first only when no activity is alive and the scheme is
                    // non-empty and not a startapp link; the receiver's context is not an
                    // activity, so NEW_TASK is required.
                    if (!BaseApplication.instance.hasActivities() && !TextUtils.isEmpty(scheme)
                            && !scheme.contains("weibocamera://startapp")) {
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                    }

                    context.startActivity(realIntent);
                }
            }
            String target = intent.getStringExtra(PushHelper.EXTRA_PLATFORM);
            // getQueryParameter yields null when the scheme has no id parameter; events 1088 and
            // 2137 match the ones PushCallbackImpl.onMessageClick records.
            String id = Uri.parse(scheme).getQueryParameter("id");
            if (SchemeUtils.isNoticeUri(scheme)) {
                DataCollectionManager.onEventWithParams("push", "1088", DeviceInfo.Params.buildPushInfo(id, target));
            } else {
                DataCollectionManager.onEventWithParams("push", "2137", DeviceInfo.Params.buildPushInfo(id, target));
            }
            PushHelper2.getInstance().unbind(id);
        }
    }
}
