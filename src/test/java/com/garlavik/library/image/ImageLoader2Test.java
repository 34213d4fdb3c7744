/*
 * Writes a 40x40 PNG, black on the left half and white on the right, to the cache directory and
 * loads it by file URL through ImageLoader2 twice: rounded with radius 8, and blurred with radius
 * 6 with cache(false). It waits until each ImageView has a drawable, then checks that the rounded
 * one is a RoundedDrawable and that the blurred bitmap keeps width 40, is grey at the edge and
 * black at the far left.
 */
package com.garlavik.library.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.garlavik.library.image.ext.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoader2Test {

    /** Loads a file made here through the facade: rounded and blurred displays. */
    @Test
    public void displaysRoundedAndBlurredImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 40x40, left half black, right half white: a blur turns the edge grey.
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                source.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getCacheDir(), "edge.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same URL feeds both loads, so each differs only in its mode, radius and cache
        // settings.
        String url = "file://" + file.getAbsolutePath();

        ImageView rounded = new ImageView(app);
        ImageView blurred = new ImageView(app);
        ImageLoader2.load(url).mode(ImageLoader2.MODE_ROUNDED).radius(8).into(rounded);
        ImageLoader2.load(url).mode(ImageLoader2.MODE_BLUR).radius(6).cache(false).into(blurred);

        Drawable shown = waitForDrawable(blurred);
        assertTrue(waitForDrawable(rounded) instanceof RoundedBitmapDisplayer.RoundedDrawable);
        Bitmap blur = ((BitmapDrawable) shown).getBitmap();
        assertEquals(40, blur.getWidth());
        // Red stands for the whole pixel because the source is grey-scale; 30 and 225 exclude
        // near-black and near-white, so any visible mixing across the edge passes.
        int edge = Color.red(blur.getPixel(20, 20));
        assertTrue("edge is grey: " + edge, edge > 30 && edge < 225);
        // Column 0 lies 20 pixels from the edge, farther than the radius 6, and must stay exactly
        // black.
        assertEquals(Color.BLACK, blur.getPixel(0, 20));
        System.out.println("rounded view shows " + rounded.getDrawable().getClass().getSimpleName()
                + "; blurred edge pixel is grey " + edge);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each round so work
     * posted to the main thread runs under Robolectric; returns null if nothing was shown in time.
     */
    private static Drawable waitForDrawable(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getDrawable();
    }
}
