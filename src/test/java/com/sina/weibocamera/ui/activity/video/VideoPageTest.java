/*
 * Tests the full-screen video pages against the test backend. Set-up resets the server and signs
 * in as 1001. It adds ben's comment "So wet" on status 3004, turns danmaku on and zeroes the
 * static time of the last tap. Tear-down sets the watch mode back to 1. The tests open a page from
 * the feed and use like, follow, danmaku and quick reply on it, then reopen it by its link.
 * Further tests page through an author's timeline, rotate a page opened by link while collecting
 * RxJava errors, and measure how fast a danmaku row moves. The page, held, text and frames helpers
 * are shared by these tests.
 */
package com.sina.weibocamera.ui.activity.video;

import android.Manifest;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.comment.PostCommentActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.danmu.DanmuTextView;
import com.sina.weibocamera.ui.view.danmu.DanmuTextViewGroup;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class VideoPageTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
        ServerState.Comment comment = new ServerState.Comment();
        comment.cid = "5100";
        comment.mid = "3004";
        comment.uid = "1002";
        comment.text = "So wet";
        comment.created_at = "2017-05-04 09:00:00";
        // This comment gives 3004 a comment count of 1 and the single danmaku the first test waits
        // for.
        Backend.state().comments.add(comment);
        // the settings file stays open for the process: the settings test may have left danmaku off
        AppSettings.setShowDanmaku(true);
        // a fresh start of the app: the guard against rapid taps keeps the time of the last tap
        // in a static field, which the tests' shared classes would carry over from another test
        try {
            Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            // The field is static, so the target passed to setLong is null.
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The watch mode back to the app's default, for the tests that follow in this process. */
    @After
    public void tearDown() {
        // The first test sets the mode to 0, and 1 is put back after every test.
        AppSettings.setVideoWatchMode(1);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The comments the danmaku rows hold, waiting or running. */
    private static int held(DanmuTextViewGroup danmaku) {
        // The count takes the comments still queued in the group and adds what each row has left.
        int count = danmaku.getDataSize();
        for (int i = 0; i < danmaku.getChildCount(); i++) {
            count += ((DanmuTextView) danmaku.getChildAt(i)).getRestDataSize();
        }
        return count;
    }

    /** The page of the video list that shows now. */
    private static View page(VideoListActivity screen) {
        VerticalViewPager pager = screen.findViewById(R.id.video_vertical_recycler);
        // The wait ends only when the pager has an adapter with at least one page, a current
        // fragment and that fragment's view, and that view is returned.
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment() != null
                && ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment().getView() != null);
        return ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    @Test
    public void aFeedItemOpensItsPageWhereLikeFollowDanmakuAndQuickReplyWork() {
        // The settings file stays open for the process: the settings test may have left danmaku off.
        AppSettings.setShowDanmaku(true);
        // Watch mode 0 holds for this test only, because tear-down puts back 1.
        AppSettings.setVideoWatchMode(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // An earlier test's tap is not a rapid second tap here.
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Backend.waitFor(() -> main.findViewById(R.id.recommend_recycler) != null);
        RecyclerView grid = Screens.rows(main.findViewById(R.id.recommend_recycler), 3);
        // Four items must load into the recommended grid.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        // cleo's rainy street is third of the liked-first list
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // the first-run guide and the permission request may start beside it
        Intent opened;
        // Intents are taken in the order they were started until the one for VideoListActivity, so
        // the guide and the permission screen are skipped.
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!VideoListActivity.class.getName().equals(opened.getComponent().getClassName()));
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class, opened).setup().get();
        View page = page(screen);

        Backend.waitFor(() -> "@ Cleo".equals(text(page, R.id.video_home_user_name)));
        // There are no likes yet, and the comment count of 1 is the comment added in set-up.
        assertEquals("0", text(page, R.id.video_home_praise_text));
        assertEquals("1", text(page, R.id.video_home_comment_text));
        // ben's comment runs across the video (rows draw their texts themselves)
        DanmuTextViewGroup danmaku = page.findViewById(R.id.video_home_danmu_view);
        // The test waits until the row group holds ben's one comment.
        Backend.waitFor(() -> held(danmaku) == 1);
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        // The button hides the danmaku and stores the setting as off, and a second click shows the
        // danmaku again.
        screen.findViewById(R.id.video_home_danmu_btn).performClick();
        Backend.waitFor(() -> danmaku.getVisibility() == View.INVISIBLE);
        assertFalse(AppSettings.isShowDanmaku());
        screen.findViewById(R.id.video_home_danmu_btn).performClick();
        Backend.waitFor(() -> danmaku.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.video_home_praise).performClick();
        // Each click toggles the like. The test waits for the server first and then for the count
        // on the page: 0, 1, back to 0.
        Backend.waitFor(() -> Backend.state().isLiked("3004", "1001"));
        Backend.waitFor(() -> "1".equals(text(page, R.id.video_home_praise_text)));
        page.findViewById(R.id.video_home_praise).performClick();
        Backend.waitFor(() -> !Backend.state().isLiked("3004", "1001"));
        Backend.waitFor(() -> "0".equals(text(page, R.id.video_home_praise_text)));

        page.findViewById(R.id.video_home_user_follow).performClick();
        Backend.waitFor(() -> Backend.state().isFollowing("1001", "1003"));
        // The follow button stops being visible once the server records the follow.
        Backend.waitFor(() -> page.findViewById(R.id.video_home_user_follow).getVisibility() != View.VISIBLE);

        // quick reply: the composer hands its text back and the page posts it
        page.findViewById(R.id.send_comment).performClick();
        // The quick-reply button must start PostCommentActivity, which is then built by hand from
        // the same intent.
        Intent compose = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), compose.getComponent().getClassName());
        PostCommentActivity composer = Robolectric.buildActivity(PostCommentActivity.class, compose).setup().get();
        ((EditText) composer.findViewById(R.id.reply_edit)).setText("Nice rain");
        composer.findViewById(R.id.send_btn).performClick();
        // After send, the composer must be finishing, and it carries the result code and intent
        // that are read next.
        assertTrue(composer.isFinishing());
        // Activities built on their own are not linked, so the composer's result is delivered to
        // the video screen by hand.
        shadowOf(screen).receiveResult(compose, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        // The comment count goes from 1 to 2, and the new text must be first in the server's list
        // for 3004.
        Backend.waitFor(() -> "2".equals(text(page, R.id.video_home_comment_text)));
        assertEquals("Nice rain", Backend.state().commentsOf("3004").get(0).text);

        // opened again through its link, the page shows what the server now holds
        page.findViewById(R.id.video_home_praise).performClick();
        Backend.waitFor(() -> Backend.state().isLiked("3004", "1001"));
        VideoListActivity.launch(screen, "3004");
        View again = page(Screens.opened(screen, VideoListActivity.class));
        Backend.waitFor(() -> "1".equals(text(again, R.id.video_home_praise_text)));
        assertEquals("2", text(again, R.id.video_home_comment_text));
        // On the reopened page the follow button is INVISIBLE, not just not VISIBLE, since 1001
        // already follows 1003.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.video_home_user_follow).getVisibility());
    }

    @Test
    public void aProfileVideoPagesOnThroughItsAuthorsTimeline() {
        // This adds 25 clips by 1002, mids 4010 to 4034. The day is i % 28, so i = 30 gives
        // "2017-04-2 10:00:00".
        for (int i = 10; i < 35; i++) {
            ServerState.Status clip = new ServerState.Status();
            clip.mid = "40" + i;
            clip.uid = "1002";
            clip.text = "Clip " + i;
            clip.created_at = "2017-04-" + i % 28 + " 10:00:00";
            clip.media = "/media/clip.mp4";
            clip.cover = "/media/cover1.jpg";
            clip.width = 90;
            clip.height = 160;
            clip.duration = 1000;
            Backend.state().statuses.add(clip);
        }
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UserActivity.launchById(from, "1002");
        UserActivity profile = Screens.opened(from, UserActivity.class);
        // The profile's video list must reach at least 21 rows before the first clip is opened.
        RecyclerView videos = Screens.rows(profile.findViewById(R.id.video_recycler_view), 21);
        Backend.waitFor(() -> Screens.rows(videos, 21).getAdapter().getItemCount() >= 21);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoListActivity screen = Screens.opened(profile, VideoListActivity.class);
        page(screen);

        // ben's first 21 clips came with the page; near their end the next ones come from his timeline
        VerticalViewPager pager = screen.findViewById(R.id.video_vertical_recycler);
        // The page opens with ben's first 21 clips. Moving to page 18 and letting the pager scroll
        // must bring five more, for 26.
        assertEquals(21, pager.getAdapter().getCount());
        pager.setCurrentItem(18);
        frames(pager);
        Backend.waitFor(() -> pager.getAdapter().getCount() == 26);
        VideoFullScreenItemAdapter adapter = (VideoFullScreenItemAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every page, the added ones included, must belong to 1002.
            assertEquals("1002", adapter.getItemFeed(i).status.user.id);
        }
    }

    @Test
    public void aVideoOpenedByItsLinkSurvivesARotation() {
        List<Throwable> crashes = new ArrayList<>();
        // RxJava errors go into the list instead of to the default handler, and the finally block
        // puts back the default.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
            VideoListActivity.launch(from, "3004");
            ActivityController<VideoListActivity> screen =
                    Robolectric.buildActivity(VideoListActivity.class, shadowOf(from).getNextStartedActivity()).setup();
            // a rotation builds the screen again from its saved state, then the feed arrives
            screen.recreate();
            VerticalViewPager pager = screen.get().findViewById(R.id.video_vertical_recycler);
            Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
            // Comparing with an empty list makes a failure print the collected errors.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void aDanmakuRowMovesAtThePixelsASecondItIsGiven() {
        DanmuTextView row = new DanmuTextView(RuntimeEnvironment.getApplication());
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // The row is laid out 1000 by 60 pixels, so it has a fixed width for the text to cross.
        row.layout(0, 0, 1000, 60);
        ArrayList<CharSequence> texts = new ArrayList<>();
        texts.add("So wet");
        row.addTexts(texts);
        // The speed is 300 pixels a second. Over 60 frames at 60 Hz, which is one second, the text
        // must move left by exactly 300.
        row.setSpeed(300);
        row.start();
        // the row draws once a display refresh (60 Hz here); each draw places the text at its x
        List<Float> xs = new ArrayList<>();
        // The canvas records the dx of every translate. With one translate per draw, xs.get(n) is
        // the x at frame n.
        Canvas canvas = new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                xs.add(dx);
            }
        };
        for (int frame = 0; frame <= 60; frame++) {
            row.draw(canvas);
        }
        // 61 draws give frames 0 to 60, and with a delta of 0 the distance must be exactly 300.
        assertEquals(300, xs.get(0) - xs.get(60), 0);
    }

    /** Half a second of frames, for the pager's own scrolling. */
    private static void frames(View view) {
        // 30 steps of 16 ms come to 480 ms. computeScroll after each step lets the pager's
        // scroller advance with the looper clock.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }
}
