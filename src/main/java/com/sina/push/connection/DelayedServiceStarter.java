/*
 * Runnable that ServiceStarter posts to run after a delay. When it runs, it reads the service
 * action stored in PreferenceUtil and starts that service with the command number in the
 * "key.command" extra. If the action is null or empty, it does nothing.
 */
package com.sina.push.connection;

import android.content.Context;
import android.content.Intent;

import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushUtils;

final class DelayedServiceStarter implements Runnable {
    final Context context;
    final int command;

    DelayedServiceStarter(Context context, int command) {
        this.context = context;
        this.command = command;
    }

    public void run() {
        try {
            String ServiceAction = PreferenceUtil.getInstance(context)
                    .getServiceAction();
            LogUtil.debug("startServiceDelayed" + ServiceAction);
            if (ServiceAction != null && !ServiceAction.equals("")) {
                Intent intent = new Intent(ServiceAction);
                intent.putExtra("key.command", command);
                // The implicit action intent is passed through PushUtils.getExplicitIntent before
                // starting. Any exception here is printed and dropped, so a failed start is never
                // retried.
                context.startService(PushUtils.getExplicitIntent(context, intent));
                LogUtil.info("ServiceUtil启动service");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
