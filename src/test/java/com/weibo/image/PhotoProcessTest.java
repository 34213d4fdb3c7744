/*
 * Tests the photo editing process with a render view that queues GL events and draw requests into
 * one list, and a container view that records the aspect ratio it is given and reports a 100 by 50
 * preview. Nothing on the GL side happens until runGlEvents drains that list in order, so each
 * test sets the image and tools first and then runs the queue. The tests check the output size and
 * recorded ratio, the order of renders as tools are used and cancelled, and that saving with
 * filters disabled leaves the tool's render feeding nothing.
 */
package com.weibo.image;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.tool.Brightness;
import com.sina.weibocamera.camerakit.process.filters.tool.Contrast;
import com.sina.weibocamera.camerakit.process.filters.tool.Saturation;
import com.weibo.image.core.pipeline.RenderPipeline;
import com.weibo.image.process.PhotoProcess;
import com.weibo.image.core.view.IContainerView;
import com.weibo.image.core.view.IRenderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoProcessTest {
    /**
     * One queue for both queued events and draw requests, filled by renderView and emptied in
     * insertion order by runGlEvents.
     */
    private final List<Runnable> glEvents = new ArrayList<>();
    private PhotoProcess process;
    /**
     * The last ratio passed to the container; a 40 by 20 photo must set it to 2.
     */
    private float containerRatio;

    /** Runs GL events when the test says so, as the view's GL thread would. */
    private final IRenderView renderView = new IRenderView() {
        // Set only by initPipeline, which has to have run before any queued draw is executed.
        RenderPipeline pipeline;

        @Override
        public RenderPipeline initPipeline() {
            pipeline = new RenderPipeline();
            return pipeline;
        }

        @Override
        public void queueEvent(Runnable runnable) {
            glEvents.add(runnable);
        }

        @Override
        public void requestRender() {
            // The draw is queued rather than run, so it takes its turn after the events queued
            // before it.
            glEvents.add(() -> pipeline.onDrawFrame(null));
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public int getWidth() {
            return 100;
        }

        @Override
        public int getHeight() {
            return 100;
        }
    };

    private final IContainerView containerView = new IContainerView() {
        @Override
        public boolean setAspectRatio(float aspectRatio, int width, int height) {
            containerRatio = aspectRatio;
            return true;
        }

        @Override
        public boolean setRotate90Degrees(int rotation90Degrees) {
            return false;
        }

        @Override
        public int getPreviewWidth() {
            return 100;
        }

        @Override
        public int getPreviewHeight() {
            return 50;
        }
    };

    private void runGlEvents() {
        while (!glEvents.isEmpty()) {
            // Taking from the front keeps the order, and events added while one runs are picked up
            // too, since the loop checks for emptiness again each time round.
            glEvents.remove(0).run();
        }
    }

    @Before
    public void setUp() {
        // A new process for each test, built on the two views above; JUnit makes a fresh test
        // instance per test, so glEvents starts empty each time.
        process = new PhotoProcess(containerView, renderView);
    }

    @Test
    public void editedPhotoComesOutAtItsSizeThroughTheChain() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The ratio recorded below is 2, which is the photo's own 40 over 20, not the 100 by 100
        // passed alongside it.
        process.setImage(photo, 100, 100);
        Brightness brightness = new Brightness();
        process.useTool(brightness);
        brightness.getAdjuster().adjust(50);
        final Bitmap[] out = new Bitmap[1];
        process.getOutputBitmap(bitmap -> out[0] = bitmap);
        runGlEvents();

        assertEquals(2f, containerRatio, 0f);
        assertNotNull(out[0]);
        assertEquals(40, out[0].getWidth());
        assertEquals(20, out[0].getHeight());
        assertTrue(process.isUsedTool(brightness));
    }

    @Test
    public void renderBeforeAFilterFollowsTheOrderOfUse() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        process.setImage(photo, 100, 100);
        FilterExt contrast = new Contrast();
        FilterExt saturation = new Saturation();
        process.useTool(contrast);
        process.useTool(saturation);
        runGlEvents();

        // The first tool used has no render before it, and the second is fed by the first tool's
        // render.
        assertNull(process.getPrevRender(contrast));
        assertSame(contrast.getAdjuster().getRender(), process.getPrevRender(saturation));

        process.cancelTool(contrast);
        // Cancelling the first tool takes it out of the chain, so the second again has no render
        // before it.
        assertNull(process.getPrevRender(saturation));
        assertFalse(process.isUsedTool(contrast));
    }

    @Test
    public void savingWhileFiltersAreHiddenKeepsThemHidden() {
        process.setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 100, 100);
        Brightness brightness = new Brightness();
        process.useTool(brightness);
        // Filters are disabled after the tool is used and before the output is asked for, which is
        // the order this test is about.
        process.disableAllFilters();
        final Bitmap[] out = new Bitmap[1];
        process.getOutputBitmap(bitmap -> out[0] = bitmap);
        runGlEvents();

        assertNotNull(out[0]);
        // the view still shows the photo alone: the filter feeds nothing
        assertTrue(brightness.getAdjuster().getRender().getTargets().isEmpty());
    }
}
