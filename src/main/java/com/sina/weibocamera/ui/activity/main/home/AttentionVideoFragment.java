/*
 * Shows the followed-users video feed as a vertical pager of full-screen items, fetched from the
 * timeline service page by page with a string cursor. initView wires the pager, danmaku button and
 * player callbacks, then calls onRefresh. onRefresh and onLoadMore set mIsLoadingData and call
 * getDataFromNet, whose subscriber clears it and passes the response to loadData, which replaces
 * the list when the cursor is "-1" and appends otherwise. Event-bus handlers patch follow, like,
 * comment, video and delete changes into the adapter's list in place. mShowCurrentTab, set only in
 * onHiddenChanged, gates item-changed events, delayed visibility and next-video prefetch.
 */
package com.sina.weibocamera.ui.activity.main.home;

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
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.VideoCacheManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.manager.DownloadManager;
import com.sina.weibocamera.manager.api.ApiProvider;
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
import com.sina.weibocamera.ui.activity.video.VideoFullScreenItemAdapter;
import com.sina.weibocamera.ui.activity.video.VideoFullScreenItemFragment;
import com.sina.weibocamera.ui.view.DoubleClickGuideView;
import com.sina.weibocamera.ui.view.video.PlayPermission;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.utils.FeedActions;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：Fragment of attention tab in home/video page<br/>
 */

