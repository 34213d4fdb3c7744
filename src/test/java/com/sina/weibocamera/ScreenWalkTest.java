package com.sina.weibocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;

import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Layout;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.comment.CommentListActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ways in from the start on a phone of 360 by 740 dp, followed by touch: each screen and
 * dialog on the way is drawn (target/layout/walk-N.png, with each view's size and place beside
 * it), and every control it shows must have a size, lie in the window and take its own touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> faults = new ArrayList<>();
    private int screens;

    @Test
    public void theWaysInFromTheStartAreLaidOutAndTakeTouches() {
        Backend.reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // the first start plays the guide video with its skip button; a later one shows a cached
        // ad with it or moves on by itself
        View skip = splash.findViewById(R.id.start_skip);
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return skip.isShown() || shadowOf(app).peekNextStartedActivity() != null;
        });
        look(splash.getWindow().getDecorView(), "splash");
        if (skip.isShown()) {
            tap(skip);
        }
        MainActivity main = open(MainActivity.class);
        View root = main.getWindow().getDecorView();
        Backend.waitFor(() -> Screens.withText(root, "Harbour lights ") != null);
        idle(1);

        // the first-use guide over the feed: two pages, each closed by a tap
        if (startedLast(NoviceBootActivity.class)) {
            NoviceBootActivity guide = open(NoviceBootActivity.class);
            look(guide.getWindow().getDecorView(), "guide");
            tap(guide.findViewById(R.id.first_page));
            tap(guide.findViewById(R.id.second_page));
            assertTrue(guide.isFinishing());
        }

        // the bubble ad over the feed, closed by its button
        if (main.findViewById(R.id.ad_container).isShown()) {
            look(root, "ad", "ad_container", "ad_pic");
            tap(main.findViewById(R.id.ad_close));
        }
        // the player's mask takes the taps on the video; the tabs' mask asks a signed-out user to sign in
        look(root, "home", "mask", "pager_tab_mask");
        tap(main.findViewById(R.id.video_home_more_btn));
        Dialog share = ShadowDialog.getLatestDialog();
        look(share.getWindow().getDecorView(), "share");
        tap(share.findViewById(R.id.share_cancel));
        tap(main.findViewById(R.id.video_home_comment_text));
        look(open(CommentListActivity.class).getWindow().getDecorView(), "comments");

        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tap(tabs.getChildAt(1));
        Backend.waitFor(() -> Screens.withText(root, "Sunset") != null);
        look(root, "discover");
        tap(tabs.getChildAt(2));
        look(open(CameraActivity.class).getWindow().getDecorView(), "camera");

        // signing in: the message tab asks first
        tap(tabs.getChildAt(3));
        Dialog login = ShadowDialog.getLatestDialog();
        look(login.getWindow().getDecorView(), "sign-in");
        tap(login.findViewById(R.id.login));
        Backend.waitFor(() -> Screens.withText(root, "1 likes on your posts") != null);
        look(root, "messages");
        tap(tabs.getChildAt(4));
        idle(1);
        look(root, "me");
        tap(shown(root, R.id.toolbar_more));
        look(open(SettingsActivity.class).getWindow().getDecorView(), "settings");

        assertEquals("", String.join("\n", faults));
    }

    /**
     * Draws the screen, keeps its views' places and notes each control that a user can't use,
     * but for those under an overlay that the code shows on purpose.
     */
    private void look(View root, String name, String... overlays) {
        idle(1);
        Layout.save(root, "walk-" + (++screens) + "-" + name);
        for (String fault : Layout.faults(root)) {
            boolean meant = false;
            for (String overlay : overlays) {
                meant |= fault.contains(": under " + overlay + " (");
            }
            if (!meant) {
                faults.add(name + ": " + fault);
            }
        }
    }

    /** Touches the middle of the control as a finger does: it must be there, in the window and on top. */
    private void tap(View control) {
        View root = control.getRootView();
        Rect box = Layout.box(control);
        String name = Layout.name(control);
        assertTrue(name + " is 0 px", box.width() > 0 && box.height() > 0);
        assertTrue(name + " is off the window at " + box.toShortString(),
                new Rect(0, 0, root.getWidth(), root.getHeight()).contains(box.centerX(), box.centerY()));
        View hit = Layout.hit(root, box.centerX(), box.centerY());
        assertTrue(name + " is under " + (hit == null ? "nothing that takes a touch" : Layout.name(hit)),
                hit != null && Layout.within(hit, control));
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        idle(1);
    }

    private static View shown(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View view : found) {
            if (view.isShown() && Layout.box(view).intersect(0, 0, root.getWidth(), root.getHeight())) {
                return view;
            }
        }
        throw new AssertionError("no shown " + root.getResources().getResourceEntryName(id));
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    private boolean startedLast(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    /** Builds the screen once the app starts it (the started screens come most recent first). */
    private <T extends Activity> T open(Class<T> screen) {
        Intent[] started = new Intent[1];
        Backend.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        T activity = Robolectric.buildActivity(screen, started[0]).setup().get();
        idle(1);
        return activity;
    }

    /** Runs the looper for the given seconds, drawing frames so that sliding views move. */
    private static void idle(int seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Backend.waitFor(() -> true);
    }
}
