package com.sina.weibocamera.camerakit.manager;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.model.json.magic.JsonMirror;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: after the main screen's permissions the filter and template lists come from the server and their zips are downloaded and unpacked, on Wi-Fi only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class FilterSyncTest {
    private ActivityController<MainActivity> main;

    /** Closes the main screen, so that its feed takes no later test's events. */
    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        CameraKitTesting.start();
    }

    /** The phone's network becomes the given one, and the app hears of it as Android tells it. */
    private static void network(int type) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CameraKitTesting.idle();
    }

    @Test
    public void onMobileDataFiltersAndTemplatesWaitForWifiThenAreDownloadedAndUnpacked() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // the main screen refreshes both lists once its permissions are granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> FilterManager.getInstance().findFilter(101) != null
                && MagicFilterManager.getInstance().findMirror(201) != null);

        JsonFilter warm = FilterManager.getInstance().findFilter(101);
        assertEquals("Warm", warm.name);
        // Mono's zip has the same address as Warm's
        JsonFilter mono = FilterManager.getInstance().findFilter(103);
        // the photo editor's list holds the original, then the server's filters
        assertEquals(4, FilterManager2.getInstance().getFilterListOne().size());
        JsonMirror left = MagicFilterManager.getInstance().findMirror(201).first.mirrors.get(0);

        // on mobile data the downloads wait
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            CameraKitTesting.idle();
        }
        for (String path : new String[]{warm.getCachePath(), warm.getTmpPath(), mono.getCachePath(), left.getCachePath(), left.getTmpPath()}) {
            assertFalse(path, new File(path).exists());
        }

        network(ConnectivityManager.TYPE_WIFI);
        Backend.waitFor(() -> new File(warm.getCacheUnzipDirPath(), "shader.json").isFile()
                && new File(warm.getCacheUnzipDirPath(), "lookup.png").isFile()
                && new File(mono.getCacheUnzipDirPath(), "shader.json").isFile());

        MagicFilterManager.TemplateFilter twins = FilterManager2.getInstance().getAdjusterItems().get(1);
        assertEquals("Twins", twins.getName());
        Backend.waitFor(() -> new File(left.getCacheUnzipDirPath(), "shader.json").isFile());
        assertTrue(left.haveCache());
    }
}
