/*
 * Checks the novice guide screen by having a plain activity start it through jumpActivity and then
 * building the started intent under Robolectric, so each guide type arrives with the extras
 * jumpActivity puts in. The tests then tap its pages and check which page shows and when the
 * screen finishes.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class NoviceBootActivityTest {

    /**
     * Builds a throwaway host activity, lets jumpActivity start the guide from it, and builds the
     * guide from the intent the host's shadow recorded, running setup through resume.
     */
    private NoviceBootActivity open(int guide) {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        NoviceBootActivity.jumpActivity(main, guide);
        return Robolectric.buildActivity(NoviceBootActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void installGuideInFullScreenModeShowsBothPagesThenCloses() {
        // The watch mode is stored before open, since setup builds the guide's pages while the
        // screen is created.
        AppSettings.setVideoWatchMode(1);
        NoviceBootActivity guide = open(NoviceBootActivity.FIRST_INSTALL_GUIDE);
        View first = guide.findViewById(R.id.first_page);
        View second = guide.findViewById(R.id.second_page);
        assertEquals(View.VISIBLE, first.getVisibility());

        // Tapping the first page hides it and reveals the second without finishing, so the guide
        // has two steps.
        first.performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertFalse(guide.isFinishing());

        second.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void swipeGuideOpensOnItsSecondPageAndStoryGuidesCloseOnTap() {
        // This guide type starts with the first page already gone.
        NoviceBootActivity swipe = open(NoviceBootActivity.FIRST_INSTALL_GUIDE_2);
        assertEquals(View.GONE, swipe.findViewById(R.id.first_page).getVisibility());
        assertEquals(View.VISIBLE, swipe.findViewById(R.id.second_page).getVisibility());

        NoviceBootActivity story = open(NoviceBootActivity.FIRST_SHOW_STORY);
        // The story guide must fill its tip text when it opens.
        assertTrue(story.<android.widget.TextView>findViewById(R.id.novice_tips8).getText().length() > 0);
        // Any tap on the root view ends the story guide.
        story.findViewById(R.id.main_root).performClick();
        assertTrue(story.isFinishing());
    }
}
