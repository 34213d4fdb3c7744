package com.sina.weibocamera;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.PushStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The README's start command: starts the stand-in backend, then the app under Robolectric as
 * Android starts it (the Application from the manifest, then its launcher activity), lets the
 * splash run its timer, and prints each screen that opens with its visible texts. Where
 * Robolectric's native graphics can draw the window it also writes target/start-N.png. Then it
 * takes push messages for a while and opens the screen each one's notification leads to.
 */
public final class StartApp {
    /** The real time and the host's clock when the start began (keepRealTime). */
    private static long realStart;
    private static long clockStart;

    private StartApp() {
    }

    public static void main(String[] args) throws Exception {
        final Result[] result = new Result[1];
        Thread runner = new Thread(() -> result[0] = JUnitCore.runClasses(Run.class), "start");
        runner.setDaemon(true);
        runner.start();
        runner.join();
        for (Failure failure : result[0].getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result[0].wasSuccessful() ? 0 : 1);
    }

    /**
     * Opens the launcher and follows the screens it starts, printing each (and drawing it into
     * target/start-N.png when pictures is set); returns the activities in order.
     */
    static List<Activity> start(int maxScreens, boolean pictures) {
        keepRealTime();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> opened = new ArrayList<>();
        while (intent != null && opened.size() < maxScreens) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            opened.add(activity);
            // The splash moves on after its timer; give every screen the same few seconds.
            runFor(5000);
            print(activity, opened.size(), pictures);
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return opened;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity, int n, boolean pictures) {
        System.out.println("opened: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("  visible texts: " + texts);
        if (!pictures) {
            return;
        }
        try {
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-" + n + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screen: " + png.getPath());
        } catch (Throwable e) {
            System.out.println("  (no picture of the screen: " + e + ")");
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the push service the app asked for and takes push messages over HTTP (README) for
     * PUSH_WAIT seconds (default 60, 0 skips) after the last one; each message's notification is
     * printed and tapped, and the screen the tap opens is printed as above.
     */
    static void takePushMessages(int screens) {
        String wait = System.getenv("PUSH_WAIT");
        long seconds = wait != null ? Long.parseLong(wait) : 60;
        if (seconds <= 0) {
            return;
        }
        String port = System.getenv("PUSH_PORT");
        PushStandIn.runPushService();
        try {
            PushStandIn.start().takeMessages(port != null ? Integer.parseInt(port) : 4829);
        } catch (IOException e) {
            System.out.println("push messages not taken: " + e);
            return;
        }
        System.out.println("push messages for " + seconds + " s: POST http://127.0.0.1:"
                + (port != null ? port : "4829") + "/push?appid=" + PushStandIn.APP_ID);
        Notification notification;
        while ((notification = nextNotification(seconds)) != null) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            try {
                notification.contentIntent.send();
            } catch (Exception e) {
                // (PendingIntent.CanceledException: android classes load in Robolectric's sandbox alone)
                continue;
            }
            catchUp();
            // the started screens come most recent first: the message's screen (main may follow)
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // main, started first when the app had no screen
            }
            if (intent != null) {
                Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
                // its content comes from the stand-in backend
                runFor(3000);
                print(activity, ++screens, true);
            }
        }
    }

    /** The next notification within the given seconds, the host's clock kept in step meanwhile. */
    private static Notification nextNotification(long seconds) {
        for (long s = 0; s < seconds; s++) {
            Notification notification = PushStandIn.nextNotification(1);
            catchUp();
            if (notification != null) {
                return notification;
            }
        }
        return null;
    }

    /** Runs the main looper and the host's clock for the given real time, so that the backend's answers arrive. */
    private static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            catchUp();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The host's clock (Robolectric's SystemClock, which the app's ServerClock counts on) moves
     * only when told to. By default every frame that a view asks for moves it on by a frame at
     * once, so an animation runs through as soon as the main looper idles: the first-use guide's
     * hint (600 s) would put the clock, and the app's requests, ten minutes ahead of the
     * backend. Here frames wait for the clock, and the clock follows the real time (catchUp).
     */
    private static void keepRealTime() {
        ShadowChoreographer.setPaused(true);
        realStart = System.currentTimeMillis();
        clockStart = SystemClock.uptimeMillis();
    }

    /** Moves the host's clock up to the real time passed, running what falls due on the way. */
    private static void catchUp() {
        long behind = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - clockStart);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
    }

    /** Run by main() through JUnit, since Robolectric only boots inside its runner. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() {
            System.out.println("stand-in backend: " + Backend.start());
            List<Activity> opened = StartApp.start(3, true);
            takePushMessages(opened.size());
        }
    }
}
