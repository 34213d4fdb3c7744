package com.sina.weibocamera.manager;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: with notifications off, main asks two seconds after it opens, on the second opening only,
 * and the answer opens the settings page of the phone's maker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class NotifyPermissionTest {
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** Closes the screens, so that none is left listening for the events of later tests. */
    @After
    public void closeMain() {
        for (ActivityController<MainActivity> main : opened) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void withNotificationsOffMainAsksOnceAndOpensTheMakersSettingsPage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Huawei");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        // the first opening only notes that it has checked
        openMain();
        assertNotNull(PreferenceUtil2.getString("key_need_check"));
        assertNull(prompt());

        openMain();
        Dialog prompt = prompt();
        String message = ((TextView) prompt.findViewById(R.id.dialog_text)).getText().toString();
        assertEquals(app.getString(R.string.notify_tip) + app.getString(R.string.notify_open_tip_other), message);

        prompt.findViewById(R.id.dialog_right_button).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.permissionmanager.ui.MainActivity", settings.getComponent().getClassName());
        assertEquals(app.getPackageName(), settings.getStringExtra("packageName"));

        // asked once: later openings keep quiet
        openMain();
        assertNull(prompt());
    }

    /** Opens main and lets two seconds pass; the check's background step runs at once. */
    private void openMain() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            opened.add(Robolectric.buildActivity(MainActivity.class).setup());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /** The prompt, if it is showing (the feed may show its own mobile-data dialog too). */
    private static Dialog prompt() {
        String tip = RuntimeEnvironment.getApplication().getString(R.string.notify_tip);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_text);
            if (dialog.isShowing() && text != null && text.getText().toString().startsWith(tip)) {
                return dialog;
            }
        }
        return null;
    }
}
