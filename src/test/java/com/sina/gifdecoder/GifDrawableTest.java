/*
 * Writes a 16x8 GIF with ImageIO, red on the left half and blue on the right, and decodes it with
 * GifDrawable. After checking the intrinsic size it waits for the bitmap to be filled, checks one
 * pixel of each half, and sets the drawable on a GifView to see it handed back unchanged.
 */
package com.sina.gifdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDrawableTest {

    /** Decodes a GIF made here into the drawable's bitmap and shows it in a GifView. */
    @Test
    public void decodesGifIntoBitmap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, x < 8 ? 0xFF0000 : 0x0000FF);
            }
        }
        File file = new File(app.getCacheDir(), "two.gif");
        ImageIO.write(image, "gif", file);

        GifDrawable drawable = new GifDrawable(file.getAbsolutePath());
        assertEquals(16, drawable.getIntrinsicWidth());
        assertEquals(8, drawable.getIntrinsicHeight());
        // A pixel value of 0 means nothing has been drawn there yet; the loop waits up to 200
        // times 10 ms and, unlike the looper-idling waits elsewhere, only sleeps.
        for (int i = 0; i < 200 && drawable.getBitmap().getPixel(0, 0) == 0; i++) {
            Thread.sleep(10);
        }
        // Color.RED is opaque 0xFFFF0000, so the decoded pixel must carry full alpha as well as
        // the exact colour.
        assertEquals(Color.RED, drawable.getBitmap().getPixel(0, 0));
        // (15, 7) is the bottom-right corner, inside the blue half.
        assertEquals(Color.BLUE, drawable.getBitmap().getPixel(15, 7));
        System.out.println("decoded a " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight()
                + " GIF: left pixel " + Integer.toHexString(drawable.getBitmap().getPixel(0, 0))
                + ", right pixel " + Integer.toHexString(drawable.getBitmap().getPixel(15, 7)));

        // A null attribute set builds the view from code, as WeiboAdGifView does.
        GifView view = new GifView(app, null);
        view.setDrawable(drawable);
        assertSame(drawable, view.getDrawable());
    }
}
