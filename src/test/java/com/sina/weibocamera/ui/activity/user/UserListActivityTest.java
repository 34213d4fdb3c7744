/*
 * Signs in as 1001 and opens three user lists from the same bare BaseActivity: 1001's fans, 1001's
 * follows, and the users who liked status 3003. The follow state of each row is read from the
 * drawable resource behind its focus_image. Following cleo from the fan list changes her icon from
 * add to both, and she then shows in the follow list beside ben.
 */
package com.sina.weibocamera.ui.activity.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class UserListActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
    }

    private static UserListActivity open(BaseActivity from) {
        return Screens.opened(from, UserListActivity.class);
    }

    /**
     * Returns the resource id the row's focus_image drawable was created from, read through
     * Robolectric's shadow. The test uses it to tell the follow states apart.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.focus_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fansFollowsAndLikersShowWithFollowButtonsThatFollow() {
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();

        UserListActivity.launch(from, UserListActivity.TYPE_FANS, "1001");
        RecyclerView fans = Screens.rows(open(from).findViewById(R.id.recycler_view), 1);
        // The test climbs two parents from the name's text view to the row view that also holds
        // focus_button and focus_image.
        View cleo = (View) Screens.withText(fans, "cleo").getParent().getParent();
        assertEquals(R.drawable.fan_icon_add, icon(cleo));
        cleo.findViewById(R.id.focus_button).performClick();
        // Following a fan turns fan_icon_add into fan_icon_both, and the server must then record
        // 1001 following 1003.
        Backend.waitFor(() -> icon(cleo) == R.drawable.fan_icon_both);
        assertTrue(Backend.state().isFollowing("1001", "1003"));

        UserListActivity.launch(from, UserListActivity.TYPE_FOLLOWS, "1001");
        // There are two rows here: ben, and cleo, who was followed just above.
        RecyclerView follows = Screens.rows(open(from).findViewById(R.id.recycler_view), 2);
        assertNotNull(Screens.withText(follows, "ben"));
        assertNotNull(Screens.withText(follows, "cleo"));

        UserListActivity.launchLike(from, "3003");
        RecyclerView likers = Screens.rows(open(from).findViewById(R.id.recycler_view), 1);
        View ben = (View) Screens.withText(likers, "ben").getParent().getParent();
        // Ben, whom 1001 follows, shows fan_icon_focused in the likers list.
        assertEquals(R.drawable.fan_icon_focused, icon(ben));
    }
}
