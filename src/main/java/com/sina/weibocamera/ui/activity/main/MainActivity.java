/*
 * Hosts the main screen as a two-page pager: MainFragment (the feed) at index 0 and GuestFragment
 * (a user page) at index 1. Swiping is locked while the current home list item has no user, while
 * the drawer is open, or while the profile page shows. The activity also switches system UI
 * visibility per page, pairs page start and end tracking calls, and sets a jump-pause flag on two
 * shared VideoPlayer instances around pause, resume and VideoPauseEvent. On creation it requests
 * storage and phone-state permissions, schedules the push tag update and the notification
 * permission prompt, and logs a launch event. Back from the user page returns to the feed, and
 * otherwise two presses within 2 seconds exit.
 */
package com.sina.weibocamera.ui.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.garlavik.ezpermission.EzPermission;
import cn.garlavik.ezpermission.Permission;
import cn.garlavik.ezpermission.PermissionCallback;
import cn.garlavik.ezpermission.PermissionHelper;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.manager.MagicFilterManager;
import com.sina.weibocamera.camerakit.media.CameraKitCleaner;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.task.BackgroundTask;
import com.sina.weibocamera.manager.NotifyPermissionHelper;
import com.sina.weibocamera.manager.ScreenStateManager;
import com.sina.weibocamera.manager.push.PushCallbackImpl;
import com.sina.weibocamera.manager.push.PushHelper;
import com.sina.weibocamera.manager.push.PushHelper2;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.model.event.MainFragmentPageChangedEvent;
import com.sina.weibocamera.model.event.TabClickEvent;
import com.sina.weibocamera.model.event.VideoPauseEvent;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.activity.user.GuestFragment;
import com.sina.weibocamera.ui.view.video.PlayPermission;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.ControlViewPager;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Pager positions. They match the order in MainActivityAdapter.getItem.
     */
    private static final int INDEX_FEED = 0;
    private static final int INDEX_USER = 1;
    @BindView(R.id.main_pager)
    ControlViewPager mPager;

    private MainFragment mMainFragment;
    private GuestFragment mUserFragment;
    private boolean mFinish = false;
    /**
     * Exactly two players are created in onCreate, so only indexes 0 and 1 are valid for
     * getVideoPlayer.
     */
    private ArrayList<VideoPlayer> mVideoPlayers = new ArrayList<>();
    private SafeHandler mHandler = new SafeHandler();
    /**
     * Stays true until a HomeListItemChangedEvent carries a user. Its value is what the pager lock
     * returns to after the drawer closes or the profile page is left.
     */
    private boolean mNoGuestUser = true;
    /**
     * When true, onPause skips setting jump-pause, so playback continues while comment input is
     * open. onResume and a needPlay VideoPauseEvent clear it.
     */
    private boolean mNoNeedPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Called after ButterKnife.bind because it uses mPager.
        setStatusBarTransParent();

        mVideoPlayers.add(new VideoPlayer(this));
        mVideoPlayers.add(new VideoPlayer(this));

        initPager();
        EventBusUtils.registerSafely(this);

        checkPermission();
        updatePushTag();
        checkNotifyPermission();

        //统计启动应用程序
        Map<String, String> map = new ArrayMap<>();
        // The launch event records whether a user session is logged in.
        if (UserSession.isLoggedIn()) {
            map.put("login", "yes");
        } else {
            map.put("login", "no");
        }
        DataCollectionManager.onEventWithParams("30000002", "2247", map);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * 初始化预加载控件
     */
    private void initPager() {
        //初始化MainFragment
        mMainFragment = new MainFragment();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Any launch extras are handed to MainFragment as its arguments.
                mMainFragment.setArguments(bundle);
            }
        }

        //初始化GuestFragment
        mUserFragment = new GuestFragment();
        mUserFragment.setPaddingTop(true);

        mPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        mPager.setAdapter(new MainActivityAdapter(getSupportFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The two pages pass different values to setSystemUiVisibility, and the tracking
                // calls end one page before starting the other.
                if (position == INDEX_FEED) {
                    mPager.setSystemUiVisibility(View.INVISIBLE);
                    //统计我的页面PV
                    mUserFragment.onPageEnd();
                    mMainFragment.onPageStart();
                } else {
                    mPager.setSystemUiVisibility(View.VISIBLE);
                    //滑动行为统计
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("type", "slide");
                    // The slide event is logged under one of two page ids, depending on whether
                    // MainFragment is on its recommend tab.
                    if (mMainFragment.isRecommendTab()) {
                        DataCollectionManager.onEventWithParams("30000002", "875", map);
                    } else {
                        DataCollectionManager.onEventWithParams("30000003", "875", map);
                    }
                    //统计我的页面PV
                    mUserFragment.refresh();
                    mMainFragment.onPageEnd();
                    mUserFragment.onPageStart();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts locked, because mNoGuestUser is initially true.
        mPager.setLocked(mNoGuestUser);

        mMainFragment.setOnDrawerListener(new MainFragment.DrawerListener() {
            @Override
            public void onDrawerOpened2() {
                mPager.setLocked(true);
            }

            @Override
            public void onDrawerClosed2() {
                // Closing the drawer restores the user-based lock rather than always unlocking.
                mPager.setLocked(mNoGuestUser);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Both extras have defaults: no recommend page and tab 0. The work is posted to the decor
        // view, so it runs on the main thread after the current message.
        boolean showRecommend = intent.getBooleanExtra("key_show_recommend_page", false);
        final int tabIndex = intent.getIntExtra("key_tab_index", 0);
        getWindow().getDecorView().post(() -> {
            if (showRecommend) {
                mPager.setCurrentItem(INDEX_FEED);
                mMainFragment.showRecommendTab();
                mPager.setSystemUiVisibility(View.INVISIBLE);
            } else {
                EventBusUtils.postEvent(new TabClickEvent(tabIndex));
                mMainFragment.switchTab(tabIndex);
            }
        });
    }

    @Subscribe
    public void onMainFragmentPageChanged(MainFragmentPageChangedEvent event) {
        // The profile page always locks the pager. Leaving it restores the lock state based on
        // whether a user is present.
        if (event.isProfilePage) {
            mPager.setLocked(true);
            mPager.setSystemUiVisibility(View.VISIBLE);
        } else {
            mPager.setLocked(mNoGuestUser);
            mPager.setSystemUiVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onHomeListItemChanged(HomeListItemChangedEvent event) {
        // A missing feed, status or user is treated as having no user: the pager locks and
        // remembers that state.
        if (event.feed == null || event.feed.status == null || event.feed.status.user == null) {
            mNoGuestUser = true;
            mPager.setLocked(true);
        } else {
            mNoGuestUser = false;
            mPager.setLocked(false);
            mUserFragment.setUser(event.feed.status.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String actionStr) {
        if ("event_show_novice".equals(actionStr)) {
            PreferenceUtil2.putBoolean("key_is_first_install", true);
            // In full-screen watch mode, the second guide is also marked as shown, so
            // event_show_novice_2 will not open it later.
            if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
                PreferenceUtil2.putBoolean("key_is_first_install_2", true);
            }
            NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_INSTALL_GUIDE);
        } else if ("event_show_story_novice".equals(actionStr)) {
            PreferenceUtil2.putBoolean("key_is_show_story", true);
            NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_SHOW_STORY);
        } else if ("event_show_novice_2".equals(actionStr)) {
            // The second guide opens only when the activity is visible, on the home tab of the
            // feed page, and not yet shown.
            if (isVisible() && mMainFragment.isHomeTab() && mPager.getCurrentItem() == INDEX_FEED) {
                if (!PreferenceUtil2.getBoolean("key_is_first_install_2", false)) {
                    PreferenceUtil2.putBoolean("key_is_first_install_2", true);
                    NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_INSTALL_GUIDE_2);
                }
            }
        } else if ("event_show_video_input_layout".equals(actionStr)) {
            //弹起评论输入框时视频不暂停
            mNoNeedPause = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoPauseEvent event) {
        // Events carrying another uuid are ignored.
        if (!getUUID().equals(event.uuid)) {
            return;
        }
        if (event.needPlay) {
            mNoNeedPause = false;
            mVideoPlayers.get(0).setNeedJumpPause(false);
            mVideoPlayers.get(1).setNeedJumpPause(false);
            if (mMainFragment.isHomeTab() && mPager.getCurrentItem() == INDEX_FEED) {
                mMainFragment.setUserVisibleHint(true);
            }
        } else {
            // Jump-pause is set only on the home tab, but the fragment is hidden in every case.
            if (mMainFragment.isHomeTab()) {
                mVideoPlayers.get(0).setNeedJumpPause(true);
                mVideoPlayers.get(1).setNeedJumpPause(true);
            }
            mMainFragment.setUserVisibleHint(false);
        }
    }

    /**
     * 设置透明状态栏
     */
    private void setStatusBarTransParent() {
        //更改状态栏颜色
        ScreenUtil.getStatusBarHeight(this);
        // On Lollipop and later, the layout extends behind a transparent status bar. Below KitKat,
        // the window goes full screen. KitKat itself gets neither branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mPager.setSystemUiVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // System UI takes the feed value only on an unlocked feed page. For example, a feed page
        // locked for lack of a user gets View.VISIBLE.
        if (mPager.getCurrentItem() == INDEX_FEED && !mPager.isLocked()) {
            mPager.setSystemUiVisibility(View.INVISIBLE);
        } else {
            mPager.setSystemUiVisibility(View.VISIBLE);
        }

        //开始PV统计
        if (mPager.getCurrentItem() == INDEX_FEED) {
            mMainFragment.onPageStart();
        } else {
            mUserFragment.onPageStart();
        }

        // Every resume clears the comment flag and jump-pause on both players.
        mNoNeedPause = false;
        mVideoPlayers.get(0).setNeedJumpPause(false);
        mVideoPlayers.get(1).setNeedJumpPause(false);

        if (mMainFragment.isHomeTab() && mPager.getCurrentItem() == INDEX_FEED) {
            mMainFragment.setUserVisibleHint(true);
        }
    }

    /**
     * 检测权限
     */
    private void checkPermission() {
        // Once both permissions are granted, hidden filter tag ids load on a background task,
        // filters and templates refresh, and push is initialised. A denial leads to either a
        // rationale or a settings dialog.
        EzPermission.permissions(new Permission(Permission.STORAGE), new Permission("android.permission.READ_PHONE_STATE"))
                .request(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        new BackgroundTask() {
                            @Override
                            protected void doInBackground() {
                                FilterManager2.getInstance().loadHiddenTagIds(CameraApplication.appContext);
                            }
                        }.execute();
                        FilterManager.getInstance().refreshFilters(null);
                        MagicFilterManager.getInstance().refreshTemplates(null);
                        PushHelper.initPush(CameraApplication.appContext, new PushCallbackImpl());
                    }

                    @Override
                    public void onDenied(Permission permission) {
                        PermissionHelper.showRationale(this, permission);
                    }

                    @Override
                    public void onDenied(Permission permission, boolean neverAskAgain) {
                        PermissionHelper.showSettingsDialog(this, permission, neverAskAgain);
                    }
                });
    }

    /**
     * 延迟更新推送标签
     */
    private void updatePushTag() {
        // Runs 3000 ms later and is skipped if the activity was destroyed in the meantime.
        mHandler.postDelayed(() -> {
            if (!isDestroy()) {
                PushHelper2.getInstance().updateAllTags();
            }
        }, 3000);
    }

    /**
     * 请求通知权限
     */
    private void checkNotifyPermission() {
        mHandler.postDelayed(() -> NotifyPermissionHelper.requestNotifyPermission(MainActivity.this),
                2 * 1000);
    }

    @Override
    protected void onPause() {
        // Ends page tracking for the visible page. Jump-pause is set only on the home tab while no
        // comment input is showing. All of this runs before super.onPause.
        if (mPager.getCurrentItem() == INDEX_FEED) {
            mMainFragment.onPageEnd();
        } else {
            mUserFragment.onPageEnd();
        }
        if (mMainFragment.isHomeTab() && !mNoNeedPause) {
            mVideoPlayers.get(0).setNeedJumpPause(true);
            mVideoPlayers.get(1).setNeedJumpPause(true);
        }
        mMainFragment.setUserVisibleHint(false);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregisterSafely(this);
        CameraKitCleaner.getInstance().clean();
    }

    public boolean isShowComment() {
        return mNoNeedPause;
    }

    public void setShowComment(boolean show) {
        mNoNeedPause = show;
    }

    public VideoPlayer getVideoPlayer(int index) {
        return mVideoPlayers.get(index);
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == INDEX_USER) {
            mPager.setCurrentItem(INDEX_FEED, true);
            return;
        }

        // A first press that MainFragment does not consume shows a toast and opens a 2000 ms
        // window. A second press inside that window releases the screen state manager, resets
        // PlayPermission.mode to MODE_ALWAYS and finishes.
        if (mFinish) {
            ToastUtils.cancelToast();
            ScreenStateManager.getInstance(this).release();
            PlayPermission.mode = PlayPermission.MODE_ALWAYS;
            finish();
        } else {
            if (!mMainFragment.onBackPressed()) {
                ToastUtils.showToast(R.string.click_again_to_exit);
                mFinish = true;
                SafeHandler handler = new SafeHandler();
                handler.postDelayed(() -> mFinish = false, 2000);
            }
        }
    }

    /**
     * super is not called, so nothing, including fragment state, is written into outState.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * Returns the two fragment instances created in initPager: position 0 is the feed and any
     * other position is the user page.
     */
    private class MainActivityAdapter extends FragmentPagerAdapter {
        MainActivityAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? mMainFragment : mUserFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
