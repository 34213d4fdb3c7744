/*
 * Shows a feed's videos in a two-page pager: page 0 is a video list fragment and page 1 is a user
 * fragment for the author of the feed at the launch index. List launches copy their feeds into the
 * static mFeeds and pass index, cursor, source page and topic as extras, starting for a result. Id
 * launches pass a feed id and a back-home flag. All intent extras become the list fragment's
 * arguments. One VideoPlayer, created in onCreate, is paused when page 1 is selected, resumed in
 * onResume while page 0 shows, and released in finish.
 */
package com.sina.weibocamera.ui.activity.home;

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
import com.sina.weibocamera.common.util.EventBusHelper;
import com.sina.weibocamera.common.util.PreferenceUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.GuestFragment;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.ControlViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListActivity extends BaseActivity {

    public static final String KEY_FROM_PAGE = "key_form_page";
    public static final String KEY_INDEX = "key_index";
    public static final String KEY_CURSOR = "key_cursor";
    public static final String KEY_FEED_ID = "key_feed_id";
    public static final String KEY_BACK_HOME = "back_home";
    public static final String KEY_TOPIC_ID = "key_topic_id";

    /**
     * Source page codes stored under KEY_FROM_PAGE; onCreate locks swiping only for
     * KEY_FROM_USERPAGE, and only KEY_FROM_RECOMMEND reacts to the novice-guide event.
     */
    public static final int KEY_FROM_USERPAGE = 0;
    public static final int KEY_FROM_RECOMMEND = 1;
    public static final int KEY_FROM_TOPIC = 2;
    public static final int KEY_FROM_OTHER = 3;


    public static final int VIDEO_LIST_REQUEST = 10007;

    @BindView(R.id.video_list_viewpager)
    ControlViewPager mViewPager;

    private VideoListFragment mVideoListFragment;
    private GuestFragment mUserFragment;
    private VideoPlayer mVideoPlayer;

    /**
     * Set by the comment-input event while visible; the next onPause and onResume then leave the
     * player alone, and onResume clears it, so it covers one pause/resume cycle.
     */
    private boolean isJumpVideoComment;
    private boolean mNeedBackHome;

    private int mFromPage;

    /**
     * Holds the feeds of the latest list launch; each such launch replaces it, initData reads the
     * user at the launch index from it, and onDestroy clears it.
     */
    public static List<Feed> mFeeds = new ArrayList<>();

    /**
     * Wraps one feed in a one-element list and launches with cursor -1, index 0, topic -1 and
     * source KEY_FROM_OTHER.
     */
    public static void launch(Activity activity, Feed currentFeed) {
        List<Feed> list = new ArrayList<>();
        list.add(currentFeed);
        launch(activity, list, -1L, KEY_FROM_OTHER, 0, -1);
    }

    public static void launch(Activity activity, List<Feed> feeds, long cursor, int fromPage, int index, int topic_id) {
        // The cursor is sent as text, so -1L travels as "-1".
        launch(activity, feeds, String.valueOf(cursor), fromPage, index, topic_id);
    }

    public static void launch(Activity activity, List<Feed> feeds, String cursor, int fromPage, int index, int topic_id) {
        // The list is filled before the intent starts, so initData in the new activity can read
        // it.
        mFeeds.clear();
        mFeeds.addAll(feeds);
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_CURSOR, cursor);
        intent.putExtra(KEY_FROM_PAGE, fromPage);
        intent.putExtra(KEY_TOPIC_ID, topic_id);
        activity.startActivityForResult(intent, VIDEO_LIST_REQUEST);
    }

    public static void launch(Context context, String feedId) {
        launch(context, feedId, false);
    }

    /**
     * Leaves mFeeds untouched and uses startActivity, so no result comes back; with needBackHome
     * true, finish opens MainActivity.
     */
    public static void launch(Context context, String feedId, boolean needBackHome) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra(KEY_FEED_ID, feedId);
        intent.putExtra(KEY_BACK_HOME, needBackHome);
        context.startActivity(intent);
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        needLogin(true);
        ButterKnife.bind(this);
        EventBusHelper.register(this);
        setTitleBarAlpha(0.0F);
        setFullscreenSwipeBackEnable(false);
        mVideoPlayer = new VideoPlayer(this);
        // initView must run before initData, which sets arguments on the fragments created there;
        // setSwipeEnable follows initData because it reads mFromPage.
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
                // Hides the back icon as soon as a drag moves the page.
                if (positionOffset > 0) {
                    setTitleBack(0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setTitleBack(R.drawable.titlebar_back);
                    mUserFragment.onPageEnd();
                    mVideoListFragment.onPageStart();
                    // Returning to the list restores fullscreen and moves page start/end tracking
                    // back to the list fragment.
                    mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else {
                    mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("type", "slide");
                    // Counts a swipe to the user page as a statistics event with type "slide".
                    StatisticsManager.onEvent("30000004", "875", params);
                    setTitleBack(0);
                    mVideoListFragment.onPageEnd();
                    mUserFragment.onPageStart();
                    if (!mVideoPlayer.isPaused()) {
                        mVideoPlayer.pause();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Restores the back icon when a drag settles back on page 0 without changing
                // pages, since onPageSelected does not fire then.
                if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager.getCurrentItem() == 0) {
                    setTitleBack(R.drawable.titlebar_back);
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mNeedBackHome = intent.getBooleanExtra(KEY_BACK_HOME, false);
            // Without a source extra the launch counts as KEY_FROM_OTHER, so swiping stays
            // enabled.
            mFromPage = intent.getIntExtra(KEY_FROM_PAGE, KEY_FROM_OTHER);
            mVideoListFragment.setArguments(getIntent().getExtras());
            // The user fragment gets arguments only on list launches; e.g. index 2 with three
            // feeds passes the third feed's user, while a negative or too-large index or a null
            // status leaves them unset.
            if (TextUtils.isEmpty(intent.getStringExtra(KEY_FEED_ID))) {
                int index = intent.getIntExtra(KEY_INDEX, 0);
                if (mFeeds != null && mFeeds.size() > index && index >= 0) {
                    if (mFeeds.get(index).status != null) {
                        Bundle args = new Bundle();
                        args.putSerializable("key_user", mFeeds.get(index).status.user);
                        mUserFragment.setArguments(args);
                    }
                }
            }

        }
    }

    public VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    /**
     * A locked pager keeps the user on page 0.
     */
    public void setSwipeEnable(boolean enable) {
        if (enable) {
            mViewPager.setLocked(false);
        } else {
            mViewPager.setLocked(true);
        }
    }

    public void setUser(User user) {
        // The user is ignored unless the user fragment is resumed.
        if (mUserFragment.isResumed()) {
            mUserFragment.setUser(user);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isJumpVideoComment) {
            mVideoPlayer.setNeedJumpPause(false);
            if (mVideoPlayer != null) {
                // The player resumes only while the list page shows; page 1 keeps it paused.
                if (mViewPager.getCurrentItem() == 0) {
                    mVideoPlayer.resume();
                }
            }
        }
        isJumpVideoComment = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isJumpVideoComment) {
            if (mVideoPlayer != null) {
                mVideoPlayer.setNeedJumpPause(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("event_show_novice_2".equals(event)) {
            if (mFromPage == KEY_FROM_RECOMMEND) {
                // The preference is written before the guide opens.
                PreferenceUtils.put("key_is_first_install_2", true);
                NoviceBootActivity.jumpActivity(this, 4);
            }
        } else if ("event_show_video_comment_input".equals(event)) {
            // Only a visible activity arms the flag.
            if (isVisible()) {
                isJumpVideoComment = true;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        mFeeds.clear();
    }

    @Override
    public void finish() {
        // The player is released and nulled before the activity finishes, so the null checks in
        // onPause skip it.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        // Id launches marked back-home open the main screen; otherwise the list fragment is asked
        // to update its data.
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
        // Back from the user page slides back to the list instead of closing.
        if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0, true);
        } else {
            finish();
        }
    }

    /**
     * Returns the two fragments created in initView instead of making new ones, so the activity
     * keeps references to the instances it shows.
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
            return position == 0 ? mVideoListFragment : mUserFragment;
        }
    }
}
