/*
 * Checks slider adjusters and the preview sizing helper on plain objects. The brightness adjuster
 * starts at -100, shows no text before it is moved, signs its progress text, and undoAdjust
 * returns to the value held when startAdjust was called. The beauty adjuster maps a level index to
 * a strength, and the container helper fits the image's ratio into the given space before and
 * after a rotate.
 */
package com.weibo.image;

import android.app.Application;

import com.sina.weibocamera.camerakit.process.filters.filter.BuffingTool;
import com.sina.weibocamera.camerakit.process.filters.tool.Brightness;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.view.ContainerViewHelper;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdjusterTest {

    @Test
    public void sliderValuesShowSignedAndUndoReturnsToTheStart() {
        Adjuster adjuster = new Brightness().getAdjuster();
        assertEquals(-100, adjuster.getStart());
        // The text is empty before any move, even though the start is -100.
        assertEquals("", adjuster.getProgressText());

        adjuster.adjust(-30);
        assertEquals("-30", adjuster.getProgressText());
        // startAdjust marks -30 as the point undoAdjust returns to, which the last assert checks
        // after the move to 45.
        adjuster.startAdjust();
        adjuster.adjust(45);
        assertEquals("+45", adjuster.getProgressText());
        adjuster.undoAdjust();
        assertEquals(-30, adjuster.getProgress());
    }

    @Test
    public void beautyLevelIndexMapsOntoItsStrength() {
        Adjuster adjuster = new BuffingTool().getAdjuster();
        adjuster.adjust(2);
        // Level index 2 must come out as strength 50; only that one point is pinned.
        assertEquals(50, adjuster.getProgress());
    }

    @Test
    public void containerFitsTheImageInsideTheSpaceAndTurnsSideways() {
        ContainerViewHelper helper = new ContainerViewHelper() {
            @Override
            public void requestLayout() {
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        };
        // Ratio 2 with a 300 high image in an 800 by 800 space gives 600 by 300: the height stays
        // 300 and the width is twice that.
        helper.setAspectRatio(2f, 1000, 300);
        helper.calculatePreviewSize(800, 800);
        assertEquals(600, helper.getPreviewWidth());
        assertEquals(300, helper.getPreviewHeight());

        // Turned sideways the ratio acts as one half, so the height stays 300 and the width
        // becomes 150.
        helper.rotate();
        helper.calculatePreviewSize(800, 800);
        assertEquals(150, helper.getPreviewWidth());
        assertEquals(300, helper.getPreviewHeight());
    }
}
