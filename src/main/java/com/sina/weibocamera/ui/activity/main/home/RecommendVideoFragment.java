/*
 * Shows a feed of recommended videos on one home tab, either as a vertical one-per-page pager or
 * as a two-column grid, depending on the watch mode stored in AppSettings. On start it loads a
 * small disk cache of feeds, then refreshes from the network; scrolling near the end pages in more
 * feeds using a server cursor. Every request goes through getDataFromNet, which hands results to
 * setDataFullItem or setDataListItem and then writes the tail of the list back to the cache. Each
 * branch re-reads the current watch mode, so only the adapter for the active mode is expected to
 * be live. EventBus handlers keep follow, like, comment, delete and video-replacement changes made
 * elsewhere in sync with the shown feeds.
 */
package com.sina.weibocamera.ui.activity.main.home;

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
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.VideoCacheManager;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.DownloadManager;
import com.sina.weibocamera.manager.api.ApiProvider;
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
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.activity.video.VideoFullScreenItemAdapter;
import com.sina.weibocamera.ui.activity.video.VideoFullScreenItemFragment;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.activity.video.VideoListItem;
import com.sina.weibocamera.ui.view.DoubleClickGuideView;
import com.sina.weibocamera.ui.view.video.PlayPermission;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.FeedActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shares mPageId with its players, adapters and DataCollectionManager events, so every analytics
 * event from this fragment is tagged with the page id set in the constructor.
 */
public class RecommendVideoFragment extends BaseVideoFragment {
    /**
     * Used twice: as the prefetch threshold (load more when fewer than this many items remain) and
     * as the number of tail feeds saved to the disk cache.
     */
    private static final int sCacheNum = 6;
    /**
     * Key under which saveCache writes and onRefreshWithCache reads the cached TimelineResponse.
     */
    private static final String KEY_RECOMMEND_CACHE = "key_recommend_cache";

