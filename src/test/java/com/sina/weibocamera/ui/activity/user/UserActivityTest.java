/*
 * Signs in as 1001 and opens user 1003's profile with UserActivity.launchById from a bare
 * BaseActivity. The first test walks through the profile: the header name and counts, the video
 * tab and the picture tab, then follow. It goes on to block through the more menu, which also ends
 * the follow and resets the icon, then unblock, and then the partner-app item, which starts
 * SimpleWebViewActivity. The second test recreates the screen and checks that its fragment
 * container still holds a single child. Effects on the server are read through Backend.state().
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.view.tab.TabLayout;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class UserActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
    }

    /**
     * Returns the text of the TextView with the given id on the screen, as a String.
     */
    private static String text(UserActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTabsAndCountsAndFollowsBlocksUnblocksAndOpensThePartnerPage() {
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UserActivity.launchById(from, "1003");
        UserActivity screen = Screens.opened(from, UserActivity.class);

        // Cleo's one video, her counts, then her one picture on the other tab
        RecyclerView videos = Screens.rows(screen.findViewById(R.id.video_recycler_view), 1);
        // The header fills in after loading, so the test waits for the name before it reads the
        // counts.
        Backend.waitFor(() -> "cleo".equals(text(screen, R.id.user_header_name)));
        // One item more than the single video is expected, so subtracting 1 must leave 1.
        assertEquals(1, videos.getAdapter().getItemCount() - 1);
        assertEquals("1", text(screen, R.id.user_header_follow_count));
        assertEquals("0", text(screen, R.id.user_header_fan_count));
        ((TabLayout) screen.findViewById(R.id.user_tab)).getTabAt(1).select();
        RecyclerView pictures = Screens.rows(screen.findViewById(R.id.image_recycler_view), 1);
        Backend.waitFor(() -> pictures.getAdapter().getItemCount() - 1 == 1);

        ImageView follow = screen.findViewById(R.id.user_header_follow);
        follow.performClick();
        // The follow icon changes from personal_follow to personal_follow_2, which the test reads
        // through the shadow's source resource id.
        Backend.waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.personal_follow_2);
        assertTrue(Backend.state().isFollowing("1001", "1003"));

        screen.findViewById(R.id.toolbar_more).performClick();
        // Block asks for confirmation with an OK dialog, and the unblock path below taps no
        // dialog.
        Screens.pick("Block");
        Screens.tapInDialog("OK");
        Backend.waitFor(() -> "Blocked".equals(Screens.toast()));
        assertTrue(Backend.state().isBlocking("1001", "1003"));
        assertFalse(Backend.state().isFollowing("1001", "1003"));
        // The icon is read straight after the toast wait and must be back to personal_follow,
        // since blocking also ended the follow.
        assertEquals(R.drawable.personal_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.toolbar_more).performClick();
        Screens.pick("Unblock");
        Backend.waitFor(() -> "Unblocked".equals(Screens.toast()));
        assertFalse(Backend.state().isBlocking("1001", "1003"));

        screen.findViewById(R.id.toolbar_more).performClick();
        Screens.pick("Open in the partner app");
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The check only looks for "1003" somewhere in the extras' text, not under any particular
        // key.
        assertTrue(page.getExtras().toString().contains("1003"));
    }

    @Test
    public void aProfileMadeAgainAfterARotationShowsOneProfile() {
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UserActivity.launchById(from, "1003");
        ActivityController<UserActivity> screen =
                Robolectric.buildActivity(UserActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // a rotation builds the screen again from its saved state
        screen.recreate();
        // A profile fragment added again on restore would leave two children here.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment)).getChildCount());
    }
}
