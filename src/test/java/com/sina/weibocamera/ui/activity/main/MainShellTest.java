/*
 * Robolectric tests of the main screen's shell: its five-tab host, the video watch mode, the story
 * drawer and the notice link. open builds MainActivity and waits until the feed text shows.
 * started drains the application's started-activity queue, so every call consumes intents and only
 * sees screens started since the previous look. AppSettings keeps the watch mode for the whole
 * process, so setUp forces mode 1 and the grid test sets 0 itself. Drawer and pager movement needs
 * frames drawn by hand: frames idles the main looper in 16 ms steps and draws the root into an
 * offscreen canvas, and swipeLeft calls it after its gesture.
 */
package com.sina.weibocamera.ui.activity.main;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.story.StoryListActivity;
import com.sina.weibocamera.utils.SchemeRouter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class MainShellTest {
    private Application app;

    @Before
    public void setUp() {
        // The application is reused for building intents, granting permissions and looking up
        // launch modes in the package manager.
        app = RuntimeEnvironment.getApplication();
        Backend.reset();
        // the settings file stays open for the process: an earlier test may have left the grid
        AppSettings.setVideoWatchMode(1);
    }

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        View root = main.getWindow().getDecorView();
        // "Harbour lights " is a feed item's text, so seeing it means the first feed page has
        // loaded.
        Backend.waitFor(() -> Screens.withText(root, "Harbour lights ") != null);
        return main;
    }

    /** Whether the screen was started since the last look (the first-run guide may come first). */
    private static boolean started(Class<?> screen) {
        Intent intent;
        // Every intent read here is consumed, including those of other screens, so a later call
        // cannot find a screen that an earlier call passed over.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsSwitchCameraOpensItsRouteAndMessageAndMeAskForLogin() {
        MainActivity main = open();
        TabHost host = main.findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        assertEquals(5, tabs.getTabCount());

        // Tab 1 is a plain content tab: it becomes current and shows its "Sunset" content.
        tabs.getChildAt(1).performClick();
        assertEquals(1, host.getCurrentTab());
        View root = main.getWindow().getDecorView();
        Backend.waitFor(() -> Screens.withText(root, "Sunset") != null);

        // The permissions are granted before tab 2 is tapped. Tab 2 then starts CameraActivity
        // while the current tab stays at 1.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tabs.getChildAt(2).performClick();
        Backend.waitFor(() -> started(CameraActivity.class));
        assertEquals(1, host.getCurrentTab());

        // Without a sign-in, tabs 3 and 4 each open a login dialog and leave tab 1 current. The
        // second dialog must be a new one, which is checked against the first.
        tabs.getChildAt(3).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals(1, host.getCurrentTab());
        login.dismiss();
        tabs.getChildAt(4).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, host.getCurrentTab());
        ShadowDialog.getLatestDialog().dismiss();

        // back to Home: the feed shows again where it was
        tabs.getChildAt(0).performClick();
        assertEquals(0, host.getCurrentTab());
        Backend.waitFor(() -> Screens.withText(root, "Harbour lights ") != null);
    }

    @Test
    public void inTheGridHomeComesBackAndANoticeLinkTurnsTheOpenScreenToMessages() {
        AppSettings.setVideoWatchMode(0);
        // Grid mode is set before the sign-in and before the activity is built, so the home tab
        // comes up as the grid.
        Screens.signIn("1001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        View root = main.getWindow().getDecorView();
        RecyclerView grid = main.findViewById(R.id.recommend_recycler);
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        // The row count is kept so the test can show that returning to Home keeps the same grid
        // contents.
        int rows = grid.getAdapter().getItemCount();
        TabHost host = main.findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        tabs.getChildAt(1).performClick();
        Backend.waitFor(() -> Screens.withText(root, "Sunset") != null);
        tabs.getChildAt(0).performClick();
        assertEquals(0, host.getCurrentTab());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(rows, grid.getAdapter().getItemCount());

        // the notice link with the app open: Android hands the second main screen's launch to the
        // one already open (its launch mode), which turns to its Message tab
        SchemeRouter.handleSchemeUri(main, Uri.parse("weibocamera://notice"));
        Intent[] again = new Intent[1];
        // The one-element array lets the lambda hand the matching intent out. Intents of other
        // screens are consumed on the way.
        Backend.waitFor(() -> (again[0] = shadowOf(app).getNextStartedActivity()) != null
                && again[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        // Robolectric does not route a started intent to the open activity, so the test checks the
        // manifest's singleTask mode and then delivers the intent itself with newIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(again[0]));
        controller.newIntent(again[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // After newIntent and an idle of the main looper, the shell must be on its Message tab and
        // show the notice text.
        assertEquals(MainFragment.INDEX_MESSAGE, host.getCurrentTab());
        Backend.waitFor(() -> Screens.withText(root, "1 likes on your posts") != null);
        tabs.getChildAt(0).performClick();
        assertEquals(0, host.getCurrentTab());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    private int launchMode(Intent intent) {
        try {
            // The launch mode comes from the manifest's ActivityInfo. A missing component becomes
            // an assertion failure rather than a checked exception.
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void drawerOpensTheStoryListAndASwipeShowsTheAuthor() {
        // The settings file stays open for the process: the feed's own test may have left the grid.
        AppSettings.setVideoWatchMode(1);
        Screens.signIn("1001");
        MainActivity main = open();
        View root = main.getWindow().getDecorView();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The story button opens the drawer from the start edge. The slide only advances while
        // frames are drawn, so it is checked after frames.
        main.findViewById(R.id.story_btn).performClick();
        frames(root);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        Backend.waitFor(() -> Screens.withText(root, "Ben") != null);
        RecyclerView stories = main.findViewById(R.id.story_list);
        // The item at position 1 is clicked, and started must then find StoryListActivity among
        // the intents.
        stories.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(started(StoryListActivity.class));

        main.findViewById(R.id.story_cancel).performClick();
        frames(root);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The swipe only works with the drawer closed. It moves the main pager to page 1, which
        // shows the author's profile text.
        swipeLeft(root);
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(1, pager.getCurrentItem());
        Backend.waitFor(() -> Screens.withText(root, "About: Likes sunsets") != null);
    }

    private static void swipeLeft(View root) {
        long t = SystemClock.uptimeMillis();
        // The swipe runs across the vertical middle. It starts 10 px from the right edge and moves
        // width/12 per step over ten moves, then lifts at width/12. For a width of 480, it starts
        // at 470, moves in 40-pixel steps to 70, and lifts at 40.
        int y = root.getHeight() / 2;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, root.getWidth() - 10 - i * root.getWidth() / 12f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, root.getWidth() / 12f, y, 0));
        frames(root);
    }

    /** One second of frames: the host lays windows out but draws none, and sliding views move as they draw. */
    private static void frames(View root) {
        // The bitmap matches the root's size. Sixty 16 ms steps add up to 960 ms of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
