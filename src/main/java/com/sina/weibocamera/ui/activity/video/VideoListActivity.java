/*
 * Hosts a two-page pager: page 0 is a VideoListFragment that plays videos, page 1 is a
 * GuestFragment showing a user profile. Callers start it with either a list of feeds or a single
 * feed id. A feed list goes through the static mFeeds list rather than the intent, and the other
 * extras ride in the intent and are passed whole to the list fragment. The activity owns one
 * VideoPlayer that the fragments reach through getVideoPlayer. It pauses the player when the
 * profile page is selected and auto-plays it on resume, or on a VideoPauseEvent, only while page 0
 * is showing. Event bus messages tune this behaviour, and finish releases the player before
 * closing.
 */
package com.sina.weibocamera.ui.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.VideoPauseEvent;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.GuestFragment;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VideoControlViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListActivity extends BaseActivity {

    public static final String KEY_FEED_ID = "key_feed_id";
    public static final String KEY_FROM_PAGE = "key_form_page";

    //满屏视频列表跳转页头
    public static final String KEY_INDEX = "key_index";
    public static final String KEY_CURSOR = "key_cursor";
    public static final String KEY_TOPIC_ID = "key_topic_id";
    public static final String KEY_BACK_HOME = "back_home";//退出是否需要进入home

    //来源
    public static final int KEY_FROM_USERPAGE = 0;
    public static final int KEY_FROM_RECOMMEND = 1;
    public static final int KEY_FROM_TOPIC = 2;
    public static final int KEY_FROM_OTHER = 3;

    /**
     * Request code for the feed-list launch, so the calling activity can match the result when
     * this one finishes.
     */
    public static final int VIDEO_LIST_REQUEST = 10007;

    /**
     * Shared by every instance: launch fills it, initData reads the feed at KEY_INDEX from it, and
     * onDestroy empties it.
     */
    public static List<Feed> mFeeds = new ArrayList<>();
    /**
     * Wraps one feed as a one-item list with cursor "-1", source KEY_FROM_OTHER, index 0 and topic
     * id -1.
     */
    public static void launch(Activity activity, Feed feed) {
        List<Feed> list = new ArrayList<>();
        list.add(feed);
        launch(activity, list, "-1", KEY_FROM_OTHER, 0, -1);
    }
    /**
     * The list is replaced before the intent is built, so the new activity's initData sees exactly
     * these feeds. The activity is started for a result with VIDEO_LIST_REQUEST.
     */
    public static void launch(Activity activity, List<Feed> feeds, String cursor, int fromPage, int index, int topicId) {
        mFeeds.clear();
        mFeeds.addAll(feeds);
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_CURSOR, cursor);
        intent.putExtra(KEY_FROM_PAGE, fromPage);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        activity.startActivityForResult(intent, VIDEO_LIST_REQUEST);
    }

    public static void launch(Context context, String feedId) {
        launch(context, feedId, false);
    }

    /**
     * A feed-id launch leaves mFeeds untouched and uses a plain startActivity, so no result comes
     * back. backHome true makes finish open MainActivity.
     */
    public static void launch(Context context, String feedId, boolean backHome) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra(KEY_FEED_ID, feedId);
        intent.putExtra(KEY_BACK_HOME, backHome);
        context.startActivity(intent);
    }

    private boolean mNeedBackHome;
    private int mFromPage;
    /**
     * Set when the video input layout is shown while this activity is visible. It makes the next
     * onPause and onResume skip their player handling, and onResume clears it again.
     */
    private boolean mIsShowInPut;

    @BindView(R.id.video_list_viewpager)
    VideoControlViewPager mViewPager;

    private GuestFragment mUserFragment;
    private VideoListFragment mVideoListFragment;

    /**
     * Created in onCreate and released and nulled in finish; the null checks below cover calls
     * that arrive after finish.
     */
    private VideoPlayer mVideoPlayer;
    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isTitleBarOverlay() {
        return true;
    }

    /**
     * The order matters. Binding comes before initView, which uses mViewPager. initView creates
     * the fragments that initData gives arguments to. setSwipeEnable needs mFromPage, which
     * initData reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ButterKnife.bind(this);
        EventBusUtils.registerSafely(this);
        setTitleBarAlpha(0);
        setFullscreenSwipeBackEnable(false);
        mVideoPlayer = new VideoPlayer(this);
        initView();
        initData();
        setSwipeEnable(mFromPage != KEY_FROM_USERPAGE);
    }

    private void initView() {
        mVideoListFragment = new VideoListFragment();
        mUserFragment = new GuestFragment();
        mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setAdapter(new VideoListAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any partial scroll hides the back button; onPageScrollStateChanged shows it
                // again once the pager settles on page 0.
                if (positionOffset > 0) {
                    //设置回退不可见
                    setTitleBack(0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Back on the video page: the profile page ends and the list page starts, and the
                // status bar is hidden again.
                if (position == 0) {
                    //设置回退可见
                    setTitleBack(R.drawable.titlebar_back);
                    mUserFragment.onPageEnd();
                    mVideoListFragment.onPageStart();
                    //hide status bar
                    mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else {
                    //show status bar
                    mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    //track slide to user profile
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("type", "slide");
                    // Records the swipe to the profile under the same page id that getPageId
                    // returns.
                    DataCollectionManager.onEventWithParams("30000004", "875", map);
                    //设置回退不可见
                    setTitleBack(0);
                    // The profile is refreshed before onPageStart. The player is toggled only when
                    // it is playing, since togglePause on a paused player would resume it behind
                    // the profile page.
                    mUserFragment.refresh();
                    mVideoListFragment.onPageEnd();
                    mUserFragment.onPageStart();
                    if (!mVideoPlayer.isPaused()) {
                        mVideoPlayer.togglePause();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The idle state is reached when a drag or settle has finished.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Covers a drag that is released without changing page, where onPageSelected
                    // never fires to restore the back button.
                    if (mViewPager.getCurrentItem() == 0) {
                        setTitleBack(R.drawable.titlebar_back);
                    }
                }
            }
        });
    }

    /**
     * The user page gets arguments only for a feed-list launch with an index in range whose feed
     * has a status. For example, index 2 with two feeds fails the size check, so the GuestFragment
     * keeps no user.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNeedBackHome = intent.getBooleanExtra(KEY_BACK_HOME, false);
            mFromPage = intent.getIntExtra(KEY_FROM_PAGE, KEY_FROM_OTHER);
            mVideoListFragment.setArguments(getIntent().getExtras());
            if (TextUtils.isEmpty(intent.getStringExtra(KEY_FEED_ID))) {
                int index = intent.getIntExtra(KEY_INDEX, 0);
                if (mFeeds != null && mFeeds.size() > index && index >= 0 && mFeeds.get(index).status != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_user", mFeeds.get(index).status.user);
                    mUserFragment.setArguments(bundle);
                }
            }
        }
    }

    public VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    /**
     * Locking the pager is simply the inverse of enable.
     */
    public void setSwipeEnable(boolean enable) {
        if (enable) {
            mViewPager.setLocked(false);
        } else {
            mViewPager.setLocked(true);
        }
    }

    /**
     * A user set while the profile fragment is not resumed is dropped.
     */
    public void setUser(User user) {
        if (mUserFragment.isResumed()) {
            mUserFragment.setUser(user);
        }
    }

    /**
     * A resume that follows the input layout skips autoplay once. Otherwise the jump-pause flag is
     * cleared, and playback restarts only if page 0 is current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsShowInPut) {
            mVideoPlayer.setNeedJumpPause(false);
            if (mVideoPlayer != null && mViewPager.getCurrentItem() == 0) {
                mVideoPlayer.autoPlay();
            }
        }
        mIsShowInPut = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the input layout is being shown, the flag is left alone, so the video is not
        // treated as paused by leaving the page.
        if (!mIsShowInPut && mVideoPlayer != null) {
            mVideoPlayer.setNeedJumpPause(true);
        }
    }

    @Override
    public String getPageId() {
        return "30000004";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        // The second novice guide opens only for launches from the recommend page. The preference
        // is written before the guide activity starts.
        if ("event_show_novice_2".equals(action)) {
            if (mFromPage == KEY_FROM_RECOMMEND) {
                PreferenceUtil2.putBoolean("key_is_first_install_2", true);
                NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_INSTALL_GUIDE_2);
            }
        } else if ("event_show_video_input_layout".equals(action)) {
            if (VideoListActivity.this.isVisible()) {
                mIsShowInPut = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPauseEvent event) {
        // Only events carrying this activity's UUID are handled. needPlay follows the same path as
        // onResume, and its absence follows the same path as onPause.
        if (getUUID().equals(event.uuid)) {
            if (event.needPlay) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.setNeedJumpPause(false);
                    if (mViewPager.getCurrentItem() == 0) {
                        mVideoPlayer.autoPlay();
                    }
                }
            } else {
                if (mVideoPlayer != null) {
                    mVideoPlayer.setNeedJumpPause(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregisterSafely(this);
        // Empties the shared static list so the feeds are not held once this activity is gone.
        mFeeds.clear();
    }

    /**
     * The player is released before closing. Either MainActivity is opened, for a backHome launch,
     * or the list fragment's updateData runs instead. The exit animation is set after
     * super.finish.
     */
    @Override
    public void finish() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mNeedBackHome) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            mVideoListFragment.updateData();
        }
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }

    @Override
    public void onBackPressed() {
        // Back on the profile page scrolls, animated, to the video page instead of closing the
        // activity.
        if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0, true);
        } else {
            finish();
        }
    }

    /**
     * Two fixed pages, backed by the fragment instances created in initView.
     */
    private class VideoListAdapter extends FragmentPagerAdapter {

        VideoListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return (position == 0) ? mVideoListFragment : mUserFragment;
        }
    }
}
