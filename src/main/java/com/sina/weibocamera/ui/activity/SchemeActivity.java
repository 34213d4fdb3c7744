/*
 * Acts as a transparent entry point for URI intents. It records push-click statistics for push
 * links, makes sure a main screen exists underneath, hands the URI to SchemeRouter, and then
 * finishes immediately. Both the first launch and later intents delivered through onNewIntent go
 * through parseScheme.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.manager.push.Target;
import com.sina.weibocamera.manager.push.PushHelper2;
import com.sina.weibocamera.track.DeviceInfo;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.utils.SchemeRouter;

/**
 * scheme跳转页面
 */
public class SchemeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity removes itself from the application's activity tracking before parseScheme
        // consults hasActivities().
        BaseApplication.instance.removeActivity(this);
        setContentView(R.layout.activity_transparent);
        parseScheme(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseScheme(intent);
    }

    private void parseScheme(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if ("weibocamera".equals(scheme) && "1".equals(uri.getQueryParameter("push"))) {
                    String pushId = uri.getQueryParameter("id");
                    if ("notice".equals(uri.getHost())) {
                        DataCollectionManager.onEventWithParams("push",
                                "1088",
                                DeviceInfo.Params.buildPushInfo(pushId, Target.rom().name()));
                    } else {
                        DataCollectionManager.onEventWithParams("push",
                                "2137",
                                DeviceInfo.Params.buildPushInfo(pushId, Target.rom().name()));
                    }
                    PushHelper2.getInstance().unbind(pushId);
                }
                // When no other activity is open, MainActivity is started first so the routed
                // screen has the main screen beneath it. Hosts "startapp" and "notice" are left
                // out of this step.
                if (!BaseApplication.instance.hasActivities() && !"startapp".equals(host) && !"notice".equals(host)) {
                    startActivity(new Intent(SchemeActivity.this, MainActivity.class));
                }
            }

            // Also runs when the intent has no data, passing a null uri. If routing reports false
            // and nothing else is open, the splash screen is launched so the user still lands in
            // the app.
            if (!SchemeRouter.handleSchemeUri(this, uri)) {
                if (!BaseApplication.instance.hasActivities()) {
                    startActivity(new Intent(SchemeActivity.this, SplashActivity.class));
                }
            }
        }
        // Always finishes, even for a null intent, so this transparent page never stays on screen.
        finish();
    }
}
