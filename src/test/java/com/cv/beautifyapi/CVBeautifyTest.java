/*
 * Builds a 4x2 bitmap whose left two columns are grey 64 and right two grey 192, packs it into an
 * NV21 frame by hand, and runs cvBeautifySmoothFull at strength 0.5. It expects a 0 return and
 * RGBA output whose red and blue bytes equal the grey level and whose alpha is 255 for every
 * pixel.
 */
package com.cv.beautifyapi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CVBeautifyTest {

    /** A grey bitmap goes in as an NV21 frame and comes out of the smoothing path as RGBA. */
    @Test
    public void smoothFullTurnsNv21FrameIntoRgba() {
        int w = 4, h = 2;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < 2 ? Color.rgb(64, 64, 64) : Color.rgb(192, 192, 192));
            }
        }
        // Grey needs no chroma: Y is the grey level, U and V are 128.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Y plane: byte i is the pixel at column i % w, row i / w; the byte cast keeps the bits of
        // 192 although Java reads them as -64.
        for (int i = 0; i < w * h; i++) {
            nv21[i] = (byte) Color.red(bitmap.getPixel(i % w, i / w));
        }
        // The remaining w*h/2 = 4 bytes are the interleaved chroma plane, all set to the neutral
        // 128.
        for (int i = w * h; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        byte[] rgba = new byte[w * h * 4];

        CVBeautify beautify = new CVBeautify(RuntimeEnvironment.getApplication());
        assertEquals(0, beautify.cvBeautifySmoothFull(nv21, w, h, rgba, 0.5f));

        for (int i = 0; i < w * h; i++) {
            int pixel = bitmap.getPixel(i % w, i / w);
            // The & 0xff turns the signed byte back into 0 to 255, so 192 compares as 192.
            assertEquals(Color.red(pixel), rgba[i * 4] & 0xff);
            assertEquals(Color.blue(pixel), rgba[i * 4 + 2] & 0xff);
            assertEquals(255, rgba[i * 4 + 3] & 0xff);
        }
        System.out.println("NV21 grey levels 64 and 192 came out as RGBA " + (rgba[0] & 0xff) + " and "
                + (rgba[(w - 1) * 4] & 0xff));
    }
}
