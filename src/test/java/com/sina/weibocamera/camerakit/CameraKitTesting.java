package com.sina.weibocamera.camerakit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Routes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the camera and editor tests share: the backend and the routes, a signed-in user, a
 * picture file, and finding and opening screens.
 */
public final class CameraKitTesting {
    private CameraKitTesting() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start();
        Backend.reset();
        // the app's own start primes and starts the routes; a plain Application needs it here
        Routes.start(app);
        return app;
    }

    /** A 300x400 JPEG in the cache folder. */
    public static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Builds the activity the given one started last, waiting for a route's hand-off. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!screen.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("opened " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The text of the app's last toast (they show a view of their own). */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
