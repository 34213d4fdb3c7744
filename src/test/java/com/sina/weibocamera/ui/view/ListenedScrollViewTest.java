/*
 * Builds a scroll view with 2000 px of content in a 400 px window and records every scroll state
 * its listener reports. A fling is played by lifting the finger and then moving the view every 16
 * ms of the main looper's clock. The test asserts that the idle state 0 is never reported while
 * these frames keep coming, and that after 500 ms without movement the last reported state is 0.
 */
package com.sina.weibocamera.ui.view;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job: the upload screen's scroll view tells its listener when a scroll has come to rest. */
@RunWith(RobolectricTestRunner.class)
public class ListenedScrollViewTest {

    @Test
    public void aFlingIsReportedIdleOnlyAfterItsLastFrame() {
        ListenedScrollView view = new ListenedScrollView(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        // The content must be taller than the 400 px window, or scrollTo up to 300 would be
        // clamped and no movement would reach the listener.
        content.setMinimumHeight(2000);
        view.addView(content);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 400);
        List<Integer> states = new ArrayList<>();
        view.setOnScrollListener(new ListenedScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ListenedScrollView v, int scrollState) {
                states.add(scrollState);
            }

            @Override
            public void onScrolled(int dx, int dy, int oldX, int oldY) {
            }

            @Override
            public void onReachBottom() {
            }
        });
        // the finger lifts and the fling moves the list once a display frame
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 200, 0));
        // Five steps of 60 px, ending at y = 300, each after 16 ms, so the gap between moves stays
        // at one display frame.
        for (int y = 60; y <= 300; y += 60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.scrollTo(0, y);
        }
        assertFalse(states.contains(0));
        // 500 ms without a scroll change must bring the rest state; only the last state is
        // checked, not how many states came before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Integer.valueOf(0), states.get(states.size() - 1));
    }
}
