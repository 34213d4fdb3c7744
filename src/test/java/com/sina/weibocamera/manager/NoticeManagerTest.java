package com.sina.weibocamera.manager;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.sina.weibocamera.R;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: while the app is in the foreground the unread counts (mixnotice/news) are polled and put
 * on the Message tab; in the background the polling stops. The poll's timer runs on a thread
 * pool, so the test runs its next tick instead of waiting for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class NoticeManagerTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
        NoticeManager.getInstance().stopPolling();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        NoticeManager.getInstance().stopPolling();
    }

    private static ScheduledThreadPoolExecutor scheduler() {
        return ReflectionHelpers.getField(NoticeManager.getInstance(), "scheduler");
    }

    @Test
    public void pollsTheUnreadCountsOntoTheMessageTabInTheForegroundOnly() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledThreadPoolExecutor polling = scheduler();
        assertNotNull(polling);
        RunnableScheduledFuture<?> tick = (RunnableScheduledFuture<?>) polling.getQueue().peek();
        assertTrue(tick.isPeriodic());

        // Ann has a new like, a new fan and a new comment
        polling.remove(tick);
        tick.run();
        View tab = ((TabWidget) main.get().findViewById(android.R.id.tabs)).getChildAt(3);
        QBadgeView[] badge = new QBadgeView[1];
        Backend.waitFor(() -> (badge[0] = badgeOf(tab)) != null && badge[0].getBadgeNumber() == 3);
        assertEquals(View.VISIBLE, badge[0].getVisibility());
        // the next tick comes two minutes later
        assertTrue(((RunnableScheduledFuture<?>) polling.getQueue().peek()).getDelay(TimeUnit.SECONDS) > 115);

        // home: the polling stops; back in front it starts again
        main.pause().stop();
        assertNull(scheduler());
        assertTrue(polling.isShutdown());
        main.restart().start().resume();
        assertNotNull(scheduler());
    }

    private static QBadgeView badgeOf(View view) {
        if (view instanceof QBadgeView) {
            return (QBadgeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QBadgeView found = badgeOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
