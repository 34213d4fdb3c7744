/*
 * Trampoline activity that handles incoming deep-link intents, both on creation and when reused
 * through onNewIntent, and then finishes itself. The URI host chooses the route. startapp brings
 * the app's task forward, and a logged-out user only records a statistics event. profile opens a
 * user page by uid, and any other host records an event and opens camera screens through ARouter.
 */
package com.sina.weibocamera.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.Logger;
import com.sina.weibocamera.ui.activity.start.StartActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;

import java.util.HashMap;
import java.util.Map;

public class SchemaActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    /**
     * Every path, including a null intent or one without data, ends in finish(), so this activity
     * never stays on screen.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                Logger.e("SchemaActivity", "dealIntent:" + String.valueOf(uri.toString()));
                if ("startapp".equals(uri.getHost())) {
                    bringApplicationToFront();
                } else if (LoginManager.getUser() == null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("login", "0");
                    StatisticsManager.onEvent("30000017", "864", params);
                } else if ("profile".equals(uri.getHost())) {
                    UserActivity.launchById(this, uri.getQueryParameter("uid"));
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("login", "1");
                    StatisticsManager.onEvent("30000017", "864", params);
                    //直接走拍照流程
                    String param = uri.getQueryParameter("isprocess");
                    EventBusHelper.post("event_weibo_close_activity");
                    // Example: a URI with isprocess=1 goes straight to picture editing with from
                    // set to 1. Any other value, or no parameter, opens the main screen and then
                    // the camera screen, and both receive the URI.
                    if ("1".equals(param)) {
                        //直接进入编辑页面
                        ARouter.getInstance().build("/camera/picture_edit").withInt("from", 1).withParcelable("key_uri", uri).navigation(this);
                    } else {
                        ARouter.getInstance().build("/main/main").navigation(this);
                        // 启动拍照页面，告诉拍照页面从微博过来
                        ARouter.getInstance().build("/camera/camera").withBoolean("key_from_weibo", true).withParcelable("key_uri", uri)
                                .navigation(this);
                    }
                }
            }
        }
        finish();
    }

    private void bringApplicationToFront() {
        // Launcher-style MAIN intent aimed at StartActivity; with NEW_TASK and
        // RESET_TASK_IF_NEEDED, an existing app task is brought forward instead of stacking a
        // fresh copy.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ComponentName topActivity = new ComponentName(this, StartActivity.class.getName());
        launcherIntent.setComponent(topActivity);

        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        startActivity(launcherIntent);
    }
}
