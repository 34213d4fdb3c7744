/*
 * Refreshes the splash ad against the stub backend and catches the posted ad with an EventBus
 * subscriber. It then checks that the posted ad is the one cached, with the server's target data
 * and a 507-byte picture stored under a .ad file name.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.testing.Backend;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The splash ad: a refresh fetches the server's ad, stores its picture and hands the ad to the
 * splash screen once the picture is there.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {
    /**
     * Set by onAd on delivery; null until the ad has been posted.
     */
    private Advertise posted;

    @Subscribe
    public void onAd(Advertise advertise) {
        posted = advertise;
    }

    @After
    public void tearDown() {
        EventBusUtils.unregisterSafely(this);
    }

    @Test
    public void refreshDownloadsTheServersAdAndPostsIt() {
        Backend.reset();
        // Registered before refresh, so that a post made during it is not missed; tearDown
        // unregisters.
        EventBusUtils.registerSafely(this);
        SplashAdManager.INSTANCE.refresh();
        Backend.waitFor(() -> posted != null);

        Advertise cached = SplashAdManager.INSTANCE.getCachedAd();
        assertEquals(posted, cached);
        assertEquals("11", cached.targetData);
        assertEquals(507, new File(cached.getCachePath()).length());
        assertTrue(new File(cached.getCachePath()).getName().endsWith(".ad"));
    }
}
