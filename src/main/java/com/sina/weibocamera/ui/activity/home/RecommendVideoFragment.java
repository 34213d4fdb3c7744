/*
 * Shows a feed of recommended videos in one of two layouts picked by
 * DanmuSettings.getVideoWatchMode(): a vertical pager of full-screen items or a two-column grid.
 * At start it binds views, registers on the event bus and builds the layout. It then shows feeds
 * read from CacheManager and at once asks the network for a fresh first page. getDataFromNet pages
 * with a cursor, and the fields mCursor and mIsLoadingData gate both pull-to-refresh and
 * load-more. Each non-empty reply is merged into whichever adapter is active, and the newest tail
 * is written back to the cache. Event-bus handlers keep follow, like, comment, video and delete
 * changes in step with the shown feeds, and a string event switches layouts by handing the data
 * from one adapter to the other.
 */
package com.sina.weibocamera.ui.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.utils.DanmuSettings;
import com.sina.weibocamera.common.utils.DelayedMessageHandler;
import com.sina.weibocamera.common.utils.DensityUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.ListUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.VideoPreloader;
import com.sina.weibocamera.manager.api.ApiClient;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.model.event.JumpToPosEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.view.item.VideoListItem;
import com.sina.weibocamera.ui.view.video.VideoNetMode;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.utils.ClickUtils;
import com.sina.weibocamera.utils.FeedUtils;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mPageId, mErrorView, mActivity and mContext are not declared in this class and come from
 * BaseVideoFragment's hierarchy. Most methods branch on the watch mode, so only one of
 * mFullItemAdapter and mListItemAdapter is expected to be live at a time.
 */
public class RecommendVideoFragment extends BaseVideoFragment {
    /**
     * Cache key that saveCache writes and onRefreshWithCache reads, so the last feeds can appear
     * before the network answers.
     */
    private static final String KEY_RECOMMEND_CACHE = "key_recommend_cache";
    /**
     * Upper bound on feeds kept in the cache; saveCache copies only the last this-many items of
     * the active list.
     */
    private static final int sCacheNum = 6;

