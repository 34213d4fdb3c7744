package com.sina.weibocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start: the application from the manifest, the launcher's splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class StartTest {

    @Test
    public void splashMovesOnToMain() {
        Backend.start();
        List<Activity> opened = StartApp.start(2, false);

        assertTrue(RuntimeEnvironment.getApplication() instanceof CameraApplication);
        assertEquals(SplashActivity.class, opened.get(0).getClass());
        assertEquals(MainActivity.class, opened.get(1).getClass());
    }
}
