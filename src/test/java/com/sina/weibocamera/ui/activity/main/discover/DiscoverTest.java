/*
 * Tests the discover fragment's topic paging and its search bar against a reset backend. setUp
 * adds six topics, each with one video by user "1002", so the topic list spans two pages. The test
 * lays out the first page with its footer, clicks load more, checks an original and an added topic
 * and the nested video list of "Sunset", then opens SearchActivity. There it checks the users
 * recommended before a query and the users found after typing "cle" and pressing Enter.
 */
package com.sina.weibocamera.ui.activity.main.discover;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class DiscoverTest {

    @Before
    public void setUp() {
        Backend.reset();
        // six more topics with a video each, so the list has a second page
        for (int i = 1; i <= 6; i++) {
            ServerState.Topic topic = new ServerState.Topic();
            // With i running from 1 to 6, topic ids come out as 101 to 106 and the video mids as
            // 4101 to 4106, one distinct pair per topic. status.tid ties each video to its topic.
            topic.tid = 100 + i;
            topic.name = "Topic " + i;
            Backend.state().topics.add(topic);
            ServerState.Status status = new ServerState.Status();
            status.mid = String.valueOf(4100 + i);
            status.uid = "1002";
            status.text = "clip " + i;
            status.created_at = "2017-05-05 10:00:00";
            status.media = "/media/clip.mp4";
            status.cover = "/media/cover1.jpg";
            status.width = 90;
            status.height = 160;
            status.duration = 1000;
            status.tid = topic.tid;
            Backend.state().statuses.add(status);
        }
    }

    @Test
    public void topicsPageInWithTheirVideosAndTheSearchBarFindsUsers() {
        BaseActivity host = Screens.host(new DiscoverFragment());
        RecyclerView topics = host.findViewById(R.id.recycler_view);
        // the first page holds six topics; the footer at its end loads the other two
        Screens.rows(topics, 7);
        topics.findViewById(R.id.load_more_layout).performClick();
        Screens.rows(topics, 9);
        assertNotNull(Screens.withText(topics, "Sunset"));
        assertNotNull(Screens.withText(topics, "Topic 6"));
        // This climbs two parents from the "Sunset" text to its row and finds that row's own
        // nested video list, which must hold two videos.
        RecyclerView sunsetVideos = (RecyclerView) ((android.view.ViewGroup) Screens.withText(topics, "Sunset")
                .getParent().getParent()).findViewById(R.id.discover_recycler_view);
        assertEquals(2, sunsetVideos.getAdapter().getItemCount());

        host.findViewById(R.id.discover_search_bar).performClick();
        SearchActivity search = Screens.opened(host, SearchActivity.class);
        RecyclerView users = search.findViewById(R.id.recycler_view);
        // before a search it recommends the people to follow
        Screens.rows(users, 3);
        assertNotNull(Screens.withText(users, "ben"));
        EditText edit = search.findViewById(R.id.search_edit_text);
        edit.setText("cle");
        // Enter submits the query. The results must then include "cleo", and "ben" must no longer
        // appear.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Backend.waitFor(() -> Screens.withText(Screens.rows(users, 2), "cleo") != null);
        assertNull(Screens.withText(users, "ben"));
    }
}
