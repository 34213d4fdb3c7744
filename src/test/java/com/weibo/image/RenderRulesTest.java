/*
 * Checks how renders are chained and when they redraw, without a screen. The timeline test builds
 * an offscreen process whose segments each carry one filter, and checks which render feeds the
 * late filter at two times. The switch test checks which renders setRenders hands back and which
 * one an adjust value selects. The last two tests record, through a target lambda, whether each
 * frame drawn from a still photo is marked as new data after a blur or adjust change.
 */
package com.weibo.image;

import android.app.Application;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.filters.render.GaussianLineBlurRender;
import com.sina.weibocamera.camerakit.process.filters.tool.Brightness;
import com.sina.weibocamera.camerakit.process.filters.tool.Contrast;
import com.sina.weibocamera.camerakit.process.filters.tool.Exposure;
import com.sina.weibocamera.camerakit.process.filters.tool.Saturation;
import com.sina.weibocamera.camerakit.process.filters.tool.ShiftShaft;
import com.weibo.image.core.extra.render.SwitchRender;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.offscreen.TimelineOffscreenProcess;
import com.weibo.image.video.render.FilterTimeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderRulesTest {

    /**
     * Builds a segment with a single filter; its times are in the same unit that updateForTime
     * takes.
     */
    private static FilterTimeline.Segment segment(long start, long end, FilterExt filter) {
        FilterTimeline.Segment segment = new FilterTimeline.Segment();
        segment.startTime = start;
        segment.endTime = end;
        segment.filters.add(filter);
        return segment;
    }

    @Test
    public void exportDrawsEachSegmentsFiltersOnlyWithinItsTime() {
        FilterExt whole = new Brightness();
        FilterExt early = new Contrast();
        FilterExt late = new Saturation();
        TimelineOffscreenProcess process = new TimelineOffscreenProcess(32, 18);
        // early runs from 0 to 1000000 and late from 0 to 3000000, so at 500000 both are active
        // and at 2000000 only late is.
        process.setKeyframes(Arrays.asList(segment(0, 1000000, early), segment(0, 3000000, late)));
        process.initFilters(Collections.singletonList(whole));
        // The group is rebuilt only after both the segments and the whole-length filter are set.
        process.rebuildGroupRender();

        process.updateForTime(500000);
        // While early is active, late is fed by early's render.
        assertSame(early.getAdjuster().getRender(), process.getPrevRender(late));
        process.updateForTime(2000000);
        // Once early's segment has ended, late is fed straight by the whole-length filter's
        // render.
        assertSame(whole.getAdjuster().getRender(), process.getPrevRender(late));
    }

    @Test
    public void switchingFiltersHandsBackOnlyRendersNoLongerShown() {
        BasicRender a = new BasicRender();
        BasicRender b = new BasicRender();
        BasicRender c = new BasicRender();
        SwitchRender render = new SwitchRender();
        // Nothing was shown before, so the first setRenders hands nothing back.
        assertNull(render.setRenders(a, b));

        List<BasicRender> removed = render.setRenders(b, c);
        // Going from a and b to b and c hands back only a; b stays because it is still shown.
        assertEquals(new ArrayList<>(Collections.singletonList(a)), removed);

        // A value of 100 in the 0 to 100 range selects b, the first of the pair, while 10 selects
        // c.
        render.adjust(100, 0, 100);
        assertSame(b, render.getCurrentRender());
        render.adjust(10, 0, 100);
        assertSame(c, render.getCurrentRender());
    }

    @Test
    public void changingTheTiltShiftBlurRedrawsTheStillPhoto() {
        GaussianLineBlurRender render = new ShiftShaft().getGaussianLineBlurFilter();
        BasicRender photo = new BasicRender();
        photo.addTarget(render);
        List<Boolean> drawn = new ArrayList<>();
        // The lambda target records the newData flag of each frame it receives.
        render.addTarget((texture, source, newData) -> drawn.add(newData));
        photo.setRenderSize(8, 8);
        render.setRenderSize(8, 8);
        photo.onDrawFrame();

        // Blur size 0 is set between two draws of the same photo, and the second frame must still
        // be reported as new.
        render.setBlurSize(0);
        photo.onDrawFrame();
        assertEquals(Arrays.asList(true, true), drawn);
    }

    /** Whether each of two frames of a still photo, drawn before and after the adjust, is new. */
    private static List<Boolean> framesAroundAnAdjust(FilterExt tool, boolean throughTheSlider) {
        BasicRender render = tool.getAdjuster().getRender();
        List<Boolean> drawn = new ArrayList<>();
        render.addTarget((texture, source, newData) -> drawn.add(newData));
        render.setRenderSize(8, 8);
        render.onDrawFrame();
        // Picks between the adjuster's own adjust and the render's IAdjustable adjust over a 0 to
        // 100 range, so both ways of changing a value are covered.
        if (throughTheSlider) {
            tool.getAdjuster().adjust(50);
        } else {
            ((IAdjustable) render).adjust(50, 0, 100);
        }
        render.onDrawFrame();
        return drawn;
    }

    @Test
    public void adjustingRedrawsTheStillPhoto() {
        // Brightness and exposure are adjusted on the render directly and contrast through its
        // slider, each expecting both frames to be new.
        assertEquals(Arrays.asList(true, true), framesAroundAnAdjust(new Brightness(), false));
        assertEquals(Arrays.asList(true, true), framesAroundAnAdjust(new Exposure(), false));
        assertEquals(Arrays.asList(true, true), framesAroundAnAdjust(new Contrast(), true));
    }
}
