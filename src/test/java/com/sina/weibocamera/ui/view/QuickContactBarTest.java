package com.sina.weibocamera.ui.view;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the people list's letter bar jumps to the touched letter and shows it selected. */
@RunWith(RobolectricTestRunner.class)
public class QuickContactBarTest {

    @Test
    public void aTouchedLetterIsRedrawnAsTheSelectedOne() {
        QuickContactBar bar = new QuickContactBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 24, 560);
        Object[] picked = new Object[1];
        bar.setQuickNaviListener((idx, label) -> picked[0] = label);
        shadowOf(bar).clearWasInvalidated();
        // 28 labels on 560 px: the row at y = 70 is "C"
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 70, 0));
        assertEquals("C", picked[0]);
        assertTrue(shadowOf(bar).wasInvalidated());
    }
}
