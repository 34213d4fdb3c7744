package com.sina.weibocamera.manager;

import android.os.Looper;

import com.sina.weibocamera.common.util.AppUtil;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the app's start, its page views and its time in the foreground reach the analytics
 * agents; leaving for the background and coming back are recorded, the return as a start
 * report to the server's report/action. The two classes that time these read the clock that
 * the test moves (instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.sina.weibocamera.manager.ScreenStateManager",
        "com.sina.weibocamera.common.manager.report.BehaviorReporter"})
public class ScreenStateManagerTest {

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backgroundAndForegroundAreRecordedWithTheStartAndTheActiveTime() {
        Backend.start();
        Backend.reset();
        // CameraApplication started the analytics with the channel the package carries
        assertTrue(logged("MobclickAgent", "start YOUR_UMENG_APP_KEY channel Default"));

        ActivityController<SettingVideoModeActivity> screen =
                Robolectric.buildActivity(SettingVideoModeActivity.class).setup();
        assertTrue(logged("WBAgent", "page start 30000006"));

        // home pressed, the app comes back a while later
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        screen.restart().start().resume();
        Backend.waitFor(() -> startReported());

        // 95 s in the foreground, then home again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
        screen.pause().stop();
        assertTrue(logged("WBAgent", "event 30000011 894 {active_time=95}"));
    }

    private static boolean startReported() {
        for (Map<String, String> action : Backend.state().actions) {
            if (action.get("bhv").contains("\"start\"") && action.get("user").contains(AppUtil.getUniqueId())) {
                return true;
            }
        }
        return false;
    }
}
