/*
 * Shows a vertically paged list of video feeds for one of two timeline types, loads it from the
 * network a page at a time by cursor, and plays it through a VideoPlayer taken from the hosting
 * MainActivity. The type is set in getInstance before the view exists. It decides the page id, the
 * initial visibility flag, which player is used, which endpoint is called and whether the list is
 * cached. initView wires views and listeners, then starts onRefreshWithCache; refresh and
 * load-more both go through getDataFromNet, whose subscriber clears mIsLoadingData and passes
 * responses to loadData. EventBus events update like, comment, follow, deleted and replaced-video
 * state in the adapter's list in place.
 */
package com.sina.weibocamera.ui.activity.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.cache.GetCallback;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.SettingsLocalValue;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.Util;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.view.SwipeRefreshLayout;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.view.wbviewpager.WBVerticalViewPager;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Cache key for the recommended list: saveCache writes the last five feeds under it, and
     * onRefreshWithCache reads them back on start.
     */
    private static final String KEY_RECOMMEND_CACHE = "KEY_RECOMMEND_CACHE";
    /**
     * Type values passed to getInstance; onRefresh makes no request for TYPE_FRIEND unless the
     * user is logged in.
     */
    public static final int TYPE_FRIEND = 0;//好友
    public static final int TYPE_RECOMMEND = 1;//推荐

    /**
     * True while a request is in flight. Refresh and load-more skip new requests while it is set;
     * each subscriber callback and the early exits of onLoadMore clear it.
     */
    private boolean mIsLoadingData;
    /**
     * Time of the latest request, set in getDataFromNet; loadData filters and stamps videos only
     * when it is positive.
     */
    private long mTimeStamp;
    private int mFrameType = TYPE_RECOMMEND;
    /**
     * Cursor of the next page. "-1" asks for the first page and makes loadData merge or replace
     * the list head; for the friend type "0" means no further pages.
     */
    private String mCursor = "-1";
    /**
     * Recomputed at the end of every successful response in loadData.
     */
    private boolean mCanLoadMore = true;
    /**
     * Whether this tab is the visible one; page changes post HomeListItemChangedEvent only while
     * it is true.
     */
    private boolean mShowCurrentTab;

    @BindView(R.id.video_home_danmu_btn)
    ImageView mVideoHomeDanmuBtn;
    @BindView(R.id.vertical_recycler)
    WBVerticalViewPager mVerticalRecycler;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    private VideoAdapter mVideoAdapter;

    /**
     * Latest cached response: set from the cache read, rebuilt by saveCache, and compared against
     * the adapter list by isOnlyCache.
     */
    private TimelineResponse mCacheTimelineResonse;

    private VideoPlayer mVideoPlayer;

    /**
     * Page index recorded while logged out; once logged in, the story guide opens when the current
     * page is exactly two pages away from it.
     */
    private int mShowFistGuideIndex = 0;

    /**
     * setType must run here, before initView, because initView reads mFrameType to pick the player
     * and the cache path.
     */
    public static VideoFragment getInstance(int type) {
        VideoFragment fragment = new VideoFragment();
        fragment.setType(type);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    protected boolean autoReport() {
        return false;
    }

    @Override
    protected String getUmengPageName() {
        return mFrameType == TYPE_RECOMMEND ? "推荐" : "关注";
    }


    @Override
    public void initView(View rootView) {
        // Views are bound before any of them is used. Registration lets the @Subscribe methods
        // receive events and is undone in onDestroy.
        ButterKnife.bind(this, rootView);
        EventBusHelper.register(this);

        // Player 0 serves the friend type and player 1 the recommended type. The host must be a
        // MainActivity, because mVideoPlayer is used without a check further down.
        if (mActivity instanceof MainActivity) {
            if (mFrameType == TYPE_FRIEND) {
                mVideoPlayer = ((MainActivity) mActivity).getVideoPlayer(0);
            } else {
                mVideoPlayer = ((MainActivity) mActivity).getVideoPlayer(1);
            }
        }

        // Tapping the error view retries the first-page load.
        mErrorView.withSmallProgress().setOnClickListener(v -> onRefresh());
        mErrorView.setBackgroundResource(R.drawable.video_default_bg);


        // The spinner's end position is two 48dp steps converted to pixels.
        mRefreshLayout.setProgressViewEndTarget(true, PixelUtil.dp2px(48) * 2);

        mVideoAdapter = new VideoAdapter(getChildFragmentManager(), mVideoPlayer, false);
        mVerticalRecycler.setAdapter(mVideoAdapter);
        mVerticalRecycler.setMinPageOffset(0.2f);

        mRefreshLayout.setOnRefreshListener(this);

        mVerticalRecycler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pull-to-refresh works only on the first page, so a downward swipe on later pages
                // moves the pager instead.
                if (position == 0)
                    mRefreshLayout.setEnabled(true);
                else
                    mRefreshLayout.setEnabled(false);

                Feed currentFeed = mVideoAdapter.getItemFeed(position);
                if (mShowCurrentTab) {
                    EventBusHelper.post(new HomeListItemChangedEvent(currentFeed));
                }

                // Prefetches quietly when fewer than five pages remain from the selected one. For
                // example, with 20 items, selecting position 16 gives 20 - 16 = 4, which triggers
                // onLoadMore(false). Position 0 never triggers it.
                if (mVideoAdapter != null && mVideoAdapter.getCount() > 0 && position > 0 &&
                        mVideoAdapter.getCount() - position < 5 && !mIsLoadingData) {
                    onLoadMore(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll-state change while on the last page asks for more with a toast, so
                // the user learns when they are offline at the end.
                int currentItem = mVerticalRecycler.getCurrentItem();
                if (mVideoAdapter != null && mVideoAdapter.getCount() > 0 &&
                        currentItem == mVideoAdapter.getCount() - 1) {
                    if (!mIsLoadingData) {
                        onLoadMore(true);
                    }
                }
            }
        });

        if (SettingsLocalValue.getShowDanmuState()) {
            mVideoHomeDanmuBtn.setSelected(true);
        } else {
            mVideoHomeDanmuBtn.setSelected(false);
        }

        // Toggles the persisted setting, updates the button, and posts a plain string event for
        // other subscribers. The statistics value is chosen from the state after the toggle.
        mVideoHomeDanmuBtn.setOnClickListener(v -> {
            SettingsLocalValue.setShowDanmuState(!SettingsLocalValue.getShowDanmuState());
            updateDanmuBtn();
            EventBusHelper.post("event_danmu_click");

            Map<String, String> map = new HashMap<>();
            if (SettingsLocalValue.getShowDanmuState()) {
                map.put("click", "close");
            } else {
                map.put("click", "open");
            }
            StatisticsManager.onEvent(mPageId, "1614", map);
        });

        // Each player callback reports a statistics event with a map holding "wifi" on Wi-Fi,
        // otherwise "4G" on mobile, otherwise nothing.
        mVideoPlayer.setOnPlayCallBackListenerListener(new VideoPlayer.OnPlayCallBackListener() {
            @Override
            public void onAvailablePlay() {
                HashMap<String, String> map = new HashMap<>();
                if (NetworkUtil.isWifiConnected(CameraApplication.gContext)) {
                    map.put("wifi", "1");
                } else if (NetworkUtil.isMobileConnected(CameraApplication.gContext)) {
                    map.put("4G", "1");
                }
                StatisticsManager.onEvent(mPageId, "892", map);
            }

            @Override
            public void onPlay() {
                HashMap<String, String> map = new HashMap<>();
                if (NetworkUtil.isWifiConnected(CameraApplication.gContext)) {
                    map.put("wifi", "1");
                } else if (NetworkUtil.isMobileConnected(CameraApplication.gContext)) {
                    map.put("4G", "1");
                }
                StatisticsManager.onEvent(mPageId, "891", map);
            }

            @Override
            public void onClickPlayOrPause() {
                StatisticsManager.onEvent(mPageId, "880");
            }

            @Override
            public void onPlayComplete() {
                // On completion, reports a "play" action for the current feed if it has a status
                // and a non-empty source. The param repeats the duration in whole seconds, so
                // 15800 ms gives "15,15".
                if (mVideoAdapter != null && !mVideoAdapter.isEmpty()) {
                    int currentItem = mVerticalRecycler.getCurrentItem();
                    Feed feed = mVideoAdapter.getItemFeed(currentItem);
                    if (feed != null && feed.status != null && !TextUtils.isEmpty(feed.source)) {
                        int duration = mVideoPlayer.getDuration();

                        ActionBHV actionBHV = new ActionBHV();
                        actionBHV.type = "play";
                        actionBHV.param = duration / 1000 + "," + duration / 1000;

                        ActionItem actionItem = new ActionItem();
                        actionItem.id = feed.status.mid;
                        actionItem.source = feed.source;

                        UserActionManager.reportUserAction(actionBHV, actionItem);
                    }
                }

                HashMap<String, String> map = new HashMap<>();
                if (NetworkUtil.isWifiConnected(CameraApplication.gContext)) {
                    map.put("wifi", "1");
                } else if (NetworkUtil.isMobileConnected(CameraApplication.gContext)) {
                    map.put("4G", "1");
                }
                StatisticsManager.onEvent(mPageId, "893", map);
            }
        });

        // Runs after every listener is in place, so the first results reach a fully wired pager.
        onRefreshWithCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView.
        EventBusHelper.unregister(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        // Copies the like state onto every feed with the same mid; this handler does not notify
        // the adapter.
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null
                    && feed.status.mid.equals(event.feed.status.mid)) {
                feed.status.setLike(event.feed.status.isLike());
                feed.status.like_count = event.feed.status.like_count;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        // The adapter is notified only when some feed matched, which avoids needless redraws.
        boolean hasChange = false;

        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null
                    && feed.status.mid.equals(event.feed.status.mid)) {
                hasChange = true;
                // An empty incoming count is stored as "0".
                if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                    feed.status.comment_count = "0";
                } else {
                    feed.status.comment_count = event.feed.status.comment_count;
                }
            }
        }

        if (hasChange) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Only the recommended fragment reacts. The first-install guide opens on page 0 and sets
        // its flag before opening, so it shows once. Otherwise, while the story flag is unset, a
        // logged-out user's page is recorded, and a logged-in user gets guide 2 when the current
        // page is two away. For example, a recorded index of 3 triggers it at page 5 or page 1.
        if ("event_show_novice".equals(event)) {
            if (mFrameType != TYPE_RECOMMEND) {
                return;
            }

            if (mVerticalRecycler.getCurrentItem() == 0 &&
                    !PreferenceUtil.getBoolean("key_is_first_install", false)) {
                PreferenceUtil.setBoolean("key_is_first_install", true);
                NoviceBootActivity.jumpActivity(mActivity, 1);
            } else if (!PreferenceUtil.getBoolean("key_is_show_story", false)) {
                if (!LoginManager.hasLogin()) {
                    mShowFistGuideIndex = mVerticalRecycler.getCurrentItem();
                } else {
                    if (Math.abs(mVerticalRecycler.getCurrentItem() - mShowFistGuideIndex) == 2) {
                        PreferenceUtil.setBoolean("key_is_show_story", true);
                        NoviceBootActivity.jumpActivity(mActivity, 2);
                    }
                }
            }
        }
    }

    /**
     * 没看到视频页面的时候，不播放音频
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The visibility flag follows the tab, and the player starts or pauses with it.
        if (!hidden) {
            mShowCurrentTab = true;
            if (mVideoPlayer != null) {
                mVideoPlayer.start();
            }
        } else {
            mShowCurrentTab = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }
        }
        updateDanmuBtn();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        boolean hasChange = false;
        for (Feed feed : mVideoAdapter.getList()) {
            // Copies the following flag onto every feed by the event's user; the redraw happens
            // only when the event asks for it.
            if (feed.status != null && feed.status.mid != null && feed.status.user.id.equals(event.user.id)) {
                hasChange = true;
                feed.status.user.following = event.user.following;
            }
        }

        if (hasChange) {
            if (event.needRefresh) {
                mVideoAdapter.notifyDataSetChanged();
            }
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (mVideoAdapter == null || mVideoAdapter.getList() == null)
            return;

        int count = mVideoAdapter.getCount();
        if (count <= 0)
            return;

        // Iterating backwards keeps the indices still to be visited valid after a removal.
        for (int i = count - 1; i >= 0; i--) {
            Feed feed = mVideoAdapter.getList().get(i);
            if (feed != null && feed.status != null && event.feed != null
                    && event.feed.status != null && !TextUtils.isEmpty(feed.status.mid)
                    && feed.status.mid.equals(event.feed.status.mid)) {//需要删除

                // Chooses the page to show after removal. Removing the last item steps back one;
                // otherwise the same index now holds the next feed. With count 5, removing i=4
                // gives 3 and removing i=2 gives 2. Position 0 is never set explicitly.
                int position = count - 1 == i ? count - 2 : i;

                mVideoAdapter.getList().remove(i);
                mVideoAdapter.notifyDataSetChanged();

                if (mVideoAdapter.isEmpty()) {
                    // An emptied list switches the error view to state 3.
                    mErrorView.setState(3);
                } else if (position <= mVideoAdapter.getCount() - 1 && position > 0) {
                    mVerticalRecycler.setCurrentItem(position);
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateInvalidVideo event) {
        if (mVideoAdapter == null || mVideoAdapter.getList() == null
                || mVideoAdapter.getList().size() <= 0)
            return;

        // Replaces the first video of each matching feed with the event's first video, but only
        // when that feed already has a video.
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null
                    && feed.status.mid.equals(event.mFeed.status.mid)) {
                if (feed.status.videos != null && feed.status.videos.size() > 0) {
                    feed.status.videos.set(0, event.mFeed.status.videos.get(0));
                    mVideoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 推荐页先展示缓存数据，再刷新
     */
    private void onRefreshWithCache() {
        // Only the recommended type is cached; the friend type goes straight to the network.
        if (mFrameType == TYPE_RECOMMEND) {
            CacheManager.getInstance().getAsync(KEY_RECOMMEND_CACHE, new GetCallback<TimelineResponse>() {
                @Override
                public void onSuccess(TimelineResponse response) {

                    // Stored even when empty, so isOnlyCache can later compare against it.
                    mCacheTimelineResonse = response;
                    if (mCacheTimelineResonse != null && mCacheTimelineResonse.statuses != null
                            && mCacheTimelineResonse.statuses.size() > 0) {

                        mVideoAdapter.setList(mCacheTimelineResonse.statuses);
                        // Resets the cursor so the coming response is handled as a first page.
                        mCursor = "-1";
                    }

                    // onRefresh runs after the cache read whether it succeeds or fails, so network
                    // data always follows what the cache showed.
                    onRefresh();
                }

                @Override
                public void onFailure(Exception e) {
                    onRefresh();
                }
            });
        } else {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // When offline, the loading flag is cleared, a toast is shown, the spinner stops, and
        // state 1 is shown if nothing is listed. Logged-out friend tabs make no request.
        if (NetworkUtil.isConnected(getContext())) {
            if (mFrameType != TYPE_RECOMMEND && !LoginManager.hasLogin()) {
                return;
            }

            // A new first-page request starts only if none is in flight.
            if (!mIsLoadingData) {
                mIsLoadingData = true;
                mRefreshLayout.setRefreshing(true);
                getDataFromNet("-1");
            }

        } else {
            mIsLoadingData = false;
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            if (mVideoAdapter.isEmpty()) {
                mErrorView.setState(1);
            }
        }
    }

    @Override
    public void onResume() {
        // Runs before super so the button reflects a setting changed on another screen.
        updateDanmuBtn();
        super.onResume();
    }

    public void updateDanmuBtn() {
        if (mVideoHomeDanmuBtn != null) {
            if (SettingsLocalValue.getShowDanmuState()) {
                mVideoHomeDanmuBtn.setSelected(true);
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        }
    }

    /**
     * showToast is true only on the scroll-state path at the last page.
     */
    private void onLoadMore(boolean showToast) {
        if (!mCanLoadMore) {
            mIsLoadingData = false;
            return;
        }

        if (!NetworkUtil.isConnected(mContext)) {
            if (showToast) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            }
            mIsLoadingData = false;
            return;
        }

        // The recommended type always requests with mCursor; the friend type stops once the cursor
        // is "0".
        if (!mIsLoadingData && mVideoAdapter.getList() != null) {
            if (mFrameType == TYPE_RECOMMEND) {
                mIsLoadingData = true;
                getDataFromNet(mCursor);
            } else {
                if (!mCursor.equals("0")) {
                    mIsLoadingData = true;
                    getDataFromNet(mCursor);
                }

            }
        }
    }

    /**
     * True only when the current list matches the cache: the same size, and every position has the
     * same non-empty mid. Cache [a,b] with list [a,b] gives true, and [a,c] gives false. An empty
     * cache, a size mismatch or any null feed or status gives false.
     */
    private boolean isOnlyCache(List<Feed> currentFeeds) {
        boolean result = false;
        if (mCacheTimelineResonse == null || mCacheTimelineResonse.statuses == null ||
                mCacheTimelineResonse.statuses.size() == 0 || currentFeeds == null ||
                currentFeeds.size() != mCacheTimelineResonse.statuses.size()) {
            return result;
        }

        boolean tempResult = true;
        int size = mCacheTimelineResonse.statuses.size();
        for (int i = 0; i < size; i++) {

            Feed oldFeed = mCacheTimelineResonse.statuses.get(i);
            Feed currentFeed = currentFeeds.get(i);

            if (oldFeed == null || currentFeed == null || oldFeed.status == null ||
                    currentFeed.status == null) {
                return result;
            }

            if (TextUtils.isEmpty(oldFeed.status.mid) ||
                    !oldFeed.status.mid.equals(currentFeed.status.mid)) {
                tempResult = false;
            }
        }

        return tempResult;
    }

    private void loadData(TimelineResponse data) {
        //过滤无效数据
        if (data != null && Util.isNotEmpty(data.statuses)) {
            // Filters backwards so removals do not skip entries. A feed is kept only if it has a
            // status whose first video is present with a non-empty URL. A kept feed has its cover
            // preloaded and its video stamped, and for logged-out users its follow and like flags
            // are cleared.
            if (mTimeStamp > 0) {
                for (int i = data.statuses.size() - 1; i >= 0; i--) {
                    Feed feed = data.statuses.get(i);
                    if (feed == null) {
                        data.statuses.remove(i);
                    } else {
                        Status objStatus = feed.status;
                        if (objStatus == null) {
                            data.statuses.remove(i);
                        } else if (objStatus.videos != null && objStatus.videos.size() >= 1) {
                            Video video = objStatus.videos.get(0);
                            if (video != null && !TextUtils.isEmpty(video.getVideoUrl())) {
                                ImageLoader2.loadImage(video.imageUrl, (ImageLoadingListener) null);
                                video.setTimeStamp(mTimeStamp);
                                if (!LoginManager.hasLogin()) {
                                    feed.status.user.setFollowing(false);
                                    feed.status.setLike(false);
                                    feed.status.user.setFollowingMe(false);
                                }
                            } else {
                                //video 对象是空或者URL是空
                                data.statuses.remove(i);
                            }
                        } else {
                            //Status中的视频为空
                            data.statuses.remove(i);
                        }
                    }
                }
            }

            // On a first page, the recommended type appends the fresh data after a list that is
            // still only the cache, without a view refresh, and otherwise prepends it. The friend
            // type, or a null list, replaces the list.
            if (mCursor.equals("-1")) {
                if (mVideoAdapter.getList() != null && mFrameType == TYPE_RECOMMEND) {
                    if (isOnlyCache(mVideoAdapter.getList())) {
                        mVideoAdapter.notRefreshView(true);
                        mVideoAdapter.addList(data.statuses);
                    } else {
                        mVideoAdapter.addList(0, data.statuses);
                    }
                } else {
                    mVideoAdapter.setList(data.statuses);
                }

                if (mCursor.equals("-1")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("expo_num", data.statuses.size() + "");
                    StatisticsManager.onEvent(mPageId, "872", map);
                }
                // Stores the response's next cursor, then jumps to the first page so the fresh
                // head is shown.
                mCursor = data.nextCursor;
                mVerticalRecycler.setCurrentItem(0, true);

                // Tells listeners about the new first feed, or null if the list is empty, but only
                // from the visible tab.
                if (mShowCurrentTab) {
                    if (mVideoAdapter.getList() != null && mVideoAdapter.getList().size() > 0) {
                        Feed currentFeed = mVideoAdapter.getList().get(0);
                        EventBusHelper.post(new HomeListItemChangedEvent(currentFeed));
                    } else {
                        EventBusHelper.post(new HomeListItemChangedEvent(null));
                    }
                }

            } else {
                // Later pages are appended without a view refresh, and their size is reported as
                // exposure.
                mCursor = data.nextCursor;
                mVideoAdapter.notRefreshView(true);
                mVideoAdapter.addList(data.statuses);
                HashMap<String, String> map = new HashMap<>();
                map.put("expo_num", data.statuses.size() + "");
                StatisticsManager.onEvent(mPageId, "873", map);
            }

            // The cache is refreshed after every non-empty response.
            saveCache();
        } else {
            // On a null or empty response, state 3 is shown if nothing is listed; otherwise the
            // adapter is redrawn. mCursor keeps the requested value.
            if (mVideoAdapter.isEmpty()) {
                mErrorView.setState(3);
            } else {
                mVideoAdapter.notifyDataSetChanged();
            }
        }

        // The recommended type can always load more; the friend type can only while the cursor is
        // non-empty and not "0".
        if (mFrameType == TYPE_RECOMMEND) {
            mCanLoadMore = true;
        } else {
            if (!TextUtils.isEmpty(mCursor) && !mCursor.equals("0")) {
                mCanLoadMore = true;
            } else {
                mCanLoadMore = false;
            }
        }
    }

    /**
     * Returns the feed on the page currently shown.
     */
    public Feed getCurrentData() {
        int current = mVerticalRecycler.getCurrentItem();
        return mVideoAdapter.getItemFeed(current);
    }

    /**
     * 获取关注或推荐列表
     */
    private void getDataFromNet(final String cursor) {
        // The old cursor is kept so a failure can restore it. A failed refresh that set "-1" thus
        // leaves load-more continuing from the previous next-page cursor.
        final String previousCursor = mCursor;
        mCursor = cursor;

        // State 2 is shown when nothing is listed; otherwise only the spinner runs.
        if (mVideoAdapter.isEmpty()) {
            mErrorView.setState(2);
        } else {
            mRefreshLayout.setRefreshing(true);
        }

        // Set before the request so loadData filters and stamps this response.
        mTimeStamp = System.currentTimeMillis();
        HttpResultSubscriber<TimelineResponse> subscriber = new HttpResultSubscriber<TimelineResponse>() {
            @Override
            public void onSuccess(TimelineResponse data) {
                // Success clears the loading flag, resets the error view to state 0 and stops the
                // spinner before the data is processed.
                mIsLoadingData = false;
                mErrorView.setState(0);
                mRefreshLayout.setRefreshing(false);
                loadData(data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mIsLoadingData = false;
                // Both failure paths restore the cursor and the flag the same way, so retries
                // start from the last good position.
                mCursor = previousCursor;
                mRefreshLayout.setRefreshing(false);
                if (mVideoAdapter.isEmpty()) {
                    mErrorView.setState(3);
                } else {
                    mErrorView.setState(0);
                }
            }


            @Override
            protected boolean onFailed(ApiException e) {
                mIsLoadingData = false;
                mCursor = previousCursor;
                mRefreshLayout.setRefreshing(false);
                if (mVideoAdapter.isEmpty()) {
                    mErrorView.setState(3);
                } else {
                    mErrorView.setState(0);
                }
                return super.onFailed(e);
            }
        };

        // Each request asks for 20 items. The recommended call passes 1 when
        // HomeFragment.mNeedReset is set, then clears it so the reset is sent only once.
        switch (mFrameType) {
            case TYPE_FRIEND:
                ApiManager.getService()
                        .getFriendTimeline(cursor, 20)
                        .compose(RxUtil.io_main())
                        .subscribe(subscriber);

                break;
            case TYPE_RECOMMEND:
                ApiManager.getService().getRecommend(cursor,
                        20, HomeFragment.mNeedReset ? 1 : 0)
                        .compose(RxUtil.io_main()).subscribe(subscriber);

                HomeFragment.mNeedReset = false;
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the last five feeds of the adapter list in their order. With 12 feeds, indices 11 down
     * to 7 are each inserted at the front, giving 7..11. Nothing is written when the list is
     * empty.
     */
    private void saveCache() {
        if (mFrameType == TYPE_RECOMMEND) {
            if (mCacheTimelineResonse == null) {
                mCacheTimelineResonse = new TimelineResponse();
            }

            if (mCacheTimelineResonse.statuses == null) {
                mCacheTimelineResonse.statuses = new ArrayList<>();
            }

            if (mVideoAdapter.getList() != null && mVideoAdapter.getList().size() > 0) {
                mCacheTimelineResonse.statuses.clear();

                int size = mVideoAdapter.getList().size();
                for (int i = size - 1; i >= 0; i--) {
                    if (i >= size - 5) {
                        mCacheTimelineResonse.statuses.add(0, mVideoAdapter.getList().get(i));
                    } else {
                        break;
                    }
                }

                CacheManager.getInstance().put(KEY_RECOMMEND_CACHE, mCacheTimelineResonse);
            }
        }
    }

    /**
     * Sets the page id and the initial visibility: the recommended tab starts as shown, the friend
     * tab as hidden.
     */
    private void setType(int type) {
        mFrameType = type;
        if (mFrameType == TYPE_FRIEND) {
            mPageId = "30000003";
            mShowCurrentTab = false;
        } else {
            mPageId = "30000002";
            mShowCurrentTab = true;
        }
    }
}
