package com.sina.weibocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start: the application from the manifest, the launcher's splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class StartTest {

    @Test
    public void splashMovesOnToMain() {
        Backend.start();
        // Two caps the walk at splash and main, and false skips the PNGs; each screen still gets
        // five real seconds.
        List<Activity> opened = StartApp.start(2, false);

        assertTrue(RuntimeEnvironment.getApplication() instanceof CameraApplication);
        assertEquals(SplashActivity.class, opened.get(0).getClass());
        assertEquals(MainActivity.class, opened.get(1).getClass());
    }

    @Test
    public void splashLeftOnTheFirstStartWaitsForTheReturn() {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        View video = splash.get().findViewById(R.id.start_video);

        // The user leaves within the first three seconds of the guide: nothing plays or opens
        // meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause();
        // Thirty seconds is far beyond the guide's length, so any timer still running while paused
        // would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotEquals(View.VISIBLE, video.getVisibility());
        // getNextStartedActivity removes the intent it returns, which is why the check at the end
        // can prove the start happened only once.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Back on the splash, the guide plays and then moves on to the main screen, once.
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, video.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