    @BindView(R.id.full_recycler)
    VerticalViewPager mFullRecycler;
    @BindView(R.id.list_recycler)
    RecyclerViewEx mListRecycler;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.video_home_danmu)
    ImageView mVideoHomeDanmuBtn;
    @BindView(R.id.double_click_guide_view)
    DoubleClickGuideView mDoubleClickGuideView;
    @BindView(R.id.bottom_view)
    View mBottomBar;
    @BindView(R.id.video_home_top_mask)
    View mListMaskTop;
    @BindView(R.id.video_home_bottom_mask)
    View mListMaskBottom;

    private VideoPlayer mVideoPlayer;
    private VideoFullScreenItemAdapter mFullItemAdapter;
    private BaseRecyclerCommonAdapter<Feed> mListItemAdapter;
    private GridItemDecoration mDecoration;
    private RecyclerView.OnScrollListener mListScrollListener;
    /**
     * Server paging cursor; "-1" means "from the top". The setData methods compare against "-1" to
     * tell a refresh from a page append.
     */
    private String mCursor = "-1";
    /**
     * Guard that keeps at most one request started through onRefresh or loadMore; it is cleared on
     * success, on error, and when the network is unavailable.
     */
    private boolean mIsLoadingData;

    /**
     * Feeds exactly as read from disk at start-up; isOnlyCache compares the adapter's list against
     * them.
     */
    private TimelineResponse mReadTimelineCache;
    /**
     * Starts as the same object read from disk and is then reused by saveCache as the container
     * for the tail written back.
     */
    private TimelineResponse mSaveTimelineCache;
    /**
     * Set just before each request and read in onSuccess when filtering the returned feeds.
     */
    private long mTimeStamp;
    /**
     * False while the fragment is hidden; gates the HomeListItemChangedEvent posts and delayed
     * autoplay so a hidden tab does not drive the shared home UI.
     */
    private boolean mShowCurrentTab = true;

    private Handler mHandler = new Handler();
    /**
     * Set when a grid item is opened before the story guide was ever shown; consumed in onResume
     * when the user comes back.
     */
    private boolean mNeedShowFirstStoryGuide;
    /**
     * Page index recorded while logged out; a logged-in user swiping exactly two pages away from
     * it triggers the story guide. Defaults to 0.
     */
    private int mShowFistStoryGuideIndex;

    public RecommendVideoFragment() {
        // Page id used for every analytics event and passed to the adapters and list items.
        mPageId = "30000002";
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public Feed getCurrentData() {
        // Stays null in list mode, so callers only get a current feed while the full-screen pager
        // is in use.
        Feed feed = null;
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {//全屏模式
            int currentPosition = mFullRecycler.getCurrentItem();
            feed = mFullItemAdapter.getItemFeed(currentPosition);
        }
        return feed;
    }

    @Override
    public void updateDanmuBtn() {
        // Guarded because the button is only present once ButterKnife has bound the view.
        if (mVideoHomeDanmuBtn != null) {
            if (AppSettings.isShowDanmaku()) {
                mVideoHomeDanmuBtn.setSelected(true);
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_video, container, false);
    }

    @Override
    public void initView(View view) {
        // Binding must happen before the init methods, which touch the bound views immediately.
        ButterKnife.bind(this, view);
        EventBusUtils.registerSafely(this);
        // The player is owned by MainActivity and fetched by the recommend tab index, so state set
        // on it here (callbacks, reset) is shared with that activity.
        mVideoPlayer = ((MainActivity) mActivity).getVideoPlayer(HomeFragment.INDEX_RECOMMEND);
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            initFullVideoView();
        } else {
            initListItemView();
        }
        // Cache first, then network: onRefreshWithCache always ends by calling onRefresh.
        onRefreshWithCache();
    }

    private void initFullVideoView() {
        // List-only views are hidden and the pager and danmaku button shown; initListItemView does
        // the reverse, so switching modes just calls the other init method.
        mBottomBar.setVisibility(View.GONE);
        mListRecycler.setVisibility(View.GONE);
        mListMaskTop.setVisibility(View.GONE);
        mListMaskBottom.setVisibility(View.GONE);
        mFullRecycler.setVisibility(View.VISIBLE);
        mVideoHomeDanmuBtn.setVisibility(View.VISIBLE);

        mErrorView.getRetryView().setOnClickListener(v -> onRefresh());
        // Pulls the refresh spinner's resting position down by two 48dp rows.
        mRefreshLayout.setProgressViewEndTarget(true, DensityUtil.dpToPx(48.0f) * 2);
        mRefreshLayout.setOnRefreshListener(this);

        mFullItemAdapter = new VideoFullScreenItemAdapter(getChildFragmentManager(), mPageId, mVideoPlayer,false);
        mFullRecycler.setAdapter(mFullItemAdapter);
        // Lower minimum drag fraction for a page change in the vertical pager.
        mFullRecycler.setMinPageOffset(0.2f);
        mFullRecycler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pull-to-refresh is only allowed on the first page, so a downward swipe elsewhere
                // pages back instead of refreshing.
                if (position == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }
                Feed feed = mFullItemAdapter.getItemFeed(position);
                if (mShowCurrentTab) {
                    EventBusUtils.postEvent(new HomeListItemChangedEvent(feed));
                }
                // Silent prefetch when fewer than sCacheNum items remain: with 20 items, selecting
                // position 15 leaves 5 < 6, so loadMore(false) runs without a network toast.
                // Position 0 is excluded.
                if (mFullItemAdapter != null && mFullItemAdapter.getCount() > 0 && position > 0
                        && mFullItemAdapter.getCount() - position < sCacheNum
                        && !mIsLoadingData) {
                    loadMore(false);
                }
                // The story guide shows only once, tracked by the "key_is_show_story" preference.
                if (!PreferenceUtil2.getBoolean("key_is_show_story", false)) {
                    if (!UserSession.isLoggedIn()) {
                        mShowFistStoryGuideIndex = mFullRecycler.getCurrentItem();
                    } else {
                        // After 200 ms, re-checks the current page: starting from index 0, a
                        // logged-in user landing on page 2 gets the guide and the flag is saved so
                        // it never repeats.
                        new SafeHandler().postDelayed(() -> {
                            if (Math.abs(mFullRecycler.getCurrentItem() - mShowFistStoryGuideIndex) == 2) {
                                PreferenceUtil2.putBoolean("key_is_show_story", true);
                                NoviceBootActivity.jumpActivity(mActivity, NoviceBootActivity.FIRST_SHOW_STORY);
                            }
                        }, 200L);
                    }
                }
                // Any page change dismisses the double-tap hint; it is shown again from
                // onSeekComplete2.
                mDoubleClickGuideView.hide();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reaching the very last page triggers loadMore(true), which does show a toast if
                // offline, unlike the silent prefetch in onPageSelected.
                int position = mFullRecycler.getCurrentItem();
                if (mFullItemAdapter != null && mFullItemAdapter.getCount() > 0
                        && position == (mFullItemAdapter.getCount() - 1)
                        && !mIsLoadingData) {
                    loadMore(true);
                }
            }
        });

        // Initial selected state mirrors the stored danmaku setting, the same as updateDanmuBtn.
        if (AppSettings.isShowDanmaku()) {
            mVideoHomeDanmuBtn.setSelected(true);
        } else {
            mVideoHomeDanmuBtn.setSelected(false);
        }
        mVideoHomeDanmuBtn.setOnClickListener(v -> {
            // Toggles the persisted setting first so updateDanmuBtn and listeners of
            // "event_danmu_click" read the new value; event "874" is recorded only when danmaku is
            // turned off.
            AppSettings.setShowDanmaku(!AppSettings.isShowDanmaku());
            updateDanmuBtn();
            EventBusUtils.postEvent("event_danmu_click");
            if (!AppSettings.isShowDanmaku()) {
                DataCollectionManager.onEvent(mPageId, "874");
            }
        });

        // These callbacks report playback milestones for the feed on the current pager page.
        mVideoPlayer.setOnPlayCallBackListenerListener(new VideoPlayer.PlayCallback() {
            @Override
            public void onSeekComplete2() {
                if (mFullItemAdapter != null && !mFullItemAdapter.isEmpty()) {
                    int position = mFullRecycler.getCurrentItem();
                    Feed feed = mFullItemAdapter.getItemFeed(position);
                    // Only feeds with a status and non-empty source are reported to
                    // BehaviorReporter.
                    if (feed != null && feed.status != null && !TextUtils.isEmpty(feed.source)) {
                        int duration = mVideoPlayer.getDuration();
                        ActionInfo actionInfo = new ActionInfo();
                        actionInfo.type = "play";
                        // Duration is in milliseconds and divided with integer division: 15500 ms
                        // gives param "15,15".
                        actionInfo.param = duration / 1000 + "," + duration / 1000;
                        ItemInfo itemInfo = new ItemInfo();
                        itemInfo.id = feed.status.mid;
                        itemInfo.source = feed.source;
                        BehaviorReporter.sendReport(actionInfo, itemInfo);
                    }
                    mDoubleClickGuideView.show();
                }

                ArrayMap<String, String> params = new ArrayMap<>();
                // Wi-Fi is checked first; any mobile connection is labelled "4g", and with neither
                // the map stays empty.
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams(mPageId, "893", params);
            }

            @Override
            public void onPlayRequest() {
                DataCollectionManager.onEvent(mPageId, "880");
            }

            @Override
            public void onPlayStarted() {
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams(mPageId, "891", params);
            }

            @Override
            public void onPlayProgress3s() {
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams(mPageId, "892", params);
            }
        });
    }

    private void initListItemView() {
        // Same retry and refresh wiring as the full-screen mode, so switching modes keeps the
        // error view and pull-to-refresh working.
        mErrorView.getRetryView().setOnClickListener(v -> onRefresh());
        mRefreshLayout.setProgressViewEndTarget(true, DensityUtil.dpToPx(48.0f) * 2);
        mRefreshLayout.setOnRefreshListener(this);

        // Every grid cell is a VideoListItem; the view type is ignored.
        mListItemAdapter = new BaseRecyclerCommonAdapter<Feed>(mListRecycler) {
            @Override
            public AdapterItem<Feed> createItem(Object type) {
                return new VideoListItem(mActivity,mPageId);
            }
        };
        // The adapter's own auto load-more calls loadMore(true), which toasts when offline.
        mListItemAdapter.setOnLoadMoreListener(() -> loadMore(true));
        mListItemAdapter.setAutoLoadEnable(true);
        mListItemAdapter.setLoadMoreEnable(true);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        mListRecycler.setLayoutManager(layoutManager);
        mListRecycler.setNestedScrollingEnabled(true);
        mListRecycler.setHasFixedSize(true);
        // The decoration is added only once, so calling this again on a mode switch does not stack
        // extra 2dp gaps.
        if (mDecoration == null) {
            mDecoration = new GridItemDecoration(DensityUtil.dpToPx(2.0f));
            mListRecycler.addItemDecoration(mDecoration);
        }
        mListRecycler.setAdapter(mListItemAdapter);
        mListRecycler.setOnItemClickListener((view, position, itemView) -> {
            // Rejects positions outside the data, such as a footer cell.
            if (position >= 0 && position < mListItemAdapter.getDataSize()) {
                if (!PreferenceUtil2.getBoolean("key_is_show_story", false)) {
                    // Defers the story guide until the user returns from the opened list; see
                    // onResume.
                    mNeedShowFirstStoryGuide = true;
                }
                if (!CommonUtils.isRapidClick() && mActivity != null) {
                    // Passes the whole current list and cursor so the opened screen can continue
                    // paging from here.
                    VideoListActivity.launch(mActivity, mListItemAdapter.getList(), mCursor, VideoListActivity.KEY_FROM_RECOMMEND, position, -1);
                    mActivity.overridePendingTransition(R.anim.scale_in, 0);
                    reportActionClick(mListItemAdapter.getItem(position));
                }
            }
        });
        // The old listener is removed before a new one is created, so repeated mode switches never
        // leave two listeners triggering loads.
        if (mListScrollListener != null) {
            mListRecycler.removeOnScrollListener(mListScrollListener);
        }
        mListScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Work happens only once scrolling stops and the tab is visible; the posted event
                // carries null because the grid has no single current feed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mShowCurrentTab) {
                    GridLayoutManager manager = (GridLayoutManager) mListRecycler.getLayoutManager();
                    int position = manager.findFirstCompletelyVisibleItemPosition();
                    EventBusUtils.postEvent(new HomeListItemChangedEvent(null));
                    // Same threshold as the pager: with 20 items and the first fully visible at
                    // 16, 4 < 6 triggers a silent loadMore(false).
                    if (mListItemAdapter.getDataSize() > 0 && mListItemAdapter.getDataSize() - position < sCacheNum
                            && !mIsLoadingData) {
                        loadMore(false);
                    }
                }
            }
        };
        mListRecycler.addOnScrollListener(mListScrollListener);

        mBottomBar.setVisibility(View.VISIBLE);
        mListRecycler.setVisibility(View.VISIBLE);
        mListMaskTop.setVisibility(View.VISIBLE);
        mListMaskBottom.setVisibility(View.VISIBLE);
        mFullRecycler.setVisibility(View.GONE);
        mVideoHomeDanmuBtn.setVisibility(View.GONE);
        // Tells listeners there is no current feed now that the grid is shown.
        EventBusUtils.postEvent(new HomeListItemChangedEvent(null));
    }

    private void onRefreshWithCache() {
        DataCache.getInstance().getAsync(KEY_RECOMMEND_CACHE, new CacheCallback<TimelineResponse>() {
            @Override
            public void onSuccess(TimelineResponse timelineResponse) {
                // Both fields share the disk copy; saveCache later reuses this object and
                // overwrites its statuses.
                mSaveTimelineCache = timelineResponse;
                mReadTimelineCache = timelineResponse;
                // Cached feeds go into whichever adapter matches the mode, and the cursor is reset
                // so the following refresh treats results as a top-of-list load.
                if (mReadTimelineCache != null && mReadTimelineCache.statuses != null && mReadTimelineCache.statuses.size() > 0) {
                    if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
                        mFullItemAdapter.setList(mReadTimelineCache.statuses);
                    } else {
                        mListItemAdapter.setList(mReadTimelineCache.statuses);
                    }
                    mCursor = "-1";
                }
                // The network refresh runs whether or not the cache held anything.
                onRefresh();
            }

            @Override
            public void onError(Exception e) {
                // A cache read failure just falls through to a normal network refresh.
                onRefresh();
            }
        });
    }

    private void loadMore(boolean notifyError) {
        // Offline: the guard is cleared and the grid's load-more footer is released so a later
        // attempt can run.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            if (notifyError) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            }
            mIsLoadingData = false;
            if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
                mListItemAdapter.setLoadMoreComplete();
            }
        } else {
            if (!mIsLoadingData) {
                // Full-screen paging only needs a non-null list; grid paging needs a non-empty
                // one. If the network refresh never set a new cursor, mCursor is still "-1" and
                // the results take the refresh branch in setData.
                if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE && mFullItemAdapter.getList() != null) {
                    mIsLoadingData = true;
                    getDataFromNet(mCursor, true);
                } else if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE && !mListItemAdapter.isEmpty()) {
                    mIsLoadingData = true;
                    getDataFromNet(mCursor, true);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh is skipped, not queued, while another request is in flight.
        if (NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            if (!mIsLoadingData) {
                mIsLoadingData = true;
                mRefreshLayout.setRefreshing(true);
                getDataFromNet("-1", false);
            }
        } else {
            // Without network the spinner stops, and the error view is shown only if there is
            // nothing at all on screen.
            mIsLoadingData = false;
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
                if (mListItemAdapter.isEmpty()) {
                    mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                    mErrorView.setState(ErrorView.STATE_ERROR);
                }
            } else {
                if (mFullItemAdapter.isEmpty()) {
                    mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                    mErrorView.setState(ErrorView.STATE_ERROR);
                }
            }
        }
    }

    private void getDataFromNet(String cursor, boolean isLoadMore) {
        // Kept so showError can restore the cursor and a failed page is requested again next time.
        String previousCursor = mCursor;
        // Set before the request, so setData sees the requested cursor ("-1" for a refresh) and
        // only afterwards is it replaced by the server's next cursor.
        mCursor = cursor;
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
            // An empty screen shows the full loading state; a non-empty screen refreshing from the
            // top shows only the spinner.
            if (mListItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(ErrorView.STATE_LOADING);
            } else if ("-1".equals(mCursor) && !isLoadMore) {
                mRefreshLayout.setRefreshing(true);
            }
        } else {
            if (mFullItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(ErrorView.STATE_LOADING);
            } else if ("-1".equals(mCursor) && !isLoadMore) {
                mRefreshLayout.setRefreshing(true);
            }
        }
        mTimeStamp = System.currentTimeMillis();
        HttpResultSubscriber<TimelineResponse> subscriber = new HttpResultSubscriber<TimelineResponse>(this) {
            @Override
            public void onSuccess(TimelineResponse timelineResponse) {
                // Success clears the loading flag and every loading indicator before looking at
                // the data.
                mIsLoadingData = false;
                mErrorView.setBackgroundResource(0);
                mErrorView.setState(ErrorView.STATE_NONE);
                mRefreshLayout.setRefreshing(false);
                if (timelineResponse != null && ListUtils.isNotEmpty(timelineResponse.statuses)) {
                    // The fresh feeds, the saved cache feeds (or null) and the request timestamp
                    // are passed to FeedActions before any of them reach an adapter.
                    FeedActions.filterVideoFeeds(timelineResponse.statuses, mSaveTimelineCache != null ? mSaveTimelineCache.statuses : null,
                            mTimeStamp);
                    if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
                        mListItemAdapter.setLoadMoreComplete();
                        setDataListItem(timelineResponse.statuses, isLoadMore);
                    } else {
                        setDataFullItem(timelineResponse.statuses, isLoadMore);
                    }
                    // The next page cursor is stored only after setData ran, and the cache is
                    // saved only when new feeds arrived.
                    mCursor = timelineResponse.cursor;
                    saveCache();
                } else {
                    // An empty response keeps existing content and shows the empty state only when
                    // the adapter has nothing.
                    if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
                        mListItemAdapter.setLoadMoreComplete();
                        if (mListItemAdapter.isEmpty()) {
                            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                            mErrorView.setState(ErrorView.STATE_EMPTY);
                        } else {
                            mErrorView.setBackgroundResource(0);
                            mErrorView.setState(ErrorView.STATE_NONE);
                        }
                    } else {
                        if (mFullItemAdapter.isEmpty()) {
                            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                            mErrorView.setState(ErrorView.STATE_EMPTY);
                        } else {
                            mErrorView.setBackgroundResource(0);
                            mErrorView.setState(ErrorView.STATE_NONE);
                        }
                    }
                }
            }

            @Override
            protected boolean showError(ApiException ex) {
                mIsLoadingData = false;
                // Undoes the cursor change made before the request so paging resumes from the same
                // place.
                mCursor = previousCursor;
                mRefreshLayout.setRefreshing(false);
                if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
                    mListItemAdapter.setLoadMoreComplete();
                    if (mListItemAdapter.isEmpty()) {
                        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                        mErrorView.setState(ErrorView.STATE_EMPTY);
                    } else {
                        mErrorView.setBackgroundResource(0);
                        mErrorView.setState(ErrorView.STATE_NONE);
                    }
                } else {
                    if (mFullItemAdapter.isEmpty()) {
                        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                        mErrorView.setState(ErrorView.STATE_EMPTY);
                    } else {
                        mErrorView.setBackgroundResource(0);
                        mErrorView.setState(ErrorView.STATE_NONE);
                    }
                }
                // Delegates to the base subscriber for the generic error handling and its return
                // value.
                return super.showError(ex);
            }
        };
        // Requests 20 feeds; HomeFragment.mNeedReset is sent as 1 or 0 and cleared right after, so
        // only this one request carries the reset flag.
        ApiProvider.getService().getRecommendTimeline(cursor, 20, HomeFragment.mNeedReset ? 1 : 0)
                .compose(SchedulerTransformers.ioToMain()).subscribe(subscriber);
        HomeFragment.mNeedReset = false;
    }

    private void setDataFullItem(List<Feed> feedList, boolean isLoadMore) {
        if (ListUtils.isNotEmpty(feedList)) {
            // "-1" means a refresh. If the pager still shows exactly the cached feeds, new ones
            // are appended after them; otherwise they are inserted at the front.
            if ("-1".equals(mCursor)) {
                if (mFullItemAdapter.getList() != null) {
                    if (isOnlyCache(mFullItemAdapter.getList())) {
                        mFullItemAdapter.addList(feedList);
                    } else {
                        mFullItemAdapter.addList(0, feedList);
                    }
                } else {
                    mFullItemAdapter.setList(feedList);
                }
                // Exposure event "872" counts feeds from a refresh, "873" feeds from a page
                // append; e.g. 20 feeds give expo_num "20".
                HashMap<String, String> values = new HashMap<>();
                values.put("expo_num", "" + feedList.size());
                DataCollectionManager.onEventWithParams(mPageId, "872", values);
                // Only a user refresh, not a load-more that happened to use "-1", jumps back to
                // the first page.
                if (!isLoadMore) {
                    mFullRecycler.setCurrentItem(0);
                    if (mShowCurrentTab) {
                        if (mFullItemAdapter.getList() != null && mFullItemAdapter.getList().size() > 0) {
                            EventBusUtils.postEvent(new HomeListItemChangedEvent(mFullItemAdapter.getList().get(0)));
                            // After 2 s, if the tab and activity are still visible, the current
                            // page's fragment is marked visible.
                            mHandler.postDelayed(() -> {
                                if (mShowCurrentTab && mActivity != null && mActivity.isVisible()) {
                                    VideoFullScreenItemFragment fragment = mFullItemAdapter.getCurrentFragment();
                                    if (fragment != null) {
                                        fragment.setUserVisibleHint(true);
                                    }
                                }
                            }, 2000);
                        } else {
                            EventBusUtils.postEvent(new HomeListItemChangedEvent(null));
                        }
                    }
                }
            } else {
                mFullItemAdapter.addList(feedList);
                HashMap<String, String> values = new HashMap<>();
                values.put("expo_num", "" + feedList.size());
                DataCollectionManager.onEventWithParams(mPageId, "873", values);
            }
        } else {
            // No feeds: empty state when nothing is shown, otherwise just a redraw.
            if (mFullItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(ErrorView.STATE_EMPTY);
            } else {
                mFullItemAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setDataListItem(List<Feed> feedList, boolean isLoadMore) {
        if (ListUtils.isNotEmpty(feedList)) {
            // Same refresh-versus-append rule as setDataFullItem, except prepending goes through
            // the adapter's list and a manual notify.
            if ("-1".equals(mCursor)) {
                if (mListItemAdapter.getList() != null) {
                    if (isOnlyCache(mListItemAdapter.getList())) {
                        mListItemAdapter.addList(feedList);
                    } else {
                        mListItemAdapter.getList().addAll(0, feedList);
                        mListItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    mListItemAdapter.setList(feedList);
                }
                HashMap<String, String> values = new HashMap<>();
                values.put("expo_num", "" + feedList.size());
                DataCollectionManager.onEventWithParams(mPageId, "872", values);
                if (!isLoadMore) {
                    mListRecycler.scrollToPosition(0);
                    if (mShowCurrentTab) {
                        EventBusUtils.postEvent(new HomeListItemChangedEvent(null));
                    }
                }
                // On a refresh, "event_show_novice" is posted while the "key_is_first_install"
                // preference is still false.
                if (!PreferenceUtil2.getBoolean("key_is_first_install", false)) {
                    EventBusUtils.postEvent("event_show_novice");
                }
            } else {
                mListItemAdapter.addList(feedList);
                HashMap<String, String> values = new HashMap<>();
                values.put("expo_num", "" + feedList.size());
                DataCollectionManager.onEventWithParams(mPageId, "873", values);
            }
        } else {
            if (mListItemAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(ErrorView.STATE_EMPTY);
            } else {
                mListItemAdapter.notifyDataSetChanged();
            }
        }
    }

    // Caches the last sCacheNum feeds of the current list
    private void saveCache() {
        if (mSaveTimelineCache == null) {
            mSaveTimelineCache = new TimelineResponse();
        }
        if (mSaveTimelineCache.statuses == null) {
            mSaveTimelineCache.statuses = new ArrayList<>();
        }
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
            if (mListItemAdapter.getList() != null && mListItemAdapter.getList().size() > 0) {
                mSaveTimelineCache.statuses.clear();
                int size = mListItemAdapter.getList().size();
                // Walks backwards and inserts at index 0 so order is kept: with 20 feeds, items 14
                // to 19 are saved in order; with 4 feeds, all 4.
                for (int i = size - 1; i >= 0 && i >= size - sCacheNum; i--) {
                    mSaveTimelineCache.statuses.add(0, mListItemAdapter.getList().get(i));
                }
                // Written only when there is something to save, so an empty adapter never
                // overwrites the cache with an empty list.
                DataCache.getInstance().putAsync(KEY_RECOMMEND_CACHE, mSaveTimelineCache);
            }
        } else {
            if (mFullItemAdapter.getList() != null && mFullItemAdapter.getList().size() > 0) {
                mSaveTimelineCache.statuses.clear();
                int size = mFullItemAdapter.getList().size();
                for (int i = size - 1; i >= 0 && i >= size - sCacheNum; i--) {
                    mSaveTimelineCache.statuses.add(0, mFullItemAdapter.getList().get(i));
                }
                DataCache.getInstance().putAsync(KEY_RECOMMEND_CACHE, mSaveTimelineCache);
            }
        }
    }

    // Whether the given list still holds only the feeds read from the cache
    private boolean isOnlyCache(List<Feed> feedList) {
        boolean flag = false;
        // Needs a non-empty cache and an equal-length list; feeds are compared position by
        // position by mid.
        if (mReadTimelineCache != null && mReadTimelineCache.statuses != null && mReadTimelineCache.statuses.size() != 0) {
            if (feedList != null && feedList.size() == mReadTimelineCache.statuses.size()) {
                flag = true;
                int cacheSize = mReadTimelineCache.statuses.size();
                for (int i = 0; i < cacheSize; i++) {
                    Feed readId = mReadTimelineCache.statuses.get(i);
                    Feed saveId = feedList.get(i);
                    if (readId != null && saveId != null && readId.status != null && saveId.status != null) {
                        // An empty cached mid counts as a mismatch; the loop keeps going after a
                        // mismatch but the result stays false.
                        if (TextUtils.isEmpty(readId.status.mid) || !readId.status.mid.equals(saveId.status.mid)) {
                            flag = false;
                        }
                    } else {
                        // A null feed or status on either side ends the comparison at once with
                        // false.
                        flag = false;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only full-screen mode resumes playback when shown; hiding pauses the shared player in
        // either mode.
        if (!hidden) {
            mShowCurrentTab = true;
            if (mVideoPlayer != null) {
                if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
                    mVideoPlayer.autoPlay();
                }
            }
        } else {
            mShowCurrentTab = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.togglePause();
            }
        }
        // The danmaku button is refreshed in full-screen mode, where it is visible.
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            updateDanmuBtn();
        }
    }

    @Override
    public void onResume() {
        updateDanmuBtn();
        super.onResume();
        // Runs once after returning from a grid item opened before the guide was seen; the flag is
        // cleared even when logged out, so it does not fire later.
        if (mNeedShowFirstStoryGuide && UserSession.isLoggedIn()) {
            new SafeHandler().postDelayed(() -> {
                PreferenceUtil2.putBoolean("key_is_show_story", true);
                NoviceBootActivity.jumpActivity(mActivity, NoviceBootActivity.FIRST_SHOW_STORY);
            }, 200);
        }
        mNeedShowFirstStoryGuide = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        boolean needUpdate = false;
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            for (Feed feed : mFullItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    // Assumes every feed with a mid also has a user with an id.
                    if (feed.status.user.id.equals(event.user.id)) {
                        feed.status.user.following = event.user.following;
                        needUpdate = true;
                    }
                }
            }
            if (needUpdate && event.needRefresh) {
                mFullItemAdapter.notifyDataSetChanged();
            }
        } else {
            for (Feed feed : mListItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.user.id.equals(event.user.id)) {
                        feed.status.user.following = event.user.following;
                        needUpdate = true;
                    }
                }
            }
            if (needUpdate && event.needRefresh) {
                mListItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        boolean needUpdate = false;
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            for (Feed feed : mFullItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        feed.status.setLike(event.feed.status.isLike());
                        feed.status.like_count = event.feed.status.like_count;
                    }
                }
            }
        } else {
            for (Feed feed : mListItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        feed.status.setLike(event.feed.status.isLike());
                        feed.status.like_count = event.feed.status.like_count;
                        needUpdate = true;
                    }
                }
            }
            if (needUpdate) {
                mListItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        boolean needUpdate = false;
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            for (Feed feed : mFullItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        // An empty comment count from the event is stored as "0" so the feed
                        // always holds a number string.
                        if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                            feed.status.comment_count = "0";
                        } else {
                            feed.status.comment_count = event.feed.status.comment_count;
                        }
                    }
                }
            }
        } else {
            for (Feed feed : mListItemAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    if (feed.status.mid.equals(event.feed.status.mid)) {
                        if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                            feed.status.comment_count = "0";
                        } else {
                            feed.status.comment_count = event.feed.status.comment_count;
                        }
                        needUpdate = true;
                    }
                }
            }
            if (needUpdate) {
                mListItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateInvalidVideo event) {
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            if (mFullItemAdapter != null && mFullItemAdapter.getList() != null && mFullItemAdapter.getList().size() > 0) {
                for (Feed feed : mFullItemAdapter.getList()) {
                    if (feed.status != null && feed.status.mid != null) {
                        if (feed.status.mid.equals(event.mFeed.status.mid) && feed.status.videos != null && feed.status.videos.size() > 0) {
                            feed.status.videos.set(0, event.mFeed.status.videos.get(0));
                            mFullItemAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            if (mListItemAdapter != null && mListItemAdapter.getList() != null && mListItemAdapter.getList().size() > 0) {
                for (Feed feed : mListItemAdapter.getList()) {
                    if (feed.status != null && feed.status.mid != null) {
                        if (feed.status.mid.equals(event.mFeed.status.mid) && feed.status.videos != null && feed.status.videos.size() > 0) {
                            feed.status.videos.set(0, event.mFeed.status.videos.get(0));
                            mListItemAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            if (mFullItemAdapter == null || mFullItemAdapter.getList() == null) {
                return;
            }
            int dataSize = mFullItemAdapter.getCount();
            if (dataSize <= 0) {
                return;
            }
            // Iterating from the end means removing index i never shifts the indices still to be
            // visited.
            for (int i = dataSize - 1; i >= 0; i--) {
                Feed feed = mFullItemAdapter.getList().get(i);
                if (feed == null || feed.status == null || event.feed == null || event.feed.status == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(feed.status.mid) && feed.status.mid.equals(event.feed.status.mid)) {
                    // Deleting the last item steps back one: with 10 items, removing i=9 gives
                    // position 8, which is valid in the new 9-item list; removing i=0 gives 0,
                    // which is not moved to because position must be > 0.
                    int position = (i == dataSize - 1) ? i - 1 : i;
                    mFullItemAdapter.getList().remove(i);
                    mFullItemAdapter.notifyDataSetChanged();
                    if (mFullItemAdapter.isEmpty()) {
                        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                        mErrorView.setState(ErrorView.STATE_EMPTY);
                    } else {
                        if (position <= mFullItemAdapter.getCount() - 1 && position > 0) {
                            mFullRecycler.setCurrentItem(position);
                        }
                    }
                }
            }
        } else {
            if (mListItemAdapter == null || mListItemAdapter.getList() == null) {
                return;
            }
            int dataSize = mListItemAdapter.getDataSize();
            if (dataSize <= 0) {
                return;
            }
            for (int i = dataSize - 1; i >= 0; i--) {
                Feed feed = mListItemAdapter.getList().get(i);
                if (feed == null || feed.status == null || event.feed == null || event.feed.status == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(feed.status.mid) && feed.status.mid.equals(event.feed.status.mid)) {
                    int position = (i == dataSize - 1) ? i - 1 : i;
                    mListItemAdapter.getList().remove(i);
                    mListItemAdapter.notifyDataSetChanged();
                    if (mListItemAdapter.isEmpty()) {
                        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                        mErrorView.setState(ErrorView.STATE_EMPTY);
                    } else {
                        if (position <= mListItemAdapter.getDataSize() - 1 && position > 0) {
                            mListRecycler.scrollToPosition(position);
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {

        if ("event_change_recommend_layout".equals(event)) {
            changeVideoWatchMode();
        } else if ("event_download_next_video".equals(event)) {
            // Prefetches the next page's first video only while this tab and activity are visible
            // in full-screen mode.
            if (mShowCurrentTab && mActivity.isVisible() && AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
                if (mFullItemAdapter != null && mFullItemAdapter.getCount() > 0 && mFullRecycler != null) {
                    if (NetworkUtils.isWifiConnected(CameraApplication.instance) || PlayPermission.mode == PlayPermission.MODE_ONCE) {
                        int position = mFullRecycler.getCurrentItem();
                        if (position + 1 < mFullItemAdapter.getCount()) {
                            Feed feed = mFullItemAdapter.getList().get(position + 1);
                            if (feed != null && feed.status != null && feed.status.videos != null && feed.status.videos.size() > 0) {
                                String currentUrl = feed.status.videos.get(0).getVideoUrl();
                                // Nothing is downloaded if the video cache already holds that URL.
                                if (VideoCacheManager.getInstance().isCached(currentUrl)) {
                                    return;
                                }
                                if (PlayPermission.mode == PlayPermission.MODE_ONCE || NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                                    DownloadManager.instance.startDownload(feed.status.videos.get(0).getVideoUrl(), feed.status.mid);
                                }
                            }
                        }
                    }
                }
            }
        } else if ("event_hide_double_click_novice".equals(event)) {
            mDoubleClickGuideView.hide();
        }
    }

    /**
     * Runs after the new mode is already stored, so the first branch means "switching to
     * full-screen" and reads the position from the grid it replaces.
     */
    private void changeVideoWatchMode() {
        int position = -1;
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
            if (mListRecycler != null && mListItemAdapter != null && mListItemAdapter.getDataSize() > 0) {
                GridLayoutManager manager = (GridLayoutManager) mListRecycler.getLayoutManager();
                position = manager.findFirstCompletelyVisibleItemPosition();
            }
            initFullVideoView();
            // The old list is handed to the new adapter; whether it is prepended or appended
            // depends on mCursor at that moment, since setData treats only "-1" as a refresh.
            setDataFullItem(mListItemAdapter.getList(), false);
            // Restores roughly the same item; position stays -1 when the old view had no data.
            if (position >= 0) {
                mFullRecycler.setCurrentItem(position);
            }
            mListItemAdapter.clear();
        } else {
            if (mFullRecycler != null && mFullItemAdapter != null && mFullItemAdapter.getCount() > 0) {
                position = mFullRecycler.getCurrentItem();
            }
            initListItemView();
            setDataListItem(mFullItemAdapter.getList(), false);
            if (position >= 0) {
                mListRecycler.scrollToPosition(position);
            }
            // The shared player is reset when leaving full-screen so nothing keeps playing behind
            // the grid.
            mVideoPlayer.reset();
            mFullItemAdapter.getList().clear();
            mFullItemAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JumpToPosEvent event) {
        // Only page 1 events in grid mode are handled: the list and cursor are replaced only when
        // the event carries more feeds than shown, then the grid scrolls to the reported position.
        if (event.mPage == 1) {
            if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
                if (mListItemAdapter.getDataSize() < event.mFeeds.size()) {
                    mCursor = event.mCursor;
                    mListItemAdapter.setList(event.mFeeds);
                }
                mListRecycler.getLayoutManager().scrollToPosition(event.mPostion);
            }
        }
    }

    private void reportActionClick(Feed feed) {
        // Click reports need a status and non-empty source, the same rule as the play report, and
        // also record event "2010".
        if (feed != null && feed.status != null && !TextUtils.isEmpty(feed.source)) {
            ActionInfo clickInfo = new ActionInfo();
            clickInfo.param = "";
            clickInfo.type = "click";
            ItemInfo videoInfo = new ItemInfo();
            videoInfo.id = feed.status.mid;
            videoInfo.source = feed.source;
            BehaviorReporter.sendReport(clickInfo, videoInfo);
            DataCollectionManager.onEvent(mPageId, "2010");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerSafely in initView.
        EventBusUtils.unregisterSafely(this);
    }
}
