package com.sina.weibocamera.camerakit.manager;

import android.Manifest;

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

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: after the main screen's permissions the filter and template lists come from the server and their zips are downloaded and unpacked. */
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

    @Test
    public void filtersAndTemplatesAreFetchedDownloadedAndUnpacked() {
        // the main screen refreshes both lists once its permissions are granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> FilterManager.getInstance().findFilter(101) != null
                && MagicFilterManager.getInstance().findMirror(201) != null);

        JsonFilter warm = FilterManager.getInstance().findFilter(101);
        assertEquals("Warm", warm.name);
        // the photo editor's list holds the original, then the server's filters
        assertEquals(4, FilterManager2.getInstance().getFilterListOne().size());
        Backend.waitFor(() -> new File(warm.getCacheUnzipDirPath(), "shader.json").isFile()
                && new File(warm.getCacheUnzipDirPath(), "lookup.png").isFile());

        MagicFilterManager.TemplateFilter twins = FilterManager2.getInstance().getAdjusterItems().get(1);
        assertEquals("Twins", twins.getName());
        JsonMirror left = MagicFilterManager.getInstance().findMirror(201).first.mirrors.get(0);
        Backend.waitFor(() -> new File(left.getCacheUnzipDirPath(), "shader.json").isFile());
        assertTrue(left.haveCache());
    }
}