    @BindView(R.id.mask_bottom) View mListMaskBottom;
    @BindView(R.id.mask_top) View mListMaskTop;
    @BindView(R.id.recycler) RecyclerViewEx mListRecycler;
    @BindView(R.id.video_full_recycler) VerticalViewPager mFullRecycler;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.video_home_danmu_btn) ImageView mVideoHomeDanmuBtn;
    @BindView(R.id.bottom) View mBottomBar;

    /**
     * Pager position recorded while logged out; after login, moving exactly two pages away from it
     * opens the story guide once.
     */
    private int mShowFistStoryGuideIndex;
    /**
     * Set when a grid item is opened before the story guide has been shown; onResume consumes and
     * clears it.
     */
    private boolean mNeedShowFirstStoryGuide;
    /**
     * -1 marks a first-page request; after a successful page it holds the server's nextCursor, and
     * a failure restores the previous value.
     */
    private long mCursor = -1;
    private GridItemDecoration mDecoration;
    /**
     * Send time of the latest request, passed to FeedUtils.processFeeds together with the reply.
     */
    private long mTimeStamp;
    /**
     * Container written back to the cache by saveCache; its statuses also go to
     * FeedUtils.processFeeds as the earlier feeds.
     */
    private TimelineResponse mSaveTimelineCache;
    /**
     * Snapshot of the feeds shown from cache, compared by isOnlyCache to decide whether fresh
     * feeds are appended or put in front.
     */
    private TimelineResponse mReadTimelineCache;
    /**
     * Blocks overlapping requests: set before each request, cleared in both network callbacks and
     * whenever the device is offline.
     */
    private boolean mIsLoadingData;
    /**
     * True while this tab is not hidden; gates HomeListItemChangedEvent posts, delayed autoplay
     * setup and next-video preloading.
     */
    private boolean mShowCurrentTab = true;
    private VideoFullScreenItemAdapter mFullItemAdapter;
    private BaseRecyclerCommonAdapter<Feed> mListItemAdapter;
    private VideoPlayer mVideoPlayer;
    private Handler mHandler = new Handler();
    /**
     * Kept so initListItemView can remove the old listener before adding a new one when layouts
     * switch more than once.
     */
    private RecyclerView.OnScrollListener mListScrollListener;

    /**
     * The page id set here tags every statistics event this fragment records.
     */
    public RecommendVideoFragment() {
        mPageId = "30000002";
    }

    /**
     * In grid mode this returns null; in pager mode it is the feed of the current page, or
     * whatever the adapter returns for it.
     */
    @Override
    public Feed getCurrentData() {
        Feed currentStory = null;
        if (DanmuSettings.getVideoWatchMode() == 1) {
            int pos = mFullRecycler.getCurrentItem();
            currentStory = mFullItemAdapter.getItemFeed(pos);
        }
        return currentStory;
    }

    /**
     * Null check because this can be called before ButterKnife has bound the views.
     */
    @Override
    public void updateDanmuBtn() {
        if (mVideoHomeDanmuBtn != null) {
            if (DanmuSettings.isDanmuOpen()) {
                mVideoHomeDanmuBtn.setSelected(true);
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        }
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public View createView(final LayoutInflater inflater,
                           final ViewGroup viewGroup,
                           final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recommend_video, viewGroup, false);
    }

    @Override
    public void initView(final View root) {
        // Must run first, since every @BindView field used below is null until bound.
        ButterKnife.bind(this, root);
        // Registered here and unregistered in onDestroy; the handlers read the adapters created
        // just below.
        EventBusHelper.register(this);
        // The cast requires the host activity to be MainActivity; the player fetched here is
        // shared with the full-screen adapter.
        mVideoPlayer = ((MainActivity) mActivity).getVideoPlayer(1);
        // Watch mode 1 is the full-screen pager, otherwise the grid list
        if (DanmuSettings.getVideoWatchMode() == 1) {
            initFullVideoView();
        } else {
            initListItemView();
        }
        // Starts the cache read; its callback calls onRefresh on success and on error alike, so a
        // network load always follows.
        onRefreshWithCache();
    }

    /**
     * Hides the grid views, shows the pager and the danmu button, then wires refresh, paging, the
     * danmu toggle and player callbacks. changeVideoWatchMode calls it again, and each call builds
     * a new adapter, so any earlier pager data is dropped unless it is fed back in.
     */
    private void initFullVideoView() {
        mBottomBar.setVisibility(View.GONE);
        mListRecycler.setVisibility(View.GONE);
        mListMaskTop.setVisibility(View.GONE);
        mListMaskBottom.setVisibility(View.GONE);
        mFullRecycler.setVisibility(View.VISIBLE);
        mVideoHomeDanmuBtn.setVisibility(View.VISIBLE);

        //refresh listener
        mErrorView.getRetryView().setOnClickListener(view -> onRefresh());
        // The refresh spinner stops at twice 48dp from the top.
        mRefreshLayout.setProgressViewEndTarget(true, DensityUtil.dp2px(48.0F) * 2);
        mRefreshLayout.setOnRefreshListener(this);

        mFullItemAdapter = new VideoFullScreenItemAdapter(getChildFragmentManager(), mPageId, mVideoPlayer,
                false);
        mFullRecycler.setAdapter(mFullItemAdapter);
        mFullRecycler.setMinPageOffset(0.2f);

        mFullRecycler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pull-to-refresh is enabled only on the first page; on any other page a downward
                // swipe is left to the pager.
                if (position == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }
                Feed currentStory = mFullItemAdapter.getItemFeed(position);
                if (mShowCurrentTab) {
                    EventBusHelper.post(new HomeListItemChangedEvent(currentStory));
                }
                // Load the next page when close to the end
                if (mFullItemAdapter != null && mFullItemAdapter.getCount() > 0 &&
                    position > 0 && mFullItemAdapter.getCount() - position < 6 && !mIsLoadingData) {
                    loadMore(false);
                }

                // Story guide flow: while logged out the current page is stored; once logged in,
                // 200 ms after each page change, the guide opens if the pager is exactly two pages
                // from that index. For example, stored 3 and now on 5 gives |5 - 3| = 2. The flag
                // is stored first, so the guide opens only once.
                if (!PreferenceUtils.getBoolean("key_is_show_story", false)) {
                    if (!UserManager.isLoggedIn()) {
                        mShowFistStoryGuideIndex = mFullRecycler.getCurrentItem();
                    } else {
                        new DelayedMessageHandler().postDelayed(() -> {
                            if (Math.abs(mFullRecycler.getCurrentItem() - mShowFistStoryGuideIndex) == 2) {
                                PreferenceUtils.putBoolean("key_is_show_story", true);
                                NoviceBootActivity.jumpActivity(mActivity, 2);
                            }
                        }, 200L);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll-state change while on the last page asks for more with a toast, so an
                // offline user hitting the end is told why nothing loads.
                int currentItem = mFullRecycler.getCurrentItem();
                if (mFullItemAdapter != null && mFullItemAdapter.getCount() > 0 &&
                        currentItem == mFullItemAdapter.getCount() - 1 && !mIsLoadingData) {
                    loadMore(true);
                }
            }
        });

        // Same selected state that updateDanmuBtn sets, applied once at setup.
        if (DanmuSettings.isDanmuOpen()) {
            mVideoHomeDanmuBtn.setSelected(true);
        } else {
            mVideoHomeDanmuBtn.setSelected(false);
        }
        // Flips the stored setting, refreshes the button and broadcasts the click; turning danmu
        // off also records a statistics event.
        mVideoHomeDanmuBtn.setOnClickListener(view -> {
            DanmuSettings.setDanmuOpen(!DanmuSettings.isDanmuOpen());
            updateDanmuBtn();
            EventBusHelper.post("event_danmu_click");
            if (!DanmuSettings.isDanmuOpen()) {
                StatisticsManager.recordEvent(mPageId, "874");
            }
        });

        // These callbacks send playback statistics; onStart also reports a play action for the
        // feed on the current page.
        mVideoPlayer.setOnPlayCallBackListenerListener(new VideoPlayer.PlayCallbackListener() {
            @Override
            public void onStart() {
                if (mFullItemAdapter != null && !mFullItemAdapter.isEmpty()) {
                    int currentItem = mFullRecycler.getCurrentItem();
                    Feed currentData = mFullItemAdapter.getItemFeed(currentItem);
                    // The user action is reported only when the feed has a status and a non-empty
                    // source.
                    if (currentData != null && currentData.status != null &&
                            !TextUtils.isEmpty(currentData.source)) {
                        // Integer division truncates: a duration of 15500 gives the param "15,15".
                        int duration = mVideoPlayer.getDuration();
                        ActionBHV bhv = new ActionBHV();
                        bhv.type = "play";
                        bhv.param = duration / 1000 + "," + duration / 1000;
                        ActionItem action = new ActionItem();
                        action.id = currentData.status.mid;
                        action.source = currentData.source;
                        UserActionManager.reportUserAction(bhv, action);
                    }
                }

                // play_net is added only for Wi-Fi or mobile; on any other network the event is
                // recorded with an empty map.
                ArrayMap map = new ArrayMap();
                if (NetworkUtils.isWifi(CameraApplication.sInstance)) {
                    map.put("play_net", "wifi");
                } else if (NetworkUtils.isMobile(CameraApplication.sInstance)) {
                    map.put("play_net", "4g");
                }

                StatisticsManager.recordEventWithParams(mPageId, "893", map);
            }

            @Override
            public void onComplete() {
                StatisticsManager.recordEvent(mPageId, "880");
            }

            @Override
            public void onPause() {
                ArrayMap map = new ArrayMap();
                if (NetworkUtils.isWifi(CameraApplication.sInstance)) {
                    map.put("play_net", "wifi");
                } else if (NetworkUtils.isMobile(CameraApplication.sInstance)) {
                    map.put("play_net", "4g");
                }

                StatisticsManager.recordEventWithParams(mPageId, "891", map);
            }

            @Override
            public void onResume() {
                ArrayMap map = new ArrayMap();
                if (NetworkUtils.isWifi(CameraApplication.sInstance)) {
                    map.put("play_net", "wifi");
                } else if (NetworkUtils.isMobile(CameraApplication.sInstance)) {
                    map.put("play_net", "4g");
                }

                StatisticsManager.recordEventWithParams(mPageId, "892", map);
            }
        });
    }

    /**
     * Builds the two-column grid with auto load-more, item clicks and an idle-scroll prefetch,
     * then shows the grid views and hides the pager.
     */
    private void initListItemView() {
        //refresh listener
        mErrorView.getRetryView().setOnClickListener(view -> onRefresh());
        mRefreshLayout.setProgressViewEndTarget(true, DensityUtil.dp2px(48.0F) * 2);
        mRefreshLayout.setOnRefreshListener(this);

        mListItemAdapter = new BaseRecyclerCommonAdapter<Feed>(mListRecycler) {
            @Override
            public AdapterItem<Feed> createItem(final Object type) {
                return new VideoListItem(mActivity, mPageId);
            }
        };
        // The footer-driven load passes true, so being offline shows a network toast.
        mListItemAdapter.setOnLoadMoreListener(() -> loadMore(true));
        mListItemAdapter.setAutoLoadEnable(true);
        mListItemAdapter.setLoadMoreEnable(true);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        mListRecycler.setLayoutManager(layoutManager);
        mListRecycler.setNestedScrollingEnabled(true);
        mListRecycler.setHasFixedSize(true);
        // Added only once per fragment instance because this method runs again on layout switches,
        // and RecyclerView would apply a second decoration on top of the first.
        if (mDecoration == null) {
            mDecoration = new GridItemDecoration(DensityUtil.dp2px(2.0F));
            mListRecycler.addItemDecoration(mDecoration);
        }
        mListRecycler.setAdapter(mListItemAdapter);

        mListRecycler.setOnItemClickListener((recyclerView, position, id) -> {
            // Positions outside the data range are ignored.
            if (position >= 0 && position < mListItemAdapter.getDataSize()) {
                // Marks the story guide to open when the user comes back, in onResume.
                if (!PreferenceUtils.getBoolean("key_is_show_story", false)) {
                    mNeedShowFirstStoryGuide = true;
                }
                if (!ClickUtils.isFastDoubleClick()) {
                    if (mActivity != null) {
                        // Hands over the whole list, the current cursor and the tapped position so
                        // the opened screen can start at that item and keep paging.
                        VideoListActivity.launch(mActivity, mListItemAdapter.getList(),
                                mCursor, 1, position, -1);
                        mActivity.overridePendingTransition(R.anim.scale_in,0);
                    }
                }
            }
        });

        if (mListScrollListener != null) {
            mListRecycler.removeOnScrollListener(mListScrollListener);
        }
        mListScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Acts only when scrolling stops on a visible tab. For example, with 20 items and
                // the first fully visible at 16, 20 - 16 = 4 < 6, so the next page is loaded
                // quietly.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mShowCurrentTab) {
                    GridLayoutManager lm = (GridLayoutManager) mListRecycler.getLayoutManager();
                    int firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition();
                    EventBusHelper.post(new HomeListItemChangedEvent(null));
                    if (mListItemAdapter.getDataSize() > 0 &&
                            mListItemAdapter.getDataSize() - firstVisibleItemPosition < 6 &&
                            !mIsLoadingData) {
                        loadMore(false);
                    }
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        mListRecycler.addOnScrollListener(mListScrollListener);

        mBottomBar.setVisibility(View.VISIBLE);
        mListRecycler.setVisibility(View.VISIBLE);
        mListMaskTop.setVisibility(View.VISIBLE);
        mListMaskBottom.setVisibility(View.VISIBLE);
        mFullRecycler.setVisibility(View.GONE);
        mVideoHomeDanmuBtn.setVisibility(View.GONE);

        // Null because the grid has no single current feed.
        EventBusHelper.post(new HomeListItemChangedEvent(null));
    }

    /**
     * Shows cached feeds in the active adapter, resets the cursor to -1 so the next page counts as
     * a first page, then refreshes from the network.
     */
    private void onRefreshWithCache() {
        CacheManager.getInstance().read(KEY_RECOMMEND_CACHE, new CacheCallback<TimelineResponse>() {

            @Override
            public void onSuccess(TimelineResponse data) {
                // Both fields point to the same object, so when saveCache later refills its
                // statuses list, the read snapshot sees the new items too.
                mSaveTimelineCache = data;
                mReadTimelineCache = data;
                if (mReadTimelineCache != null && mReadTimelineCache.statuses != null &&
                        mReadTimelineCache.statuses.size() > 0) {
                    if (DanmuSettings.getVideoWatchMode() == 1) {
                        mFullItemAdapter.setList(mReadTimelineCache.statuses);
                    } else {
                        mListItemAdapter.setList(mReadTimelineCache.statuses);
                    }
                    mCursor = -1;
                }
                onRefresh();
            }

            @Override
            public void onError(Exception e) {
                onRefresh();
            }
        });
    }

    /**
     * Uses mCursor from the last successful page. Offline, it only shows the optional toast and
     * releases the grid footer. Online, it requests only when idle and the active adapter already
     * has data: a non-null list in pager mode, a non-empty list in grid mode.
     */
    private void loadMore(boolean isNeedToast) {
        if (!NetworkUtils.isConnected(mContext)) {
            if (isNeedToast) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            }
            mIsLoadingData = false;
            if (DanmuSettings.getVideoWatchMode() == 0) {
                mListItemAdapter.setLoadMoreComplete();
            }
            return;
        }
        if (!mIsLoadingData) {
            if ((DanmuSettings.getVideoWatchMode() == 1 && mFullItemAdapter.getList() != null) ||
                (DanmuSettings.getVideoWatchMode() == 0 && !mListItemAdapter.isEmpty())) {
                mIsLoadingData = true;
                getDataFromNet(mCursor, true);
            }
        }
    }

    /**
     * Online and idle, it requests the first page (cursor -1) with the spinner shown. Offline, it
     * stops the spinner and shows the error view only if the active adapter is empty.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isConnected(CameraApplication.sInstance)) {
            if (!mIsLoadingData) {
                mIsLoadingData = true;
                mRefreshLayout.setRefreshing(true);
                getDataFromNet(-1, false);
            }
        } else {
            mIsLoadingData = false;
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            if (DanmuSettings.getVideoWatchMode() == 0) {
                if (mListItemAdapter.isEmpty()) {
                    mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                    mErrorView.setState(1);
                }
            } else {
                if (mFullItemAdapter.isEmpty()) {
                    mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                    mErrorView.setState(1);
                }
            }
        }
    }

    /**
     * Stores the requested cursor in mCursor before sending, because setDataFullItem and
     * setDataListItem read it to tell a first page (-1) from a later one. The previous value is
     * kept so a failure can restore it.
     */
    private void getDataFromNet(long cursor, boolean isLoadMore) {
        final long lastCursor = mCursor;
        mCursor = cursor;
        // An empty list gets the error view with the default background; a non-empty list
        // refreshing from the top shows the spinner instead.
        if (DanmuSettings.getVideoWatchMode() == 0) {
            if (mListItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(2);
            } else if (mCursor == -1 && !isLoadMore) {
                mRefreshLayout.setRefreshing(true);
            }
        } else {
            if (mFullItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(2);
            } else if (mCursor == -1 && !isLoadMore) {
                mRefreshLayout.setRefreshing(true);
            }
        }
        mTimeStamp = System.currentTimeMillis();
        HttpResultSubscriber subscriber = new HttpResultSubscriber<TimelineResponse>(this) {
            @Override
            public void onSuccess(final TimelineResponse data) {
                mIsLoadingData = false;
                mErrorView.setBackgroundResource(0);
                mErrorView.setState(0);
                mRefreshLayout.setRefreshing(false);
                // Fresh feeds are processed against the cached feeds, or null if there are none,
                // before they reach an adapter.
                if (data != null && ListUtils.isNotEmpty(data.statuses)) {
                    FeedUtils.processFeeds(data.statuses, mSaveTimelineCache != null
                            ? mSaveTimelineCache.statuses : null, mTimeStamp);
                    if (DanmuSettings.getVideoWatchMode() == 0) {
                        mListItemAdapter.setLoadMoreComplete();
                        setDataListItem(data.statuses, isLoadMore);
                    } else {
                        setDataFullItem(data.statuses, isLoadMore);
                    }
                    // Advanced only after the data is applied, since the setData methods must
                    // still see -1 to treat a refresh as a first page; moving this line earlier
                    // would turn a refresh into an append.
                    mCursor = data.nextCursor;
                    // The cache is rewritten after each non-empty page.
                    saveCache();
                } else {
                    // An empty reply shows the error view only when nothing is on screen;
                    // otherwise it clears it.
                    if (DanmuSettings.getVideoWatchMode() == 0) {
                        mListItemAdapter.setLoadMoreComplete();
                        if (mListItemAdapter.isEmpty()) {
                            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                            mErrorView.setState(3);
                        } else {
                            mErrorView.setBackgroundResource(0);
                            mErrorView.setState(0);
                        }
                    } else {
                        if (mFullItemAdapter.isEmpty()) {
                            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                            mErrorView.setState(3);
                        } else {
                            mErrorView.setBackgroundResource(0);
                            mErrorView.setState(0);
                        }
                    }
                }
            }

            @Override
            protected boolean onFailure(final ApiException e) {
                mIsLoadingData = false;
                // Restoring the cursor makes the next loadMore retry the same page instead of
                // skipping it.
                mCursor = lastCursor;
                mRefreshLayout.setRefreshing(false);
                if (DanmuSettings.getVideoWatchMode() == 0) {
                    mListItemAdapter.setLoadMoreComplete();
                    if (mListItemAdapter.isEmpty()) {
                        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                        mErrorView.setState(3);
                    } else {
                        mErrorView.setBackgroundResource(0);
                        mErrorView.setState(0);
                    }
                } else {
                    if (mFullItemAdapter.isEmpty()) {
                        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                        mErrorView.setState(3);
                    } else {
                        mErrorView.setBackgroundResource(0);
                        mErrorView.setState(0);
                    }
                }
                // The base subscriber's own failure handling still runs, and its result is
                // returned.
                return super.onFailure(e);
            }
        };
        // Requests 20 feeds per page; the reset flag is sent as 1 when HomeFragment.mNeedReset is
        // set.
        ApiClient.getApi()
                .getRecommendTimeline(cursor, 20, HomeFragment.mNeedReset ? 1 : 0)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
        // Cleared right after subscribing, before the reply arrives, so the flag goes out with one
        // request only, whatever its outcome.
        HomeFragment.mNeedReset = false;
    }

    /**
     * On a first page (mCursor -1), fresh feeds are appended when the adapter holds exactly the
     * cached feeds, put in front when it holds other feeds, and set as the list when it has none.
     * For example, 6 cached feeds shown plus a 20-feed reply gives 26 items with the cached ones
     * on top. Later pages are appended and counted under a different exposure event.
     */
    private void setDataFullItem(List<Feed> data, boolean isLoadMore) {
        if (ListUtils.isNotEmpty(data)) {
            if (mCursor == -1) {
                if (mFullItemAdapter.getList() != null) {
                    if (isOnlyCache(mFullItemAdapter.getList())) {
                        mFullItemAdapter.addList(data);
                    } else {
                        mFullItemAdapter.addList(0, data);
                    }
                } else {
                    mFullItemAdapter.setList(data);
                }
                if (mCursor == -1) {
                    HashMap map = new HashMap();
                    map.put("expo_num", "" + data.size());
                    StatisticsManager.recordEventWithParams(mPageId, "872", map);
                }
                // Only a refresh, not a load-more, jumps back to the first page and posts its
                // feed.
                if (!isLoadMore) {
                    mFullRecycler.setCurrentItem(0);
                    if (mShowCurrentTab) {
                        if (mFullItemAdapter.getList() != null && mFullItemAdapter.getList().size() > 0) {
                            EventBusHelper.post(new HomeListItemChangedEvent(mFullItemAdapter.getList().get(0)));

                            // After 2000 ms, if the tab and activity are still visible, the
                            // current page fragment is marked visible to the user.
                            mHandler.postDelayed(() -> {
                                if (mShowCurrentTab && mActivity.isVisible()) {
                                    VideoFullScreenItemFragment fragment = mFullItemAdapter.getCurrentFragment();
                                    if (fragment != null) {
                                        fragment.setUserVisibleHint(true);
                                    }
                                }
                            }, 2000);
                        } else {
                            EventBusHelper.post(new HomeListItemChangedEvent(null));
                        }
                    }
                }
            } else {
                mFullItemAdapter.addList(data);

                HashMap map = new HashMap();
                map.put("expo_num", "" + data.size());
                StatisticsManager.recordEventWithParams(mPageId, "873", map);
            }
        } else {
            if (mFullItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(3);
            } else {
                mFullItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors setDataFullItem for the grid. Here the prepend goes straight into the adapter's
     * list, so it needs its own notifyDataSetChanged.
     */
    private void setDataListItem(List<Feed> data, boolean isLoadMore) {
        if (ListUtils.isNotEmpty(data)) {
            if (mCursor == -1) {
                if (mListItemAdapter.getList() != null) {
                    if (isOnlyCache(mListItemAdapter.getList())) {
                        mListItemAdapter.addList(data);
                    } else {
                        mListItemAdapter.getList().addAll(0, data);
                        mListItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    mListItemAdapter.setList(data);
                }
                if (mCursor == -1) {
                    HashMap map = new HashMap();
                    map.put("expo_num", "" + data.size());
                    StatisticsManager.recordEventWithParams(mPageId, "872", map);
                }
                // Only a refresh scrolls to the top and posts a null current feed.
                if (!isLoadMore) {
                    mListRecycler.scrollToPosition(0);
                    if (mShowCurrentTab) {
                        EventBusHelper.post(new HomeListItemChangedEvent(null));
                    }
                }

                // A first page asks for the novice guide while the first-install flag is unset.
                if (!PreferenceUtils.getBoolean("key_is_first_install", false)) {
                    EventBusHelper.post("event_show_novice");
                }
            } else {
                mListItemAdapter.addList(data);
                HashMap map = new HashMap();
                map.put("expo_num", "" + data.size());
                StatisticsManager.recordEventWithParams(mPageId, "873", map);
            }
        } else {
            if (mListItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(3);
            } else {
                mListItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Walks the active list backwards and inserts at index 0, so the cached tail keeps its order.
     * For example, 9 items at indices 0..8 copy 8 down to 3, then index 2 fails i >= 3 and breaks,
     * leaving [3..8]. Lists of six or fewer are copied whole, and an empty list leaves the cache
     * unchanged.
     */
    private void saveCache() {
        if (mSaveTimelineCache == null) {
            mSaveTimelineCache = new TimelineResponse();
        }
        if (mSaveTimelineCache.statuses == null) {
            mSaveTimelineCache.statuses = new ArrayList<>();
        }

        if (DanmuSettings.getVideoWatchMode() == 0) {
            if (mListItemAdapter.getList() != null && mListItemAdapter.getList().size() > 0) {
                mSaveTimelineCache.statuses.clear();
                int size = mListItemAdapter.getList().size();
                for (int i = size - 1; i >= 0; i--) {
                    if (i >= size - sCacheNum) {
                        mSaveTimelineCache.statuses.add(0, mListItemAdapter.getList().get(i));
                    } else {
                        break;
                    }
                }
                CacheManager.getInstance().save(KEY_RECOMMEND_CACHE, mSaveTimelineCache);
            }
        } else {
            if (mFullItemAdapter.getList() != null && mFullItemAdapter.getList().size() > 0) {
                mSaveTimelineCache.statuses.clear();
                int size = mFullItemAdapter.getList().size();
                for (int i = size - 1; i >= 0; i--) {
                    if (i >= size - sCacheNum) {
                        mSaveTimelineCache.statuses.add(0, mFullItemAdapter.getList().get(i));
                    } else {
                        break;
                    }
                }
                CacheManager.getInstance().save(KEY_RECOMMEND_CACHE, mSaveTimelineCache);
            }
        }
    }

    /**
     * True only when a non-empty cached snapshot exists, the given list has the same size, and
     * every position holds a feed with the same non-empty mid. Any null feed or null status on
     * either side returns false at once.
     */
    private boolean isOnlyCache(List<Feed> mainActivityTimelineBean) {
        boolean isOnlyCache = false;
        if (mReadTimelineCache != null && mReadTimelineCache.statuses != null &&
                mReadTimelineCache.statuses.size() != 0) {
            if (mainActivityTimelineBean != null &&
                    mainActivityTimelineBean.size() == mReadTimelineCache.statuses.size()) {
                isOnlyCache = true;
                int size = mReadTimelineCache.statuses.size();
                for (int i = 0; i < size; i++) {
                    Feed local = mReadTimelineCache.statuses.get(i);
                    Feed network = mainActivityTimelineBean.get(i);
                    if (local != null && network != null && local.status != null && network.status != null) {
                        // Once a pair mismatches, the result stays false for the rest of the loop.
                        isOnlyCache = !TextUtils.isEmpty(local.status.mid) &&
                                local.status.mid.equals(network.status.mid) ? isOnlyCache : false;
                    } else {
                        return false;
                    }
                }
            }

        }
        return isOnlyCache;
    }

    /**
     * Showing the tab resumes the player only in pager mode; hiding it pauses the player in either
     * mode.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mShowCurrentTab = true;
            if (mVideoPlayer != null) {
                if (DanmuSettings.getVideoWatchMode() == 1) {
                    mVideoPlayer.resumePlay();
                }
            }
        } else {
            mShowCurrentTab = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.pausePlay();
            }
        }
        if (DanmuSettings.getVideoWatchMode() == 1) {
            updateDanmuBtn();
        }
    }

    @Override
    public void onResume() {
        updateDanmuBtn();
        super.onResume();
        // One-shot: the flag is cleared whether or not the user is logged in, and the guide opens
        // only for a logged-in user, 200 ms later.
        if (mNeedShowFirstStoryGuide && UserManager.isLoggedIn()) {
            new DelayedMessageHandler().postDelayed(() -> {
                PreferenceUtils.putBoolean("key_is_show_story", true);
                NoviceBootActivity.jumpActivity(mActivity, 2);
            }, 200L);
        }
        mNeedShowFirstStoryGuide = false;
    }

    /**
     * Copies the new following state to every feed by the same user id. The adapter is refreshed
     * only when something changed and the event asks for a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FollowEvent event) {
        if (DanmuSettings.getVideoWatchMode() == 1) {
            boolean isChanged = false;
            for (Feed feed : mFullItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.user.id.equals(event.user.id)) {
                        feed.status.user.following = event.user.following;
                        isChanged = true;
                    }
                }
            }
            if (isChanged) {
                if (event.needRefresh) {
                    mFullItemAdapter.notifyDataSetChanged();
                }
            }
        } else {
            boolean isChanged = false;
            for (Feed feed : mListItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.user.id.equals(event.user.id)) {
                        feed.status.user.following = event.user.following;
                        isChanged = true;
                    }
                }
            }
            if (isChanged) {
                if (event.needRefresh) {
                    mListItemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * In pager mode the matching feeds are updated in place with no adapter notify; in grid mode
     * the adapter is notified once if any feed matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        if (DanmuSettings.getVideoWatchMode() == 1) {
            for (Feed feed : mFullItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        feed.status.setLike(event.feed.status.isLike());
                        feed.status.like_count = event.feed.status.like_count;
                    }
                }
            }
        } else {
            boolean isChanged = false;
            for (Feed feed : mListItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        feed.status.setLike(event.feed.status.isLike());
                        feed.status.like_count = event.feed.status.like_count;
                        isChanged = true;
                    }
                }
            }
            if (isChanged) {
                mListItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CommentEvent event) {
        if (DanmuSettings.getVideoWatchMode() == 1) {
            boolean isChanged = false;
            for (Feed feed : mFullItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        // An empty comment count from the event is stored as "0".
                        if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                            feed.status.comment_count = "0";
                        } else {
                            feed.status.comment_count = event.feed.status.comment_count;
                        }
                        isChanged = true;
                    }
                }
            }
            if (isChanged) {
                mFullItemAdapter.notifyDataSetChanged();
            }
        } else {
            boolean isChanged = false;
            for (Feed feed : mListItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                            feed.status.comment_count = "0";
                        } else {
                            feed.status.comment_count = event.feed.status.comment_count;
                        }
                        isChanged = true;
                    }
                }
            }
            if (isChanged) {
                mListItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the first video of each matching feed with the event's first video, notifying the
     * adapter after each replacement.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateInvalidVideo video) {
        if (DanmuSettings.getVideoWatchMode() == 1) {
            if (mFullItemAdapter != null && mFullItemAdapter.getList() != null &&
                    mFullItemAdapter.getList().size() > 0) {
                for (Feed feed : mFullItemAdapter.getList()) {
                    if (feed.status != null && feed.status.mid != null) {
                        if (feed.status.mid.equals(video.mFeed.status.mid)) {
                            if (feed.status.videos != null && feed.status.videos.size() > 0) {
                                feed.status.videos.set(0, video.mFeed.status.videos.get(0));
                                mFullItemAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else {
            if (mListItemAdapter != null && mListItemAdapter.getList() != null &&
                    mListItemAdapter.getList().size() > 0) {
                for (Feed feed : mListItemAdapter.getList()) {
                    if (feed.status != null && feed.status.mid != null) {
                        if (feed.status.mid.equals(video.mFeed.status.mid)) {
                            if (feed.status.videos != null && feed.status.videos.size() > 0) {
                                feed.status.videos.set(0, video.mFeed.status.videos.get(0));
                                mListItemAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks backwards so removing an item does not shift indices still to be visited. After a
     * removal, the pager goes to the previous item if the last one was deleted, or stays on the
     * same index, which now holds the next feed. For example, with 5 items, deleting index 4 gives
     * 3, which is within the new count of 4. Position 0 is never set, because of the > 0 check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (DanmuSettings.getVideoWatchMode() == 1) {
            if (mFullItemAdapter != null && mFullItemAdapter.getList() != null) {
                int dataSize = mFullItemAdapter.getCount();
                if (dataSize > 0) {
                    for (int i = dataSize - 1; i >= 0; --i) {
                        Feed feed = mFullItemAdapter.getList().get(i);
                        if (feed != null && feed.status != null && event.feed != null
                            && event.feed.status != null &&
                            !TextUtils.isEmpty(feed.status.mid) &&
                            feed.status.mid.equals(event.feed.status.mid)) {
                            int nextPos = 0;
                            if (i == dataSize - 1) {
                                nextPos = dataSize - 2;
                            } else {
                                nextPos = i;
                            }
                            mFullItemAdapter.getList().remove(i);
                            mFullItemAdapter.notifyDataSetChanged();
                            if (mFullItemAdapter.isEmpty()) {
                                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                                mErrorView.setState(3);
                            } else if (nextPos <= mFullItemAdapter.getCount() - 1 && nextPos > 0) {
                                mFullRecycler.setCurrentItem(nextPos);
                            }

                        }
                    }
                }
            }
        } else {
            if (mListItemAdapter != null && mListItemAdapter.getList() != null) {
                int dataSize = mListItemAdapter.getDataSize();
                if (dataSize > 0) {
                    for (int i = dataSize - 1; i >= 0; --i) {
                        Feed feed = mListItemAdapter.getList().get(i);
                        if (feed != null && feed.status != null && event.feed != null
                            && event.feed.status != null &&
                            !TextUtils.isEmpty(feed.status.mid) &&
                            feed.status.mid.equals(event.feed.status.mid)) {
                            int nextPos = 0;
                            if (i == dataSize - 1) {
                                nextPos = dataSize - 2;
                            } else {
                                nextPos = i;
                            }
                            mListItemAdapter.getList().remove(i);
                            mListItemAdapter.notifyDataSetChanged();
                            if (mListItemAdapter.isEmpty()) {
                                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                                mErrorView.setState(3);
                            } else if (nextPos <= mListItemAdapter.getDataSize() - 1 && nextPos > 0) {
                                mListRecycler.scrollToPosition(nextPos);
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final String event) {
        // The layout switch reads the watch mode as already changed by whoever posted the event.
        if ("event_change_recommend_layout".equals(event)) {
            changeVideoWatchMode();
        } else if ("event_download_next_video".equals(event)) {
            // Preloads the next feed's first video only on a shown tab in pager mode, on Wi-Fi or
            // in auto network mode, and only if the proxy has not already cached it under the URL
            // plus the mid.
            if (mShowCurrentTab && mActivity.isVisible() && DanmuSettings.getVideoWatchMode() == 1 && mFullItemAdapter != null &&
                    mFullItemAdapter.getCount() > 0 && mFullRecycler != null &&
                    (NetworkUtils.isWifi(CameraApplication.sInstance) || VideoNetMode.currentMode == VideoNetMode.MODE_AUTO)) {
                int currentItem = mFullRecycler.getCurrentItem();
                if (currentItem + 1 < mFullItemAdapter.getCount()) {
                    Feed feed = mFullItemAdapter.getList().get(currentItem + 1);
                    if (feed != null && feed.status != null && feed.status.videos != null
                            && feed.status.videos.size() > 0) {
                        String videoUrl = feed.status.videos.get(0).getVideoUrl();
                        if (!CameraApplication.sInstance.getProxyServer().isCached(videoUrl + "&flagid=" + feed.status.mid)) {
                            if (VideoNetMode.currentMode == VideoNetMode.MODE_AUTO ||
                                    NetworkUtils.isWifi(CameraApplication.sInstance)) {
                                VideoPreloader.sInstance.preload(feed.status.videos.get(0).getVideoUrl(), feed.status.mid);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the data from the old layout to the new one and keeps the position: the first fully
     * visible grid cell becomes the pager page, or the pager page becomes the grid scroll target.
     * Once any page has loaded, mCursor is no longer -1, so the setData call takes its append
     * branch. Leaving the pager also stops the player and empties the pager list.
     */
    private void changeVideoWatchMode() {
        if (DanmuSettings.getVideoWatchMode() == 1) {
            int currentPos = -1;
            if (mListRecycler != null && mListItemAdapter != null &&
                    mListItemAdapter.getDataSize() > 0) {
                GridLayoutManager lm = (GridLayoutManager) mListRecycler.getLayoutManager();
                currentPos = lm.findFirstCompletelyVisibleItemPosition();
            }
            initFullVideoView();
            setDataFullItem(mListItemAdapter.getList(), false);
            if (currentPos >= 0) {
                mFullRecycler.setCurrentItem(currentPos);
            }
            mListItemAdapter.clear();
        } else {
            int currentPos = -1;
            if (mFullRecycler != null && mFullItemAdapter != null
                    && mFullItemAdapter.getCount() > 0) {
                currentPos = mFullRecycler.getCurrentItem();
            }
            initListItemView();
            setDataListItem(mFullItemAdapter.getList(), false);
            if (currentPos >= 0) {
                mListRecycler.scrollToPosition(currentPos);
            }
            mVideoPlayer.stopPlay();
            mFullItemAdapter.getList().clear();
            mFullItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only for page 1 in grid mode. The list and cursor are replaced only when the event carries
     * more feeds than are shown, then the grid scrolls to the event's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JumpToPosEvent event) {
        if (event.mPage == 1 && DanmuSettings.getVideoWatchMode() == 0) {
            if (mListItemAdapter.getDataSize() < event.mFeeds.size()) {
                mCursor = event.mCursor;
                mListItemAdapter.setList(event.mFeeds);
            }
            mListRecycler.getLayoutManager().scrollToPosition(event.mPostion);
        }
    }

    /**
     * Matches the register call in initView so the bus no longer delivers events to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }
}
