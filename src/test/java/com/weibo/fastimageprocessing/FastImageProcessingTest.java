/*
 * Drives the image processing entry point through a view whose requestRender draws the pipeline at
 * once on the test thread, so each render the processing asks for is finished before the call
 * returns. A 9 by 6 photo is loaded, the surface size is reported afterwards, a filter and a tool
 * are applied, and the output bitmap is requested. The loaded and output bitmaps must both be 10
 * wide, with the output 6 high, and the filter and tool must be reported as in use.
 */
package com.weibo.fastimageprocessing;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.weibo.fastimageprocessing.tools.ShiftShaftTool;
import com.weibo.fastimageprocessing.tools.filter.Portrait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FastImageProcessingTest {

    /** Draws the pipeline on the calling thread, as the view's GL thread would. */
    static class TestView extends FastImageProcessingView {
        FastImageProcessingPipeline pipeline;

        TestView(Context context) {
            super(context);
        }

        @Override
        public void setPipeline(FastImageProcessingPipeline pipeline) {
            // The pipeline is kept here instead of being handed to the superclass, and the test
            // then calls its surface callback itself.
            this.pipeline = pipeline;
        }

        @Override
        public void requestRender() {
            // The frame is drawn synchronously, which is why the callbacks given to loadImage and
            // getOutputBitmap have already fired by the time the asserts run, with no looper
            // turned.
            pipeline.onDrawFrame(null);
        }
    }

    @Test
    public void photoRunsThroughFilterAndToolIntoABitmapOfItsEvenSize() {
        Context context = RuntimeEnvironment.getApplication();
        TestView view = new TestView(context);
        FastImageProcessing processing = new FastImageProcessing(context, view);
        Bitmap photo = Bitmap.createBitmap(9, 6, Bitmap.Config.ARGB_8888);
        final Bitmap[] loaded = new Bitmap[1];
        processing.loadImage(photo, bitmap -> loaded[0] = bitmap);
        // the surface appears after the image is handed over
        view.pipeline.onSurfaceChanged(null, 40, 20);

        Portrait portrait = new Portrait(context);
        processing.setFilterToGroup(portrait);
        ShiftShaftTool shiftShaft = new ShiftShaftTool(context);
        processing.addToolToGroup(shiftShaft);
        final Bitmap[] out = new Bitmap[1];
        processing.getOutputBitmap(bitmap -> out[0] = bitmap);

        assertNotNull(loaded[0]);
        // The photo is 9 wide, which is odd, and comes out 10, so the width is rounded up to even;
        // the height of 6 is already even and stays 6.
        assertEquals(10, loaded[0].getWidth());
        assertSame(portrait, processing.getUsedFilter());
        assertTrue(processing.getUsedTools().contains(shiftShaft));
        assertNotNull(out[0]);
        assertEquals(10, out[0].getWidth());
        assertEquals(6, out[0].getHeight());
    }
}
