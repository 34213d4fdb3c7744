/*
 * Shows a timeline of feeds as a vertical pager of full-screen video items, all played through the
 * player MainActivity returns for index 0. initView wires the listeners and then calls onRefresh,
 * which fetches the first page with cursor -1; paging near the end calls onLoadMore with the
 * stored cursor. getDataFromNet records that cursor, and loadData uses it to choose between
 * replacing and appending the adapter list. mIsLoadingData is set before each request and cleared
 * by both response callbacks, so requests do not overlap. Subscribers patch follow, like, comment,
 * video and deletion events into the loaded feeds, and a string event preloads the next video.
 */
package com.sina.weibocamera.ui.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.DanmuSettings;
import com.sina.weibocamera.common.util.EventBusHelper;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.PreferenceUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.manager.VideoPreloader;
import com.sina.weibocamera.manager.api.ApiClient;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.view.video.VideoNetMode;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.utils.FeedUtils;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页-关注列表页
 */
public class AttentionVideoFragment extends BaseVideoFragment {
    /**
     * ButterKnife.bind assigns these three views in initView, so they are null before initView
     * runs.
     */
    @BindView(R.id.video_home_danmu_btn)
    ImageView mVideoHomeDanmuBtn;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.video_home_vertical_recycler)
    VerticalViewPager mVerticalRecycler;
    private VideoFullScreenItemAdapter mVideoAdapter;
    /**
     * Shared player taken from the host MainActivity; this fragment pauses, resumes and stops it.
     */
    private VideoPlayer mVideoPlayer;
    /**
     * -1 marks a first-page request. getDataFromNet stores the requested cursor here, and loadData
     * then replaces it with next_cursor. A value of 0 stops onLoadMore.
     */
    private long mCursor = -1L;
    /**
     * Guards against overlapping requests. It is set just before getDataFromNet and cleared by its
     * callbacks, and also by the offline and no-more paths.
     */
    private boolean mIsLoadingData;
    /**
     * Changes only when a non-null but empty page arrives for a non-empty list; it then takes that
     * page's hasMore value.
     */
    private boolean mCanLoadMore = true;
    /**
     * Set only by onHiddenChanged, so it stays false until that call first shows the fragment. It
     * gates item-changed events, the delayed visibility hint and preloading.
     */
    private boolean mShowCurrentTab;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the 2000 ms delayed
     * visibility hint.
     */
    private Handler mHandler = new Handler();
    /**
     * Start time of the latest request, passed to FeedUtils.prepare together with its results.
     */
    private long mTimeStamp;

    public AttentionVideoFragment() {
        // Page id sent with every statistics report here and handed to the adapter.
        mPageId = "30000003";
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void initView(View rootView) {
        // Binding must come first because the following lines use the bound views; onDestroy
        // undoes the EventBus registration.
        ButterKnife.bind(this, rootView);
        EventBusHelper.register(this);
        // The host activity must be a MainActivity, or this cast fails.
        mVideoPlayer = ((MainActivity) mActivity).getVideoPlayer(0);
        mErrorView.getRetryView().setOnClickListener(v -> {
            onRefresh();
        });
        mErrorView.setEmptyText(R.string.attention_empty_text);
        // Moves the refresh spinner's end position to twice the 48dp size.
        mRefreshLayout.setProgressViewEndTarget(true, DensityUtil.dp2px(48.0F) * 2);

        mVideoAdapter = new VideoFullScreenItemAdapter(getChildFragmentManager(), mPageId, mVideoPlayer, false);
        mVerticalRecycler.setAdapter(mVideoAdapter);
        mVerticalRecycler.setMinPageOffset(0.2f);

        mRefreshLayout.setOnRefreshListener(this);

        mVerticalRecycler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pull-to-refresh is enabled only while the first page is showing.
                if (position == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }

                Feed feed = mVideoAdapter.getItemFeed(position);
                // Item-changed events go out only while this tab is shown.
                if (mShowCurrentTab) {
                    EventBusHelper.post(new HomeListItemChangedEvent(feed));
                }
                // Loads more when fewer than 5 items lie ahead. With 20 items, position 16
                // triggers (20-16=4) but position 15 does not. Position 0 never triggers, and
                // passing false suppresses the offline toast.
                if (mVideoAdapter != null && mVideoAdapter.getCount() > 0 &&
                        (position > 0 && (mVideoAdapter.getCount() - position) < 5) && !mIsLoadingData) {
                    onLoadMore(false);
                }
                // The first time page index 2 is reached, stores the flag and opens the novice
                // guide with 2, so the guide appears only once.
                if (position == 2 && !PreferenceUtils.getBoolean("key_is_show_story", false)) {
                    PreferenceUtils.putBoolean("key_is_show_story", true);
                    NoviceBootActivity.jumpActivity(mActivity, 2);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires on each scroll state change while the last item is showing. mIsLoadingData
                // stops repeated calls from stacking requests, and true lets onLoadMore show the
                // offline toast.
                int currentPos = mVerticalRecycler.getCurrentItem();
                if (mVideoAdapter != null && mVideoAdapter.getCount() > 0
                        && (currentPos == mVideoAdapter.getCount() - 1)
                        && !mIsLoadingData) {
                    onLoadMore(true);
                }
            }
        });
        // The initial button state mirrors the saved danmu setting.
        if (DanmuSettings.isDanmuEnabled()) {
            mVideoHomeDanmuBtn.setSelected(true);
        } else {
            mVideoHomeDanmuBtn.setSelected(false);
        }

        mVideoHomeDanmuBtn.setOnClickListener(v -> {
            // Toggles the global setting, syncs the button and posts the string event to other
            // subscribers. The statistics report is sent only when danmu has just been turned off.
            DanmuSettings.setDanmuEnabled(!DanmuSettings.isDanmuEnabled());
            updateDanmuBtn();
            EventBusHelper.post("event_danmu_click");
            if (!DanmuSettings.isDanmuEnabled()) {
                StatisticsManager.report(mPageId, "874");
            }
        });

        mVideoPlayer.setOnPlayCallBackListenerListener(new VideoPlayer.PlayCallbackListener() {
            @Override
            public void onAutoPlay() {
                // A play action is reported only when the current feed has a status and a
                // non-empty source.
                if (mVideoAdapter != null && !mVideoAdapter.isEmpty()) {
                    int currentPos = mVerticalRecycler.getCurrentItem();
                    Feed feed = mVideoAdapter.getItemFeed(currentPos);
                    if (feed != null && feed.status != null && !TextUtils.isEmpty(feed.source)) {
                        int duration = mVideoPlayer.getDuration();
                        ActionBHV actionBHV = new ActionBHV();
                        actionBHV.type = "play";
                        // Both halves use integer division by 1000, so a duration of 15300 gives
                        // "15,15".
                        actionBHV.param = duration / 1000 + "," + duration / 1000;

                        ActionItem item = new ActionItem();
                        item.id = feed.status.mid;
                        item.source = feed.source;
                        UserActionManager.reportUserAction(actionBHV, item);
                    }
                }
                // play_net is wifi, else 4g, else left out, so other network types report without
                // it. onLoading and onLoadingComplete tag the network the same way.
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifi(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.is4G(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                StatisticsManager.report(mPageId, "893", params);
            }

            @Override
            public void onClickPlay() {
                StatisticsManager.report(mPageId, "880");
            }

            @Override
            public void onLoading() {
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifi(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.is4G(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                StatisticsManager.report(mPageId, "891", params);
            }

            @Override
            public void onLoadingComplete() {
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifi(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.is4G(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                StatisticsManager.report(mPageId, "892", params);
            }
        });

        // Initial load; onRefresh sends a request only when the device is online and the user is
        // logged in.
        onRefresh();
    }

    @Override
    public void updateDanmuBtn() {
        if (mVideoHomeDanmuBtn != null) {
            if (DanmuSettings.isDanmuEnabled()) {
                mVideoHomeDanmuBtn.setSelected(true);
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        }
    }

    private void getDataFromNet(long cursor) {
        // Stored before the request so that loadData can tell a refresh (-1) from a next page.
        mCursor = cursor;
        // State 2 over the default background appears only while nothing is loaded yet.
        if (mVideoAdapter.isEmpty()) {
            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
            mErrorView.setState(2);
        }
        mTimeStamp = System.currentTimeMillis();
        HttpResultSubscriber subscriber = new HttpResultSubscriber<TimelineResponse>(this) {

            @Override
            public void onSuccess(TimelineResponse result) {
                // Clears the loading guard, resets the error view to state 0 and stops the
                // spinner, then hands the result to loadData.
                mIsLoadingData = false;
                mErrorView.setBackgroundResource(0);
                mErrorView.setState(0);
                mRefreshLayout.setRefreshing(false);
                loadData(result);
            }

            @Override
            protected boolean onFailure(ApiException e) {
                mIsLoadingData = false;
                mRefreshLayout.setRefreshing(false);
                // With no items, sets state 3 over the default background; otherwise resets to
                // state 0 with no background. The result of super.onFailure is passed through.
                if (mVideoAdapter.isEmpty()) {
                    mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                    mErrorView.setState(3); //空视图
                } else {
                    mErrorView.setBackgroundResource(0);
                    mErrorView.setState(0);
                }
                return super.onFailure(e);
            }
        };
        // Requests a page size of 20 at the given cursor; the subscriber above handles success or
        // failure.
        ApiClient.getApi()
        .getTimeline(cursor, 20)
        .compose(RxSchedulers.transformer())
        .subscribe(subscriber);
    }

    private void loadData(TimelineResponse result) {
        // For a null or empty result, an empty list gets state 3. On a non-empty list, a non-null
        // result only updates mCanLoadMore from hasMore, and a null result only redraws. In this
        // branch mCursor keeps the requested value.
        if (result == null || !ListUtils.isNotEmpty(result.statuses)) {
            if (mVideoAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(3); //空视图
            } else {
                if (result != null) {
                    mCanLoadMore = result.hasMore();
                } else {
                    mVideoAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        // Prepares the new feeds with the request time before they reach the adapter.
        FeedUtils.prepare(result.statuses, mTimeStamp);

        // -1 means the response answers onRefresh: the list is replaced, the feed count is
        // reported and the pager returns to item 0.
        if(mCursor == -1L) {
            mVideoAdapter.setList(result.statuses);
            if (mCursor == -1L) {
                HashMap<String, String> params = new HashMap<>();
                params.put("expo_num", "" + result.statuses.size());
                StatisticsManager.report(mPageId, "872", params);
            }
            // A next_cursor of 0 here makes onLoadMore skip further requests.
            mCursor = result.nextCursor;
            mVerticalRecycler.setCurrentItem(0);
            if (mShowCurrentTab) {
                if (mVideoAdapter.getList() != null && mVideoAdapter.getList().size() > 0) {
                    // After 2000 ms, rechecks that the tab and the activity are still visible
                    // before marking the current item fragment visible, because either may change
                    // during the delay.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mShowCurrentTab && mActivity.isVisible()) {
                                VideoFullScreenItemFragment itemFragment = mVideoAdapter.getCurrentFragment();
                                if (itemFragment != null) {
                                    itemFragment.setUserVisibleHint(true);
                                }
                            }
                        }
                    }, 2000);

                    // Announces the first feed, or null when the list is empty.
                    EventBusHelper.post(new HomeListItemChangedEvent(mVideoAdapter.getList().get(0)));
                } else {
                    EventBusHelper.post(new HomeListItemChangedEvent(null));
                }

            }
        } else {
            // Later pages are appended: a page of 20 feeds goes after the existing ones and is
            // reported with expo_num "20".
            mCursor = result.nextCursor;
            mVideoAdapter.addList(result.statuses);
            HashMap<String, String> params = new HashMap<>();
            params.put("expo_num", "" + result.statuses.size());
            StatisticsManager.report(mPageId, "873", params);
        }
        // Checked after both branches. An empty adapter gets state 3, and the player is stopped
        // with blank info; otherwise setNeedJumpPause(false) is applied.
        if (mVideoAdapter.isEmpty()) {
            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
            mErrorView.setState(3); //空视图
            if (null != mVideoPlayer) {
                mVideoPlayer.stopVideo();
                mVideoPlayer.setVideoInfo("  ", " ");
            }
        } else {
            mVideoPlayer.setNeedJumpPause(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Updates the visibility flag and pauses or resumes the shared player to match, then
        // re-syncs the danmu button with the saved setting.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mShowCurrentTab = true;
            if (mVideoPlayer != null) {
                mVideoPlayer.resumeVideo();
            }
        } else {
            mShowCurrentTab = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.pauseVideo();
            }
        }
        updateDanmuBtn();
    }



    @Override
    public void onResume() {
        // Re-syncs the danmu button on every resume.
        updateDanmuBtn();
        super.onResume();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        // Copies the following state to every feed posted by the event's user; the adapter redraws
        // only when the event asks for it.
        boolean handled = false;
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null) {
                if (feed.status.user.id.equals(event.user.id)) {
                    handled = true;
                    feed.status.user.following = event.user.following;
                }
            }
        }

        if (handled) {
            if (event.needRefresh) {
                mVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        // Updates the like state and count in place on every feed with the same mid, without
        // notifying the adapter.
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null) {
                if (feed.status.mid.equals(event.feed.status.mid)) {
                    feed.status.setLike(event.feed.status.isLike());
                    feed.status.like_count = event.feed.status.like_count;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        boolean handled = false;
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null) {
                if (feed.status.mid.equals(event.feed.status.mid)) {
                    handled = true;
                    // An empty comment count is stored as "0"; the adapter redraws once if any
                    // feed matched.
                    if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                        feed.status.comment_count = "0";
                    } else {
                        feed.status.comment_count = event.feed.status.comment_count;
                    }
                }
            }
        }
        if (handled) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateInvalidVideo event) {
        if (mVideoAdapter != null && mVideoAdapter.getList() != null && mVideoAdapter.getList().size() > 0) {
            for (Feed feed : mVideoAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null) {
                    // Replaces the first video of each matching feed with the event's first video,
                    // and redraws once per match.
                    if (feed.status.mid.equals(event.mFeed.status.mid)) {
                        if (feed.status.videos != null && feed.status.videos.size() > 0) {
                            feed.status.videos.set(0, event.mFeed.status.videos.get(0));
                            mVideoAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (mVideoAdapter != null && mVideoAdapter.getList() != null) {
            int count = mVideoAdapter.getCount();
            if (count > 0) {
                // Walks backwards so that removing index i does not shift the items still to be
                // visited.
                for (int i = count - 1; i>= 0; i--) {
                    Feed feed = mVideoAdapter.getList().get(i);
                    if (feed != null && feed.status != null
                            && event.feed != null && event.feed.status != null
                            && !TextUtils.isEmpty(feed.status.mid)) {
                        if (feed.status.mid.equals(event.feed.status.mid)) {
                            int index;
                            // count is the size before removal. Deleting the last of 5 items (i=4)
                            // targets 3, the new last item; deleting i=2 targets 2, the item that
                            // moved up into that slot.
                            if (i == count - 1) {
                                index = count - 2;
                            } else {
                                index = i;
                            }
                            mVideoAdapter.getList().remove(i);
                            mVideoAdapter.notifyDataSetChanged();
                            if (mVideoAdapter.isEmpty()) {
                                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                                mErrorView.setState(3);
                            } else {
                                // No jump happens when the target is out of range or 0 or less,
                                // for example -1 when count was 1. The loop then goes on scanning
                                // earlier items.
                                if (index > mVideoAdapter.getCount() -1 || index <= 0) {
                                    continue;
                                } else {
                                    mVerticalRecycler.setCurrentItem(index);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Preloads only the next item, and only while this tab and activity are showing and the
        // device is on wifi or the all-network mode allows it.
        if ("event_download_next_video".equals(event)) {
            if (mVideoAdapter == null || mVideoAdapter.getCount() <= 0) {
                return;
            }
            if (mVerticalRecycler == null) {
                return;
            }
            if (mShowCurrentTab && mActivity.isVisible()) {
                if (NetworkUtils.isWifi(CameraApplication.instance) || VideoNetMode.currentMode == VideoNetMode.MODE_ALL_NETWORK) {
                    int currentPos = mVerticalRecycler.getCurrentItem();
                    // No preload happens when the current item is the last one.
                    if (currentPos + 1 < mVideoAdapter.getCount()) {
                        Feed nextFeed = mVideoAdapter.getList().get(currentPos + 1);
                        if (nextFeed != null && nextFeed.status != null) {
                            if (nextFeed.status.videos != null && nextFeed.status.videos.size() > 0) {
                                String videoUrl = nextFeed.status.videos.get(0).getVideoUrl();
                                //判断是否已经缓存过了
                                boolean isCache = CameraApplication.instance.getProxyCacheServer().isCached(videoUrl + "&flagid=" + nextFeed.status.mid);
                                // The cache is checked with the video URL plus "&flagid=" and the
                                // mid appended; a next video that is already cached is not
                                // preloaded again.
                                if (!isCache && (VideoNetMode.currentMode == VideoNetMode.MODE_ALL_NETWORK || NetworkUtils.isWifi(CameraApplication.instance))) {
                                    VideoPreloader.INSTANCE.preload(nextFeed.status.videos.get(0).getVideoUrl(), nextFeed.status.mid);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Online, logged in and idle: sets the guard and the spinner and asks for the first page
        // with -1, which replaces the list. When logged out or busy, it does nothing.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (UserManager.isLogin() && !mIsLoadingData) {
                mIsLoadingData = true;
                mRefreshLayout.setRefreshing(true);
                getDataFromNet(-1L);
            }
        } else {
            // Offline: clears the guard, shows a toast, stops the spinner and, if no items are
            // loaded, sets state 1.
            mIsLoadingData = false;
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            if (mVideoAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(1);
            }
        }
    }

    private void onLoadMore(boolean isAutoScrool) {
        // Stops once a page has reported no more; each early return clears the guard.
        if (!mCanLoadMore) {
            mIsLoadingData = false;
            return;
        }
        // Offline, the toast appears only in the last-item scroll case.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            if (isAutoScrool) {
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            }
            mIsLoadingData = false;
            return;
        }
        // A cursor of 0 matches hasMore being false, so no request is sent.
        if (!mIsLoadingData && mVideoAdapter.getList() != null && mCursor != 0) {
            mIsLoadingData = true;
            getDataFromNet(mCursor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBusHelper.unregister(this);
    }

    @Override
    public Feed getCurrentData() {
        // Returns the feed the adapter resolves for the pager's current position.
        int currentPos = mVerticalRecycler.getCurrentItem();
        return mVideoAdapter.getItemFeed(currentPos);
    }
}