public class AttentionVideoFragment extends BaseVideoFragment {
    @BindView(R.id.video_home_danmu_btn)
    ImageView mVideoHomeDanmuBtn;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.video_home_vertical_recycler)
    VerticalViewPager mVerticalRecycler;
    @BindView(R.id.double_click_guide)
    DoubleClickGuideView mDoubleClickGuideView;

    /**
     * Owns the feed list; the event handlers read and mutate its getList() directly.
     */
    private VideoFullScreenItemAdapter mVideoAdapter;

    /**
     * "-1" marks a first page or refresh and makes loadData replace the list; a cursor of "0"
     * stops onLoadMore from requesting more.
     */
    private String mCursor = "-1";
    /**
     * Reset to true on every refresh; set from hasMore() only when a page comes back with no
     * statuses.
     */
    private boolean mCanLoadMore = true;
    /**
     * Start time of the latest request, later passed to FeedActions.filterFeeds with that
     * response's statuses.
     */
    private long mTimeStamp;
    /**
     * Guards against overlapping requests: callers set it before getDataFromNet, and both
     * subscriber callbacks and the early exits of onLoadMore clear it.
     */
    private boolean mIsLoadingData;

    /**
     * Starts false and becomes true only through onHiddenChanged(false).
     */
    private boolean mShowCurrentTab;

    /**
     * Player shared through MainActivity for the attention index, handed to the adapter and
     * reporting playback through the callback set in initView.
     */
    private VideoPlayer mVideoPlayer;
    /**
     * Created with the fragment, so it posts to the thread that built it; used only for the
     * delayed visibility hint after a refresh.
     */
    private Handler mHandler = new Handler();

    public AttentionVideoFragment() {
        super();
        // Every DataCollectionManager event from this fragment, and the adapter, is tagged with
        // this page id.
        mPageId = "30000003";
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain all four ids bound by the view binding, or binding fails.
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    /**
     * Order matters: views are bound first, the player is fetched before the adapter and callback
     * use it, and onRefresh runs last once every listener is in place; the host activity must be a
     * MainActivity because of the cast.
     */
    @Override
    public void initView(View view) {
        ButterKnife.bind(this, view);
        EventBusUtils.registerSafely(this);
        mVideoPlayer = ((MainActivity) mActivity).getVideoPlayer(HomeFragment.INDEX_ATTENTION);
        mErrorView.getErrorButton().setOnClickListener((v) -> onRefresh());
        mErrorView.setMessage(R.string.attention_empty_text);
        // Spinner end target is twice 48dp in pixels, e.g. 144px at density 3 gives 288px.
        int dpValue = DensityUtil.dpToPx(48.0f) * 2;
        mRefreshLayout.setProgressViewEndTarget(true, dpValue);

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
                //在第一个item才可以预览刷新
                if (position == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }
                // Looked up before the visibility check so the event carries the newly selected
                // feed.
                Feed feed = mVideoAdapter.getItemFeed(position);
                if (mShowCurrentTab) {
                    EventBusUtils.postEvent(new HomeListItemChangedEvent(feed));
                }

                // Loads the next page quietly when fewer than five items remain past the
                // selection, e.g. with 20 items selecting index 16 leaves 4 and triggers
                // onLoadMore(false); position 0 never triggers it.
                if (mVideoAdapter != null && mVideoAdapter.getCount() > 0 &&
                        position > 0 && mVideoAdapter.getCount() - position < 5 && !mIsLoadingData) {
                    onLoadMore(false);
                }

                // One-time guide on reaching the third item; the flag is stored before jumping so
                // it is never shown twice.
                if (position == 2 && !PreferenceUtil2.getBoolean("key_is_show_story", false)) {
                    PreferenceUtil2.putBoolean("key_is_show_story", true);
                    NoviceBootActivity.jumpActivity(mActivity, NoviceBootActivity.FIRST_SHOW_STORY);
                }
                mDoubleClickGuideView.hide();

            }

            // Any scroll-state change while on the last item asks for more with an error toast,
            // covering a user pushing past the end before the quiet prefetch has returned.
            @Override
            public void onPageScrollStateChanged(int state) {
                int index = mVerticalRecycler.getCurrentItem();
                if (mVideoAdapter != null && mVideoAdapter.getCount() > 0 && index == mVideoAdapter.getCount() - 1 && !mIsLoadingData) {
                    onLoadMore(true);
                }
            }
        });
        if (AppSettings.isShowDanmaku()) {
            mVideoHomeDanmuBtn.setSelected(true);
        } else {
            mVideoHomeDanmuBtn.setSelected(false);
        }
        // Flips the global danmaku setting, redraws the button and broadcasts "event_danmu_click"
        // so other subscribers can follow; only turning it off is logged.
        mVideoHomeDanmuBtn.setOnClickListener((view1) -> {
            AppSettings.setShowDanmaku(!AppSettings.isShowDanmaku());
            updateDanmuBtn();
            EventBusUtils.postEvent("event_danmu_click");
            //弹幕关闭时打点
            if (!AppSettings.isShowDanmaku()) {
                DataCollectionManager.onEvent(mPageId, "874");
            }
        });
        // Each callback logs a page event with a play_net attribute; when neither Wi-Fi nor mobile
        // is reported the attribute map stays empty.
        mVideoPlayer.setOnPlayCallBackListenerListener(new VideoPlayer.PlayCallback() {
            @Override
            public void onSeekComplete2() {
                if (mVideoAdapter != null && !mVideoAdapter.isEmpty()) {
                    int index = mVerticalRecycler.getCurrentItem();
                    Feed curFeed = mVideoAdapter.getItemFeed(index);
                    // The play report needs a status and a non-empty source; its param is the
                    // duration in whole seconds twice, e.g. 15500 ms gives "15,15".
                    if (curFeed != null && curFeed.status != null && !TextUtils.isEmpty(curFeed.source)) {
                        int duration = mVideoPlayer.getDuration();
                        ActionInfo actionInfo = new ActionInfo();
                        actionInfo.type = "play";
                        actionInfo.param = duration / 1000 + "," + duration / 1000;

                        ItemInfo itemInfo = new ItemInfo();
                        itemInfo.id = curFeed.status.mid;
                        itemInfo.source = curFeed.source;
                        BehaviorReporter.sendReport(actionInfo, itemInfo);
                    }
                    // The double-click guide is shown whenever the list has items, even if the
                    // report was skipped.
                    mDoubleClickGuideView.show();
                }
                Map<String, String> attributes = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    attributes.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    attributes.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams(mPageId, "893", attributes);

            }

            @Override
            public void onPlayRequest() {
                DataCollectionManager.onEvent(mPageId, "880");

            }

            @Override
            public void onPlayStarted() {
                Map<String, String> attributes = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    attributes.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    attributes.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams(mPageId, "891", attributes);

            }

            @Override
            public void onPlayProgress3s() {
                Map<String, String> attributes = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    attributes.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    attributes.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams(mPageId, "892", attributes);
            }
        });
        // Initial load only after the pager, button and player listeners are set.
        onRefresh();
    }

    @Override
    public void updateDanmuBtn() {
        if (mVideoHomeDanmuBtn != null) {
            if (AppSettings.isShowDanmaku()) {
                mVideoHomeDanmuBtn.setSelected(true);
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        }
    }

    /**
     * Stores the new cursor before the request so loadData can tell a refresh ("-1") from an
     * append; the previous value is restored on error so the next load retries the same page.
     */
    private void getDataFromNet(final String cursor) {
        String previousCursor = mCursor;
        mCursor = cursor;
        // The loading state is only shown over an empty list, so a refresh does not cover videos
        // already on screen.
        if (mVideoAdapter.isEmpty()) {
            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
            mErrorView.setState(ErrorView.STATE_LOADING);
        }
        mTimeStamp = System.currentTimeMillis();

        HttpResultSubscriber<TimelineResponse> subscriber = new HttpResultSubscriber<TimelineResponse>(this) {
            @Override
            public void onSuccess(TimelineResponse response) {
                // Clears loading state and the error view before loadData, which may set the empty
                // state again.
                mIsLoadingData = false;
                mErrorView.setBackgroundResource(0);
                mErrorView.setState(ErrorView.STATE_NONE);
                mRefreshLayout.setRefreshing(false);
                loadData(response);
            }

            @Override
            protected boolean showError(ApiException error) {
                // Restores the cursor, then shows the empty state only if nothing has been loaded;
                // the base class's showError still decides the return value.
                mIsLoadingData = false;
                mCursor = previousCursor;
                mRefreshLayout.setRefreshing(false);
                if (mVideoAdapter.isEmpty()) {
                    mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                    mErrorView.setState(ErrorView.STATE_EMPTY);
                } else {
                    mErrorView.setBackgroundResource(0);
                    mErrorView.setState(ErrorView.STATE_NONE);
                }
                return super.showError(error);
            }
        };
        // Pages of 20 are requested on an I/O scheduler and delivered on the main thread, where
        // the subscriber touches views.
        ApiProvider.getService().getTimeline(cursor, 20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(subscriber);
    }

    /**
     * On a null or empty page the cursor is not advanced: an empty list gets the empty state, a
     * non-empty list takes hasMore() as the new mCanLoadMore so an exhausted feed stops loading,
     * and a null response only redraws.
     */
    private void loadData(TimelineResponse response) {
        if (response == null || !ListUtils.isNotEmpty(response.statuses)) {
            if (mVideoAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(ErrorView.STATE_EMPTY);
            } else if (response != null) {
                mCanLoadMore = response.hasMore();
            } else {
                mVideoAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Runs with the request timestamp before the statuses reach the adapter; any return value
        // is ignored.
        FeedActions.filterFeeds(response.statuses, mTimeStamp);

        // Refresh path: replaces the list, re-enables loading, logs the page size, takes the
        // server cursor and returns to the first item.
        if ("-1".equals(mCursor)) {
            mVideoAdapter.setList(response.statuses);
            mCanLoadMore = true;
            Map<String, String> params = new HashMap<>();
            params.put("expo_num", "" + response.statuses.size());
            DataCollectionManager.onEventWithParams(mPageId, "872", params);
            mCursor = response.cursor;
            mVerticalRecycler.setCurrentItem(0);
            if (mShowCurrentTab) {
                if (mVideoAdapter.getList() != null && mVideoAdapter.getList().size() > 0) {
                    // After 2000 ms the current item fragment is marked visible, rechecking tab
                    // and activity visibility because either may change during the delay.
                    mHandler.postDelayed(() -> {
                        if (mShowCurrentTab && mActivity != null && mActivity.isVisible()) {
                            VideoFullScreenItemFragment fragment = mVideoAdapter.getCurrentFragment();
                            if (fragment != null) {
                                fragment.setUserVisibleHint(true);
                            }
                        }
                    }, 2000);
                    // The first feed is announced at once, so listeners do not wait for the
                    // delayed visibility hint.
                    EventBusUtils.postEvent(new HomeListItemChangedEvent(mVideoAdapter.getList().get(0)));
                } else {
                    EventBusUtils.postEvent(new HomeListItemChangedEvent(null));
                }
            }
        } else {
            // Append path: advances the cursor and logs the number of appended statuses under its
            // own event id.
            mCursor = response.cursor;
            mVideoAdapter.addList(response.statuses);
            Map<String, String> params = new HashMap<>();
            params.put("expo_num", "" + response.statuses.size());
            DataCollectionManager.onEventWithParams(mPageId, "873", params);
        }
        // If the adapter is still empty after the update, the empty state is shown and the player
        // is reset with a whitespace-only data source.
        if (mVideoAdapter.isEmpty()) {
            mErrorView.setBackgroundResource(R.drawable.video_default_bg);
            mErrorView.setState(ErrorView.STATE_EMPTY);
            if (mVideoPlayer != null) {
                mVideoPlayer.reset();
                mVideoPlayer.setDataSource("  ");
            }
        }
    }

    /**
     * Showing the tab sets mShowCurrentTab and calls autoPlay; hiding clears it and calls
     * togglePause; the button is redrawn either way.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mShowCurrentTab = true;
            if (mVideoPlayer != null) {
                mVideoPlayer.autoPlay();
            }
        } else {
            mShowCurrentTab = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.togglePause();
            }
        }
        updateDanmuBtn();
    }

    @Override
    public void onResume() {
        // Redrawn on every resume because the danmaku setting is global and can change while this
        // fragment is in the background.
        updateDanmuBtn();
        super.onResume();
    }

    /**
     * Copies the following flag to every feed by the event's user; a feed with a mid must also
     * have a user, since user.id is read without a check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        boolean isFollowing = false;
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null && feed.status.user.id.equals(event.user.id)) {
                feed.status.user.following = event.user.following;
                isFollowing = true;
            }
        }
        // Redraws only if some feed matched and the event asks for it; otherwise the new flag
        // appears on the next bind.
        if (isFollowing && event.needRefresh) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates like state and count of the matching feed in place without notifying the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null && feed.status.mid.equals(event.feed.status.mid)) {
                feed.status.setLike(event.feed.status.isLike());
                feed.status.like_count = event.feed.status.like_count;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status != null && feed.status.mid != null && feed.status.mid.equals(event.feed.status.mid)) {
                // An empty comment count from the event is stored as "0".
                if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                    feed.status.comment_count = "0";
                } else {
                    feed.status.comment_count = event.feed.status.comment_count;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateInvalidVideo event) {
        if (mVideoAdapter != null && mVideoAdapter.getList() != null && mVideoAdapter.getList().size() > 0) {
            for (Feed feed : mVideoAdapter.getList()) {
                if (feed.status != null && feed.status.mid != null && feed.status.mid.equals(event.mFeed.status.mid)) {
                    if (feed.status.videos != null && feed.status.videos.size() > 0) {
                        // Replaces the first video of each matching feed and redraws after every
                        // replacement.
                        feed.status.videos.set(0, event.mFeed.status.videos.get(0));
                        mVideoAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Walks the list from the end so a removal never shifts an index still to be visited.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (mVideoAdapter != null && mVideoAdapter.getList() != null) {
            int count = mVideoAdapter.getCount();
            if (count > 0) {
                for (int i = count - 1; i >= 0; i--) {
                    Feed feed = mVideoAdapter.getList().get(i);
                    if (feed == null || feed.status == null || event.feed == null || event.feed.status == null ||
                            TextUtils.isEmpty(feed.status.mid) || !feed.status.mid.equals(event.feed.status.mid)) {
                        continue;
                    }
                    // The next selection stays at i, or i-1 when the last item is removed, e.g.
                    // with 5 items deleting index 4 selects 3 and deleting index 2 selects 2, the
                    // item that followed it.
                    int nextselectedPosition = i;
                    if (i == count - 1) {
                        nextselectedPosition = i - 1;
                    }
                    mVideoAdapter.getList().remove(i);
                    mVideoAdapter.notifyDataSetChanged();
                    if (mVideoAdapter.isEmpty()) {
                        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                        mErrorView.setState(ErrorView.STATE_EMPTY);
                    } else {
                        // A target of 0 is never set explicitly, so deleting the first item leaves
                        // the pager to choose.
                        if (nextselectedPosition <= mVideoAdapter.getCount() - 1 && nextselectedPosition > 0) {
                            mVerticalRecycler.setCurrentItem(nextselectedPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * "event_download_next_video" starts downloading the next item's first video when the tab and
     * activity are visible, the video is not cached, and Wi-Fi is on or PlayPermission.mode is
     * MODE_ONCE; "event_hide_double_click_novice" hides the guide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("event_download_next_video".equals(event)) {
            if (mVideoAdapter != null && mVideoAdapter.getCount() > 0 && mVerticalRecycler != null && mShowCurrentTab && mActivity.isVisible()) {
                if (NetworkUtils.isWifiConnected(CameraApplication.instance) || PlayPermission.mode == PlayPermission.MODE_ONCE) {
                    int index = mVerticalRecycler.getCurrentItem();
                    if ((index + 1) < mVideoAdapter.getCount()) {
                        Feed feed = mVideoAdapter.getList().get(index + 1);
                        if (feed != null && feed.status != null && feed.status.videos != null && feed.status.videos.size() > 0) {
                            String url = feed.status.videos.get(0).getVideoUrl();
                            if (!VideoCacheManager.getInstance().isCached(url)) {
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
     * Online, logged in and idle: shows the spinner and requests the first page; logged out: does
     * nothing; offline: toasts, stops the spinner and shows the error state only over an empty
     * list.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (UserSession.isLoggedIn()) {
                if (!mIsLoadingData) {
                    mIsLoadingData = true;
                    mRefreshLayout.setRefreshing(true);
                    getDataFromNet("-1");
                }
            }
        } else {
            mIsLoadingData = false;
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            if (mVideoAdapter.isEmpty()) {
                mErrorView.setBackgroundResource(R.drawable.video_default_bg);
                mErrorView.setState(ErrorView.STATE_ERROR);
            }
        }
    }

    /**
     * Stops when no more pages are expected or the network is down, toasting only if toastError is
     * set, and never requests with cursor "0"; each early exit clears mIsLoadingData so later
     * attempts are not blocked.
     */
    private void onLoadMore(boolean toastError) {
        if (!mCanLoadMore) {
            mIsLoadingData = false;
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            if (toastError) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            }
            mIsLoadingData = false;
            return;
        }
        if (!mIsLoadingData && mVideoAdapter.getList() != null &&
                !"0".equals(mCursor)) {
            mIsLoadingData = true;
            getDataFromNet(mCursor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView so events stop reaching this fragment after it is
        // destroyed.
        EventBusUtils.unregisterSafely(this);
    }

    @Override
    public Feed getCurrentData() {
        int index = mVerticalRecycler.getCurrentItem();
        return mVideoAdapter.getItemFeed(index);
    }

}
