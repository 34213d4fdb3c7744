/*
 * Checks the screen listing likes on the signed-in user's posts: launched from a bare host
 * activity, it shows who liked the post and a "liked your post" line, marks the like read on the
 * server, and a tap on the row opens the liked video. Each run starts from the reset backend
 * signed in as user 1001.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class LikeMessageActivityTest {

    @Before
    public void setUp() {
        // Resetting first gives every run the same server data, so the single like and its feed id
        // 3003 are predictable.
        Backend.reset();
        Screens.signIn("1001");
    }

    @Test
    public void listsWhoLikedWhichPostAndOpensItsVideo() {
        // A plain BaseActivity serves only as the starting point that launch needs.
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LikeMessageActivity.launch(from);
        LikeMessageActivity screen = Screens.opened(from, LikeMessageActivity.class);
        // The list is asked for with one row, the one like from Ben.
        RecyclerView list = Screens.rows(screen.findViewById(R.id.recycler_view), 1);
        View ben = Screens.withText(list, "ben");
        assertNotNull(ben);
        assertNotNull(Screens.withText(list, "liked your post"));
        // the list marks the like as read on the server
        assertEquals(0, Backend.state().likes.stream().filter(l -> l.is_read == 0).count());

        ((View) ben.getParent().getParent().getParent()).performClick();
        // The click on Ben's row, three parents up from the name text, records an intent, which
        // this takes from Robolectric's queue of started activities.
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), video.getComponent().getClassName());
        // 3003 is the id of the liked post, so the video list opens on that feed.
        assertEquals("3003", video.getStringExtra(VideoListActivity.KEY_FEED_ID));
    }
}
