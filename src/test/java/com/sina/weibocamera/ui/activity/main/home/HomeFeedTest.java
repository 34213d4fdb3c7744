package com.sina.weibocamera.ui.activity.main.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.dialog.LoginDialog;
import com.sina.weibocamera.common.view.tab.TabLayout;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.activity.video.VideoFullScreenItemAdapter;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class HomeFeedTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
        // the settings file stays open for the process: an earlier test may have left the grid
        AppSettings.setVideoWatchMode(1);
        // 20 more clips by ben, older than the data's own: the first page is full
        for (int i = 10; i < 30; i++) {
            post("40" + i, "1002", "Clip " + i, String.format("2017-04-%02d", i - 9));
        }
    }

    /** The watch mode back to the app's default, for the tests that follow in this process. */
    @After
    public void tearDown() {
        AppSettings.setVideoWatchMode(1);
    }

    private static void post(String mid, String uid, String text, String day) {
        ServerState.Status status = new ServerState.Status();
        status.mid = mid;
        status.uid = uid;
        status.text = text;
        status.created_at = day + " 10:00:00";
        status.media = "/media/clip.mp4";
        status.cover = "/media/cover1.jpg";
        status.width = 90;
        status.height = 160;
        status.duration = 1000;
        Backend.state().statuses.add(status);
    }

    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // the home tab's fragments are added on the next pass of the main looper
        Backend.waitFor(() -> main.findViewById(R.id.refresh_layout) != null);
        return main;
    }

    private static View feed(MainActivity main, Class<? extends Fragment> type) {
        return fragment(main, type).getView();
    }

    /** The home tab's feed fragment of this class. */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) {
                return fragments.get(i);
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> titles(VideoFullScreenItemAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItemFeed(i).status.title);
        }
        return titles;
    }

    @Test
    public void fullScreenRecommendedLoadsRefreshesAndLoadsMoreThenFollowingLists() {
        MainActivity main = open();
        View feed = feed(main, RecommendVideoFragment.class);
        VerticalViewPager pager = feed.findViewById(R.id.video_home_vertical_recycler);
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 19);
        VideoFullScreenItemAdapter recommended = (VideoFullScreenItemAdapter) pager.getAdapter();
        assertEquals("Harbour lights #Sunset#", titles(recommended).get(0));

        // cleo's picture stays out; the last page asks for the next one: the rest of ben's clips
        pager.setCurrentItem(18);
        Backend.waitFor(() -> recommended.getCount() == 23);

        // a new clip, then a pull on the first page puts the new first page on top
        post("4100", "1003", "Fresh snow", "2017-06-01");
        pager.setCurrentItem(0);
        frames(pager);
        // the spinner hands a pull on to its listener at the end of an animation that runs only
        // in frames the window draws itself: the pull is checked, then its listener called
        SwipeRefreshLayout refresh = feed.findViewById(R.id.refresh_layout);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        ((RecommendVideoFragment) fragment(main, RecommendVideoFragment.class)).onRefresh();
        Backend.waitFor(() -> titles(recommended).indexOf("Fresh snow") >= 0);
        assertTrue(titles(recommended).indexOf("Fresh snow") < 20);

        // Following: ann's own and ben's clips, not cleo's
        ((TabLayout) main.findViewById(R.id.video_home_pager_tab)).getTabAt(HomeFragment.INDEX_ATTENTION).select();
        VerticalViewPager following = feed(main, AttentionVideoFragment.class).findViewById(R.id.video_home_vertical_recycler);
        Backend.waitFor(() -> following.getAdapter() != null && following.getAdapter().getCount() == 20);
        VideoFullScreenItemAdapter followed = (VideoFullScreenItemAdapter) following.getAdapter();
        for (int i = 0; i < followed.getCount(); i++) {
            assertFalse("1003".equals(followed.getItemFeed(i).status.user.id));
        }
    }

    @Test
    public void gridModeShowsTwoColumnsAndLoadsMoreAtTheEnd() {
        AppSettings.setVideoWatchMode(0);
        MainActivity main = open();
        View feed = feed(main, RecommendVideoFragment.class);
        assertEquals(View.GONE, feed.findViewById(R.id.video_home_vertical_recycler).getVisibility());
        RecyclerView grid = feed.findViewById(R.id.recommend_recycler);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 20);
        // 19 clips and the load-more row; scrolling to its end asks for the next page
        grid.smoothScrollToPosition(19);
        frames(grid);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 24);
    }

    @Test
    public void theWatchModeChosenInSettingsRebuildsTheFeedWithItsVideos() {
        MainActivity main = open();
        View feed = feed(main, RecommendVideoFragment.class);
        VerticalViewPager pager = feed.findViewById(R.id.video_home_vertical_recycler);
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 19);

        SettingVideoModeActivity settings = Robolectric.buildActivity(SettingVideoModeActivity.class).setup().get();
        settings.findViewById(R.id.list_mode).performClick();
        assertEquals(View.GONE, pager.getVisibility());
        RecyclerView grid = Screens.rows(feed.findViewById(R.id.recommend_recycler), 19);
        assertEquals(20, grid.getAdapter().getItemCount());

        settings.findViewById(R.id.fullscreen_mode).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(19, pager.getAdapter().getCount());
    }

    @Test
    public void loggedOutTheFollowingTabAsksForLoginThenLists() {
        UserSession.logout();
        MainActivity main = open();
        View mask = main.findViewById(R.id.pager_tab_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        login.findViewById(R.id.login).performClick();
        Backend.waitFor(() -> mask.getVisibility() == View.GONE);
        assertTrue(UserSession.isLoggedIn());
        VerticalViewPager following = feed(main, AttentionVideoFragment.class).findViewById(R.id.video_home_vertical_recycler);
        Backend.waitFor(() -> following.getAdapter() != null && following.getAdapter().getCount() == 20);
    }

    /** A finger pulling the view down from its top. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 810, 0));
        frames(view);
    }

    /** One second of frames: the host lays windows out but draws none, and spinners move as they draw. */
    private static void frames(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
        }
    }
}
