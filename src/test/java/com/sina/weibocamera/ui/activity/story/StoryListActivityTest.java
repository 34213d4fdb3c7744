/*
 * Runs the story player against the test backend. Set-up resets the server, stamps every segment
 * with the current time, signs in as user 1003 and registers a playable clip. The first test
 * fetches the story lists through the API service and opens the player on Ben's hot story. It then
 * checks the danmaku comments, the read report sent after a tap, the timer-driven progress of a
 * picture segment, and the follow button. The second test registers a clip whose length is 0 and
 * checks that the screen still comes up showing the author.
 */
package com.sina.weibocamera.ui.activity.story;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.model.response.StoryResponse;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Media;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.view.danmu.DanmuTextView;
import com.sina.weibocamera.ui.view.story.StoryDanmuGroup;
import com.sina.weibocamera.ui.view.story.StoryProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class StoryListActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        for (ServerState.Story story : Backend.state().stories) {
            for (ServerState.Segment segment : story.segments) {
                // Every segment gets the current time, so its creation time depends on when the
                // test runs and not on the fixture.
                segment.create_time = System.currentTimeMillis();
            }
        }
        Screens.signIn("1003");
        // Backend.start() gives the base that the clip path is appended to. The second argument is
        // the length the stream reports, and the second test passes 0 for none.
        Media.playable(Backend.start() + "media/clip.mp4", 1000);
    }

    /**
     * Sends a down and then an up at (5, 5), with the up stamped 50 ms after the down. The view
     * gets a real short press through its touch handling instead of a performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aStoryPlaysItsSegmentsWithCommentsReportsReadingAndFollowsItsAuthor() {
        // the drawer's lists: Cleo follows nobody with a story, so Ben's story is among the hot ones
        StoryResponse stories = ApiProvider.getService().getStories().blockingFirst().data;
        // Cleo follows nobody who has a story, so the follow list is empty and Ben's story can
        // only come from the hot list.
        assertEquals(0, stories.follow.size());
        ArrayList<StoryItemModel> list = new ArrayList<>(stories.hot);
        StoryItemModel ben = list.get(0);
        assertEquals("Ben", ben.story.owner.nickname);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryListActivity.class);
        // The whole hot list goes to the player, and Ben's item marks where playback begins.
        intent.putExtra(StoryListActivity.TAG_STORIES_LIST, list);
        intent.putExtra(StoryListActivity.TAG_STORY_AT_INDEX, ben);
        StoryListActivity screen = Robolectric.buildActivity(StoryListActivity.class, intent).setup().get();

        // the first segment's comments come in as danmaku
        StoryDanmuGroup danmu = screen.findViewById(R.id.story_danmu_view);
        // The count takes the comments still waiting in the group and adds what each row has left
        // to show. The wait ends once exactly one comment is held.
        Backend.waitFor(() -> {
            int comments = danmu.getDataSize();
            for (int i = 0; i < danmu.getChildCount(); i++) {
                comments += ((DanmuTextView) danmu.getChildAt(i)).getRestDataSize();
            }
            return comments == 1;
        });
        assertNotNull(Screens.withText(screen.getWindow().getDecorView(), "Ben"));

        // tapping the right side moves to the second segment and reports the first as read
        tap(screen.findViewById(R.id.next));
        // The key is "1003 8001" and its value must become "8101", the first segment reported as
        // read.
        Backend.waitFor(() -> "8101".equals(Backend.state().storyReads.get("1003 8001")));
        // the second segment is a picture: its part of the progress bar fills on a timer
        StoryProgress progress = screen.findViewById(R.id.progressbar);
        // This moves the main looper on by 600 ms so that the picture's timer can advance the bar.
        // Any progress above 10 shows it moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(progress.getProgress() > 10);

        View follow = screen.findViewById(R.id.follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // The button hides once the follow goes through, and the server must then record 1003
        // following 1002.
        Backend.waitFor(() -> follow.getVisibility() == View.GONE);
        assertTrue(Backend.state().isFollowing("1003", "1002"));
    }

    @Test
    public void aStoryVideoWhoseLengthIsNotKnownPlaysOn() {
        // a stream that reports no length yet
        Media.playable(Backend.start() + "media/clip.mp4", 0);
        ArrayList<StoryItemModel> list = new ArrayList<>(ApiProvider.getService().getStories().blockingFirst().data.hot);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryListActivity.class);
        intent.putExtra(StoryListActivity.TAG_STORIES_LIST, list);
        intent.putExtra(StoryListActivity.TAG_STORY_AT_INDEX, list.get(0));
        StoryListActivity screen = Robolectric.buildActivity(StoryListActivity.class, intent).setup().get();
        // After 300 ms of main-looper time the screen must still show the author's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(Screens.withText(screen.getWindow().getDecorView(), "Ben"));
    }
}
