package com.sina.weibocamera.camerakit.manager;

import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.model.json.magic.JsonMirror;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: the filter and template lists come from the server and their zips are downloaded and unpacked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class FilterSyncTest {

    @Before
    public void setUp() {
        CameraKitTesting.start();
    }

    @Test
    public void filtersAndTemplatesAreFetchedDownloadedAndUnpacked() {
        boolean[] done = new boolean[2];
        // what MainActivity runs once its permissions are granted
        FilterManager.getInstance().refreshFilters(() -> done[0] = true);
        MagicFilterManager.getInstance().refreshTemplates(() -> done[1] = true);
        Backend.waitFor(() -> done[0] && done[1]);

        JsonFilter warm = FilterManager.getInstance().findFilter(101);
        assertNotNull(warm);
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
