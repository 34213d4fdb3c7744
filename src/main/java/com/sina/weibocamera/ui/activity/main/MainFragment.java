/*
 * Runs the app's main screen, made of a FragmentTabHost with one tab per MainTab value, a
 * sticker-bubble ad overlay fetched from the server, and a start-side drawer listing stories.
 * initView binds views, reads the starting tab from arguments, builds the tabs, requests the
 * bubble, registers for EventBus events and wires the drawer, in that order. Tab changes go
 * through onTabChanged into onTabSelected, which records mCurrentTab and sets the story entry,
 * drawer lock and indicators. Story data is held in mMyStory, mFollowStories and mHotStories,
 * whose order fixes the adapter positions used by the click and read-event handlers. Notice counts
 * arrive as events and drive a badge on the tab at index 3.
 */
package com.sina.weibocamera.ui.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.florent37.viewanimator.ViewAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.config.FilePaths;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.FragmentTabHost;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.NoticeManager;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.NoticeNumber;
import com.sina.weibocamera.model.entity.StickerBubble;
import com.sina.weibocamera.model.entity.story.Story;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.model.event.MainFragmentPageChangedEvent;
import com.sina.weibocamera.model.event.StoryFollowEvent;
import com.sina.weibocamera.model.event.StoryReadEvent;
import com.sina.weibocamera.model.event.TabClickEvent;
import com.sina.weibocamera.model.response.StoryResponse;
import com.sina.weibocamera.ui.activity.main.home.HomeFragment;
import com.sina.weibocamera.ui.activity.story.StoryListActivity;
import com.sina.weibocamera.ui.widget.SlideDrawerLayout;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements View.OnClickListener, TabHost.OnTabChangeListener {
    /**
     * These constants are used directly as TabHost indexes. The camera tab sits in the middle at
     * 2, and discover is 1.
     */
    public static final int INDEX_HOME = 0;
    public static final int INDEX_CAMERA = 2;
    public static final int INDEX_DISCOVER = 1;
    public static final int INDEX_MESSAGE = 3;
    public static final int INDEX_ME = 4;

    /**
     * This preference key holds the sid of the last bubble whose image finished loading, so that
     * bubble is not shown again on later fetches.
     */
    private static final String KEY_BUBBLE_ID = "key_bubble_id";

    @BindView(R.id.main_tab_host)
    FragmentTabHost mTabHost;


    @BindView(R.id.ad_container)
    RelativeLayout mAdContainer;
    @BindView(R.id.ad_pic)
    ImageView mAdPic;
    @BindView(R.id.ad_close)
    ImageView mAdClose;

    /**
     * The badge is created lazily by updateMsgNum once the message tab's mask view can be found,
     * and it is reused afterwards. It stays null until then.
     */
    private Badge mBadge;

    /**
     * Holds the bubble picked by the last fetch. The ad click, the camera tab click and the
     * image-load callback read its sid.
     */
    private StickerBubble mBubble;

    @BindView(R.id.story_btn)
    ImageView mStoryBtn;
    @BindView(R.id.story_btn_bg)
    ImageView mStoryBtnBg;
    @BindView(R.id.story_list)
    RecyclerViewEx mStoryListLayout;
    @BindView(R.id.drawer_layout)
    SlideDrawerLayout mDrawerLayout;
    @BindView(R.id.story_list_layout)
    LinearLayout mStoryLayout;
    @BindView(R.id.story_refresh_layout)
    SwipeRefreshLayout mStoryRefreshLayout;

    /**
     * This item always occupies adapter position 0. It is replaced only when the server sends a
     * self entry, so otherwise the previous value is kept.
     */
    private StoryItemModel mMyStory = new StoryItemModel();
    private ArrayList<StoryItemModel> mHotStories = new ArrayList<>();
    /**
     * Together with mMyStory, these lists define the adapter order. Position 0 is mMyStory,
     * positions 1..F are follow items, F+1 is a blank separator, and F+2 onward are hot items,
     * where F is mFollowStories.size().
     */
    private ArrayList<StoryItemModel> mFollowStories = new ArrayList<>();

    private StorySlideAdapter mStoryAdapter;

    /**
     * Set from arguments before initTabs and afterwards only by onTabSelected. switchTab compares
     * against it to ignore re-selecting the same tab.
     */
    private int mCurrentTab = INDEX_HOME;

    /**
     * Indexed by tab index, because initTabs inserts each holder at tab.index. onTabSelected
     * relies on this to show only the indicator at mCurrentTab.
     */
    private ArrayList<TabItemHolder> mTabItemHolders = new ArrayList<>(5);

    /**
     * Optional listener that receives the drawer's open/close notices. It is set through
     * setOnDrawerListener and may be null, so each use is null-checked.
     */
    private DrawerListener mDrawerListener;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void initView(View view) {
        // Binding must come first, since every later step touches the bound views.
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the argument is missing, the value falls back to the home tab. It must be set
            // before initTabs, which selects it.
            mCurrentTab = bundle.getInt("key_tab_index", INDEX_HOME);
        }

        initTabs();

        getBubbleAdFromNet();
        // Registration is undone in both onDestroyView and onDestroy. The safely variants tolerate
        // the repeated call.
        EventBusUtils.registerSafely(this);

        // This also creates mStoryAdapter. The StoryReadEvent and StoryFollowEvent handlers depend
        // on that adapter.
        setStoryList();

        NoticeManager.getInstance().startPolling();
    }

    /**
     * Builds one tab per MainTab, applies the starting tab, then replaces every tab's click
     * handling so that camera and login-gated tabs never switch directly.
     */
    private void initTabs() {
        mTabHost.setup(getContext(), getChildFragmentManager(), R.id.main_container);
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.getTabWidget().setStripEnabled(false);
        MainTab[] mainTabs = MainTab.values();
        // The add below inserts at tab.index, which requires the list to hold exactly tab.index
        // items at that moment. The list therefore starts empty, and MainTab values must come in
        // index order from 0 up.
        mTabItemHolders.clear();
        for (MainTab tab : mainTabs) {
            TabItemHolder holder = new TabItemHolder();
            holder.icon.setImageResource(tab.iconResId);
            // The tab tag is the index as a string. onTabChanged ignores the tag and reads the
            // index from the host instead.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(tab.index))
                    .setIndicator(holder.view);
            mTabHost.addTab(tabSpec, tab.fragmentClass, null);
            mTabItemHolders.add(tab.index, holder);
        }

        // The change listener is attached only after this call, so the initial selection never
        // reaches onTabChanged. That is why onTabSelected is called directly to apply the starting
        // state.
        mTabHost.setCurrentTab(mCurrentTab);
        onTabSelected(mCurrentTab);
        mTabHost.setOnTabChangedListener(this);
        int tabCount = mTabHost.getTabWidget().getTabCount();
        for (int index = 0; index < tabCount; index++) {
            final int tabIndex = index;
            // The camera tab never becomes the current tab. Another tab goes through switchTab and
            // its login check, and a click on the already-current tab is broadcast as a
            // TabClickEvent instead.
            mTabHost.getTabWidget().getChildAt(index).setOnClickListener(view -> {
                if (tabIndex == INDEX_CAMERA) {
                    onCameraTabClick();
                } else if (tabIndex != mTabHost.getCurrentTab()) {
                    switchTab(tabIndex);
                } else {
                    EventBusUtils.postEvent(new TabClickEvent(tabIndex));
                }
            });
        }

    }


    /**
     * Only home and discover switch immediately. Message and me switch only from the task
     * callback, so the tab stays put unless that callback runs, and camera or unknown positions do
     * nothing. mCurrentTab is updated later through onTabChanged, not here.
     */
    public void switchTab(int position) {
        if (position == mCurrentTab) {
            return;
        }

        switch (position) {
            case INDEX_HOME:
            case INDEX_DISCOVER:
                //首页或者发现 - 不需要去登录
                mTabHost.setCurrentTab(position);
                break;

            case INDEX_MESSAGE:
            case INDEX_ME:
                //消息或者我 - 需要去登录
                TaskScheduler.getInstance().reset()
                        .enqueue(new LoginRequiredAction(mActivity)).setCallback(() -> mTabHost.setCurrentTab(position)).dispatch();
                break;
        }
    }

    /**
     * Applies the per-tab state. Home gets a transparent tab bar and shows the story entry only
     * when the user is logged in, while other tabs get the primary colour with the drawer locked
     * closed. Each branch posts a page-changed event whose flag is false for home and true
     * otherwise.
     */
    private void onTabSelected(int position) {
        mCurrentTab = position;
        switch (position) {
            case INDEX_HOME:
                mTabHost.setBackgroundResource(R.color.transparent);
                if (UserSession.isLoggedIn()) {
                    mStoryBtn.setVisibility(View.VISIBLE);
                    mStoryBtnBg.setVisibility(View.VISIBLE);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    //未登录状态隐藏故事入口
                    mStoryBtn.setVisibility(View.GONE);
                    mStoryBtnBg.setVisibility(View.GONE);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                EventBusUtils.postEvent(new MainFragmentPageChangedEvent(false));
                break;
            case INDEX_MESSAGE:
                // Entering the message tab while the badge shows a number or a dot (-1 also counts
                // as non-zero) also posts a TabClickEvent. There is no break here, so the code
                // then falls through into the shared non-home styling below.
                if (mBadge != null && mBadge.getBadgeNumber() != 0) {
                    EventBusUtils.postEvent(new TabClickEvent(INDEX_MESSAGE));
                }
            case INDEX_DISCOVER:
            case INDEX_ME:
                mTabHost.setBackgroundResource(R.color.primary);
                //其他页面都隐藏故事入口
                mStoryBtn.setVisibility(View.GONE);
                mStoryBtnBg.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                EventBusUtils.postEvent(new MainFragmentPageChangedEvent(true));
                break;
        }
        // Holders are indexed by tab index, so exactly the indicator whose index equals
        // mCurrentTab is shown.
        int size = mTabItemHolders.size();
        for (int i = 0; i < size; i++) {
            mTabItemHolders.get(i).indicator.setVisibility(i == mCurrentTab ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregisterSafely(this);
    }

    /**
     * Fetches the bubble list, picks one bubble, and shows it unless its sid was already recorded.
     * The response is delivered on the main thread through ioToMain, so the view changes are made
     * there.
     */
    private void getBubbleAdFromNet() {
        ApiProvider.getService().getStickerBubbles().compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<List<StickerBubble>>(this) {
                    @Override
                    protected void onSuccess(List<StickerBubble> stickerBubbles) {
                        if (stickerBubbles != null && stickerBubbles.size() > 0) {
                            for (int i = 0; i < stickerBubbles.size(); i++) {
                                StickerBubble bubble = stickerBubbles.get(i);
                                //取未过期且上线时间最晚的bubble
                                if (Long.parseLong(bubble.endTime) < System.currentTimeMillis()) {
                                    continue;
                                }
                                if (mBubble == null || Long.parseLong(bubble.startTime) > Long.parseLong(mBubble.startTime)) {
                                    mBubble = bubble;
                                }
                            }
                        }
                        if (mBubble == null || mBubble.sid == null) {
                            return;
                        }
                        String bubbleId = PreferenceUtil2.getString(KEY_BUBBLE_ID);
                        // A sid match means this bubble's image already loaded once before, so the
                        // overlay stays hidden.
                        if (!bubbleId.isEmpty() && bubbleId.equals(mBubble.sid)) {
                            mAdContainer.setVisibility(View.GONE);
                            return;
                        }
                        // Only the first resource's url is displayed.
                        if (mBubble.resource != null && !mBubble.resource.isEmpty()) {
                            String imgUrl = mBubble.resource.get(0).url;
                            setBubbleAd(imgUrl);
                        }
                    }
                });

    }

    /**
     * The overlay becomes visible, and the sid is saved, only once the image has loaded. A failed
     * load therefore leaves nothing recorded, and the same bubble can be tried on a later fetch.
     */
    private void setBubbleAd(String imgUrl) {
        mAdPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(imgUrl, mAdPic, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mAdContainer.setVisibility(View.VISIBLE);
                PreferenceUtil2.putString(KEY_BUBBLE_ID, mBubble.sid);
            }
        });
        DataCollectionManager.onEvent("30000002", "2118");
        // Click handling for the ad views is attached only here, so these views get no listeners
        // from this class until a bubble image is requested.
        mAdPic.setOnClickListener(this);
        mAdClose.setOnClickListener(this);
        mAdContainer.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeNumChanged(NoticeNumber notice) {
        // A push-only notice maps to -1, which updateMsgNum shows as a badge without a number.
        if (notice.onlyPush()) {
            updateMsgNum(-1);
        } else {
            updateMsgNum(notice.total());
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the container or the close icon only hides the overlay. Tapping the picture
        // opens the camera.
        switch (v.getId()) {
            case R.id.ad_container:
            case R.id.ad_close:
                mAdContainer.setVisibility(View.GONE);
                break;
            case R.id.ad_pic:
                FilePaths.loaded = false;
                FilePaths.initialized = false;
                // The visibility check must come before any hide. While the bubble overlay is
                // showing, its sid goes to the camera as a take-photo uri. Otherwise the camera
                // opens plainly without the select bar.
                if (mAdContainer.getVisibility() == View.VISIBLE && mBubble != null && !TextUtils.isEmpty(mBubble.sid)) {
                    mAdContainer.setVisibility(View.GONE);
                    ARouter.getInstance().build("/camera/camera")
                            .withParcelable("key_uri", SchemeUtils.buildTakePhotoUri(null, mBubble.sid))
                            .navigation(getContext());
                } else {
                    ARouter.getInstance().build("/camera/camera")
                            .withBoolean("key_no_select_bar", true)
                            .navigation(getContext());
                }
                mAdContainer.setVisibility(View.GONE);
                DataCollectionManager.onEvent("30000002", "2119");
                break;
        }
    }

    /**
     * True only when the home tab is current and its fragment reports its own recommend sub-tab.
     */
    public boolean isRecommendTab() {
        Fragment fragment = getCurrentFragment();
        return isHomeTab()
                && fragment instanceof HomeFragment
                && ((HomeFragment) fragment).isRecommendTab();
    }

    public void showRecommendTab() {
        // This path bypasses switchTab, since home needs no login. The tab change still reaches
        // onTabSelected through the listener.
        mTabHost.setCurrentTab(0);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment)fragment).switchRecommendTab();
        }
    }

    public boolean isHomeTab() {
        return mCurrentTab == INDEX_HOME;
    }

    /**
     * Reloads the three story lists and rebuilds the adapter list. It is called each time the
     * drawer opens.
     */
    private void getStoryData() {
        mStoryRefreshLayout.setRefreshing(true);
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mStoryRefreshLayout.setRefreshing(false);
        }
        // doOnTerminate clears the spinner on both completion and error, so a failed request never
        // leaves it spinning.
        ApiProvider.getService().getStories().compose(SchedulerTransformers.ioToMain())
                .doOnTerminate(() -> mStoryRefreshLayout.setRefreshing(false))
                .subscribe(new HttpResultSubscriber<StoryResponse>(this) {
                    @Override
                    protected void onSuccess(StoryResponse storyResponse) {
                        // A null response leaves all three lists and the adapter unchanged.
                        if (storyResponse != null) {
                            mHotStories.clear();
                            mFollowStories.clear();
                            if (storyResponse.hot != null) {
                                mHotStories.addAll(storyResponse.hot);
                            }
                            if (storyResponse.follow != null) {
                                mFollowStories.addAll(storyResponse.follow);
                            }
                            if (storyResponse.self != null) {
                                mMyStory = storyResponse.self;
                            }
                            // Position 0 always needs a story object, so an empty one is created
                            // when there is none. Otherwise the user's own story owner and every
                            // followed owner are marked as followed.
                            if (mMyStory.story == null) {
                                mMyStory.story = new Story();
                            } else {
                                if(mMyStory.story.owner != null) {
                                    mMyStory.story.owner.following = true;
                                }
                            }
                            for (int index = 0; index < mFollowStories.size(); index++) {
                                mFollowStories.get(index).story.owner.following = true;
                            }
                            // 列表顺序: 自己的故事, 关注的故事, 分隔项, 热门故事
                            ArrayList<StoryItemModel> storyItemModelList = new ArrayList<>();
                            storyItemModelList.add(mMyStory);
                            storyItemModelList.addAll(mFollowStories);
                            // This empty model is the separator row at position F+1. The click
                            // handler's index arithmetic depends on it being present.
                            storyItemModelList.add(new StoryItemModel());
                            storyItemModelList.addAll(mHotStories);
                            mStoryAdapter.setList(storyItemModelList);
                            // The adapter is set again after each load, and its list is replaced
                            // as a whole.
                            mStoryListLayout.setAdapter(mStoryAdapter);
                            mStoryRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Animates the story button, applies login-based visibility, creates the adapter, and wires
     * the drawer. It is called once from initView.
     */
    private void setStoryList() {
        shineStoryBtn();
        updateStoryView();
        mStoryRefreshLayout.setProgressViewEndTarget(true, DensityUtil.dpToPx(28.0F));
        // Pull-to-refresh is disabled, so this layout serves only as the loading spinner driven by
        // getStoryData.
        mStoryRefreshLayout.setEnabled(false);
        mStoryListLayout.setLayoutManager(new LinearLayoutManager(mContext));
        mStoryAdapter = new StorySlideAdapter(mStoryListLayout);
        mStoryBtn.setOnClickListener(view -> {
            // The open cause is set before opening, so onDrawerOpened logs it as click.
            mDrawerLayout.setmEventType(SlideDrawerLayout.TYPE_OPEN_CLICK);
            mDrawerLayout.openDrawer(mStoryLayout);
        });

        // A transparent scrim color leaves the content behind the drawer undimmed.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any non-zero offset is reported as opened and zero as closed. The outside
                // listener can therefore hear opened many times during a single drag.
                if (mDrawerListener != null) {
                    if (slideOffset != 0) {
                        mDrawerListener.onDrawerOpened2();
                    } else {
                        mDrawerListener.onDrawerClosed2();
                    }
                }
                // Sliding is set to true on every slide step and reset to false when the drawer
                // settles open or closed.
                mDrawerLayout.setSliding(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The button is hidden while the drawer is open, and the story data is fetched
                // fresh on each open.
                mStoryBtn.setVisibility(View.GONE);
                mStoryBtnBg.setVisibility(View.GONE);
                getStoryData();
                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerOpened2();
                }
                mDrawerLayout.setSliding(false);
                ArrayMap<String, String> params = new ArrayMap<>();
                // The cause was recorded earlier, either by the button click or by
                // onDrawerStateChanged when a drag began.
                switch (mDrawerLayout.getEventType()) {
                    case SlideDrawerLayout.TYPE_OPEN_CLICK:
                        params.put("story_bar_show", "click");
                        break;
                    case SlideDrawerLayout.TYPE_OPEN_SLIDE:
                        params.put("story_bar_show", "slide");
                        break;
                }
                DataCollectionManager.onEventWithParams(getPageId(), "2120", params);
                PreferenceUtil2.putBoolean("key_is_show_story", true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // When a drag starts, its cause depends on the current state: dragging an open
                // drawer counts as a close slide, and anything else counts as an open slide.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                        mDrawerLayout.setmEventType(SlideDrawerLayout.TYPE_CLOSE_SLIDE);
                    }else{
                        mDrawerLayout.setmEventType(SlideDrawerLayout.TYPE_OPEN_SLIDE);
                    }

                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The list is reset to the top so the next open starts there, and the entry button
                // returns.
                mStoryListLayout.scrollToPosition(0);
                mStoryBtn.setVisibility(View.VISIBLE);
                mStoryBtnBg.setVisibility(View.VISIBLE);
                if (mDrawerListener != null) {
                    mDrawerListener.onDrawerClosed2();
                }
                mDrawerLayout.setSliding(false);
                ArrayMap<String, String> params = new ArrayMap<>();
                // Any cause not listed, such as the close after a pos-0 item click that sets no
                // type, is logged as other.
                switch (mDrawerLayout.getEventType()) {
                    case SlideDrawerLayout.TYPE_CLOSE_CLICKX:
                        params.put("story_bar_hide", "clickx");
                        break;
                    case SlideDrawerLayout.TYPE_CLOSE_CLICKSCREEN:
                        params.put("story_bar_hide", "clickscreen");
                        break;
                    case SlideDrawerLayout.TYPE_CLOSE_SLIDE:
                        params.put("story_bar_hide", "slide");
                        break;
                    case SlideDrawerLayout.TYPE_CLOSE_BACKPRESSED:
                        params.put("story_bar_hide", "back");
                        break;
                    default:
                        params.put("story_bar_hide", "other");
                        break;
                }
                DataCollectionManager.onEventWithParams(getPageId(), "2121", params);
            }
        });
        // Clicks are ignored while refreshing. For example, with F=2 follow and 3 hot items, pos 1
        // maps to follow index 0, pos 3 is the separator and returns, pos 4 maps to hot index 0,
        // pos 6 maps to hot index 2, and pos 7 finds no item and returns.
        mStoryListLayout.setOnItemClickListener((viewHolder, pos, data) -> {
            if (!mStoryRefreshLayout.isRefreshing() && pos >= 0) {
                ArrayList<StoryItemModel> stories = new ArrayList<>();
                StoryItemModel clickStory = null;
                ArrayMap<String, String> params = new ArrayMap<>();
                if (pos == 0) {
                    clickStory = mMyStory;
                    stories.add(mMyStory);
                    params.put("story_user_type", "me");
                    // If the user's own story has no read state, the camera opens instead of the
                    // story viewer, and the drawer is closed.
                    if (mMyStory.readState.state == null) {
                        ARouter.getInstance().build("/camera/camera")
                                .navigation(getContext());
                        DataCollectionManager.onEventWithParams(getPageId(), "2122", params);
                        mDrawerLayout.closeDrawer(Gravity.START);
                        return;
                    }
                } else if (pos < mFollowStories.size() + 1 && mFollowStories.size() > pos - 1) {
                    clickStory = mFollowStories.get(pos - 1);
                    params.put("story_user_type", "follow");
                } else if (pos > mFollowStories.size() + 1 && mHotStories.size() > pos - mFollowStories.size() - 2) {
                    clickStory = mHotStories.get(pos - mFollowStories.size() - 2);
                    params.put("story_user_type", "hot");
                } else {
                    return;
                }
                // The list passed on holds mMyStory only when pos is 0, followed by all follow and
                // then all hot items. The clicked item is sent separately.
                stories.addAll(mFollowStories);
                stories.addAll(mHotStories);
                Intent intent = new Intent(getActivity(), StoryListActivity.class);
                intent.putExtra("tag_stories_list", stories);
                intent.putExtra("tag_story_at_index", clickStory);
                startActivity(intent);
                DataCollectionManager.onEventWithParams(getPageId(), "2122", params);
            }
        });
    }

    private void shineStoryBtn() {
        // The interpolator path runs from (0,0) in a straight line to 0.2, curves to 0.8, then
        // runs straight to (1,1).
        Path path = new Path();
        path.lineTo(0.2f, 0.2f);
        path.cubicTo(0.4f, 0.5f, 0.6f, 0.5f, 0.8f, 0.8f);
        path.lineTo(1, 1);
        // Plays one 4.5 s pulse after a 2 s delay, with the alpha dipping to 0.3 twice and the
        // scale swinging between 0.9 and 1.05. The animation is started once per setStoryList
        // call.
        ViewAnimator.animate(new View[]{mStoryBtn}).alpha(1.0f, 1, 0.3f, 1, 0.3f, 1, 1.0f)
                .scaleX(1.0f, 1.05f, 0.9f, 1.05f, 0.9f, 1.05f, 1.0f)
                .scaleY(1.0f, 1.05f, 0.9f, 1.05f, 0.9f, 1.05f, 1.0f)
                .interpolator(PathInterpolatorCompat.create(path))
                .duration(4500L).startDelay(2000L).start();
    }

    /**
     * When logged out, the entry is always hidden and the drawer locked. When logged in, the entry
     * is shown only on home, and on other tabs the current state is left as onTabSelected set it.
     */
    private void updateStoryView() {
        if (!UserSession.isLoggedIn()) {
            mStoryBtn.setVisibility(View.GONE);
            mStoryBtnBg.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (mCurrentTab == INDEX_HOME) {
            mStoryBtn.setVisibility(View.VISIBLE);
            mStoryBtnBg.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private String getPageId() {
        String pageId = "";
        // The camera tab yields an empty page id. On home, the id depends on whether the recommend
        // sub-tab is active.
        switch (mCurrentTab) {
            case INDEX_HOME:
                pageId = isRecommendTab() ? "30000002" : "30000003";
                break;
            case INDEX_DISCOVER:
                pageId = "30000134";
                break;
            case INDEX_CAMERA:
                break;
            case INDEX_MESSAGE:
                pageId = "30000012";
                break;
            case INDEX_ME:
                pageId = "10000568";
                break;
        }
        return pageId;
    }

    @OnClick(R.id.back_view)
    public void closeStory() {
        // The close cause is set before closing, so onDrawerClosed logs it as clickx.
        mDrawerLayout.setmEventType(SlideDrawerLayout.TYPE_CLOSE_CLICKX);
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onPageStart() {
        // Forwards to the current tab's fragment only when it is a BaseFragment. onPageEnd below
        // does the same.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onPageStart();
        }
    }

    @Override
    public void onPageEnd() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onPageEnd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent logoutEvent) {
        // Only a successful login refreshes the story entry. Other states are ignored here.
        if (logoutEvent.state == LoginEvent.LoginState.LOGIN_SUCCEED) {
            updateStoryView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoryFollowEvent followEvent) {
        // Every row whose owner id matches is marked as followed, and the adapter is notified once
        // per match.
        if (mStoryAdapter != null && mStoryAdapter.getList() != null) {
            int size = mStoryAdapter.getList().size();
            for (int index = 0; index < size; index++) {
                StoryItemModel storyModel = mStoryAdapter.getItem(index);
                if (storyModel != null && storyModel.story != null && storyModel.story.owner != null) {
                    if (followEvent.uid.equals(storyModel.story.owner.id)) {
                        storyModel.story.owner.following = true;
                        mStoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoryReadEvent readEvent) {
        // Follow stories are searched before hot ones, and only the first match is marked read and
        // scrolled to. Follow index i maps to position i+1 and hot index j to F+j+2, so with F=2,
        // hot index 1 scrolls to 5.
        for (int index = 0; index < mFollowStories.size(); index++) {
            if (mFollowStories.get(index).story.storyId.equals(readEvent.mStoryId)) {
                mFollowStories.get(index).readState.state = "1";
                mStoryAdapter.notifyDataSetChanged();
                mStoryListLayout.scrollToPosition(mFollowStories.indexOf(mFollowStories.get(index)) + 1);
                return;
            }
        }
        for (int index = 0; index < mHotStories.size(); index++) {
            if (mHotStories.get(index).story.storyId.equals(readEvent.mStoryId)) {
                mHotStories.get(index).readState.state = "1";
                mStoryAdapter.notifyDataSetChanged();
                mStoryListLayout.scrollToPosition(mFollowStories.size() + mHotStories.indexOf(mHotStories.get(index)) + 2);
                return;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Fragment fragment = getCurrentFragment();
        // Nothing is forwarded before the view exists. When visible, the child receives
        // hidden=false, and when invisible it receives hidden=true.
        if (fragment != null && mViewIsCreated) {
            fragment.onHiddenChanged(!isVisibleToUser);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregisterSafely(this);
    }

    @Override
    public boolean onBackPressed() {
        // While the drawer is open, back only closes it and consumes the press, tagging the close
        // as back for logging.
        if(mDrawerLayout!=null && mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.setmEventType(SlideDrawerLayout.TYPE_CLOSE_BACKPRESSED);
            mDrawerLayout.closeDrawer(Gravity.START);
            return true;
        }else{
            return super.onBackPressed();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tabId string is ignored, and the numeric index is read from the host.
        onTabSelected(mTabHost.getCurrentTab());
    }

    /**
     * Uses the same camera routing as tapping the ad picture, but without the FilePaths reset or
     * the tracking event.
     */
    private void onCameraTabClick() {
        if (mAdContainer.getVisibility() == View.VISIBLE && mBubble != null && !TextUtils.isEmpty(mBubble.sid)) {
            mAdContainer.setVisibility(View.GONE);
            ARouter.getInstance().build("/camera/camera")
                    .withParcelable("key_uri", SchemeUtils.buildTakePhotoUri(null, mBubble.sid))
                    .navigation(getContext());
        } else {
            ARouter.getInstance().build("/camera/camera")
                    .withBoolean("key_no_select_bar", true)
                    .navigation(getContext());
        }
    }

    private void updateMsgNum(int number) {
        // The badge is attached lazily to tab_mask inside the tab at index 3. Until the child
        // view, the context and the mask view all exist, incoming numbers are dropped and the next
        // call tries again.
        if (mTabHost.getTabWidget().getTabCount() > 3) {
            View view = mTabHost.getTabWidget().getChildAt(3);
            if (view != null && mBadge == null && mContext != null) {
                View target = view.findViewById(R.id.tab_mask);
                if (target != null) {
                    mBadge = new QBadgeView(mContext).bindTarget(target)
                            .setBadgeBackgroundColor(ContextCompat.getColor(mContext, R.color.common_highlight))
                            .setBadgeTextSize(10.0f, true).setBadgeTextColor(Color.WHITE)
                            .setBadgeGravity(Gravity.END | Gravity.TOP);
                }
            }
        }

        if (mBadge != null) {
            // 负数表示仅有推送, 不显示具体数字
            if (number >= 0) {
                mBadge.setGravityOffset(0.0f, 0.0f, true);
                mBadge.setBadgeNumber(number);
            } else {
                mBadge.setGravityOffset(8.0f, 6.0f, true);
                mBadge.setBadgeNumber(-1);
            }
        }
    }

    private Fragment getCurrentFragment() {
        // The null check guards calls made before binding, such as setUserVisibleHint.
        return mTabHost != null ? mTabHost.getCurrentFragment() : null;
    }

    void setOnDrawerListener(DrawerListener listener) {
        mDrawerListener = listener;
    }

    /**
     * Gets the drawer's open and close notices. onDrawerOpened2 is called both on any non-zero
     * slide step and on full open, so it can repeat within one gesture.
     */
    interface DrawerListener {

        void onDrawerOpened2();

        void onDrawerClosed2();
    }

    /**
     * Each instance inflates its own tab view, which initTabs uses as the tab indicator, and binds
     * icon and indicator on that view.
     */
    class TabItemHolder {
        View view;

        @BindView(R.id.tab_icon)
        ImageView icon;

        @BindView(R.id.tab_indicator)
        ImageView indicator;

        TabItemHolder() {
            view = LayoutUtils.inflate4(getContext(), R.layout.vw_tab_item);
            ButterKnife.bind(this, view);
        }
    }
}
