/*
 * Robolectric test of the signed-in user's profile fragment, hosted by Screens.host after a
 * backend reset and a sign-in as "1001". It waits for the single video row, checks the name "ann"
 * in the toolbar, and switches to the picture tab to find its empty-state text. It then checks
 * that the toolbar's navigation and more buttons open DraftActivity and SettingsActivity.
 */
package com.sina.weibocamera.ui.activity.main;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.view.tab.TabLayout;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.draft.DraftActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class MeFragmentTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
    }

    @Test
    public void showsTheOwnVideosAndPicturesAndOpensDraftsAndSettings() {
        BaseActivity host = Screens.host(new MeFragment());
        RecyclerView videos = Screens.rows(host.findViewById(R.id.video_recycler_view), 1);
        // The adapter counts one item beyond the videos, so subtracting one leaves the one video
        // the user has posted.
        Backend.waitFor(() -> videos.getAdapter().getItemCount() - 1 == 1);
        assertEquals("ann", ((TextView) host.findViewById(R.id.toolbar_text)).getText().toString());
        // Ann has posted no picture: the picture tab shows its empty state
        ((TabLayout) host.findViewById(R.id.user_tab)).getTabAt(1).select();
        RecyclerView pictures = host.findViewById(R.id.image_recycler_view);
        Backend.waitFor(() -> Screens.withText(Screens.rows(pictures, 1), "Nothing here yet") != null);

        host.findViewById(R.id.toolbar_navigation).performClick();
        assertNotNull(Screens.opened(host, DraftActivity.class));
        host.findViewById(R.id.toolbar_more).performClick();
        assertNotNull(Screens.opened(host, SettingsActivity.class));
    }
}
