/*
 * Shows a vertical, full-screen pager of video feeds inside VideoListActivity and keeps it filled
 * and in sync. initView binds the views, registers for events, wires the pager and player
 * callbacks, then calls initData. initData either fetches one feed by id or loads the activity's
 * static feed list. Scrolling near the end calls onLoadMore, which picks the user timeline,
 * recommendation or topic request by mFromPage. Each request appends results to both the adapter
 * and VideoListActivity.mFeeds and advances mCursor, while mIsLoadingData keeps requests from
 * overlapping. Event handlers apply follow, like, video and delete changes and prefetch the next
 * video, and updateData and onDestroyView hand back the cursor and position.
 */
package com.sina.weibocamera.ui.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.VideoCacheManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.DownloadManager;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.JumpToPosEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.model.response.UserShowResponse;
import com.sina.weibocamera.ui.view.DoubleClickGuideView;
import com.sina.weibocamera.ui.view.video.PlayPermission;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.utils.FeedActions;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends BaseFragment {
    /**
     * updateData uses these two extra keys to return the paging cursor and the current page to the
     * caller through setResult.
     */
    public static final String KEY_VIDEO_LIST_CURSOR = "key_cursor";

    public static final String KEY_VIDEO_LIST_POSITION = "key_position";

    /**
     * Sent unchanged as the "feature" parameter of the user timeline request.
     */
    private final static int FEATURE_VIDEO = 248;

    @BindView(R.id.video_vertical_recycler)
    VerticalViewPager mVerticalRecycler;

    @BindView(R.id.video_home_danmu_btn)
    ImageView mVideoHomeDanmuBtn;

    @BindView(R.id.double_click_guide)
    DoubleClickGuideView mDoubleClickGuideView;

    private int mFromPage;
    /**
     * Paging cursor, "-1" when none is supplied; for the user and topic sources, a cursor of "0"
     * makes onLoadMore skip the request.
     */
    private String mCursor = "-1";
    private int mTopicId;
    /**
     * initData sets this to true only when mFromPage is not KEY_FROM_OTHER. It stays false on the
     * single-feed path, which returns before that assignment.
     */
    private boolean mCanLoadMore = false;

    private VideoFullScreenItemAdapter mVideoAdapter;
    /**
     * Keeps paging to one request at a time. onLoadMore sets it, and a non-empty page or an error
     * clears it.
     */
    private boolean mIsLoadingData;


    /**
     * Player owned by the host activity, and taken only when the host is a VideoListActivity.
     */
    private VideoPlayer mVideoPlayer;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void initView(View contentView) {
        // Binding must come before any use of the @BindView fields. Registering lets the
        // @Subscribe handlers below receive events until onDestroy unregisters.
        ButterKnife.bind(this, contentView);
        EventBusUtils.registerSafely(this);

        if (mActivity instanceof VideoListActivity) {
            mVideoPlayer = ((VideoListActivity) mActivity).getVideoPlayer();
        }

        mVideoAdapter = new VideoFullScreenItemAdapter(getFragmentManager(), "30000004", mVideoPlayer, true);
        mVerticalRecycler.setAdapter(mVideoAdapter);
        mVideoAdapter.notifyDataSetChanged();
        mVerticalRecycler.setMinPageOffset(0.2f);
        // 添加滑动监听
        mVerticalRecycler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ignores positions past the list; otherwise the selected feed's author becomes
                // the activity's current user.
                if (position < mVideoAdapter.getCount()) {
                    ((VideoListActivity) mActivity).setUser(mVideoAdapter.getList().get(position).status.user);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Prefetch trigger: once the current page is within the last five, another page is
                // requested. For example, with 20 pages, current item 15 or later qualifies. This
                // runs on every scroll state change, so the mIsLoadingData check stops repeat
                // calls while a request is pending.
                int currentItem = mVerticalRecycler.getCurrentItem();
                if (mVideoAdapter != null) {
                    int count = mVideoAdapter.getCount();
                    if (count > 0) {
                        if (currentItem >= (count - 5) && !mIsLoadingData) {
                            onLoadMore();
                        }
                    }
                }
            }
        });

        // The button's selected state mirrors the stored danmaku setting.
        if (AppSettings.isShowDanmaku()) {
            mVideoHomeDanmuBtn.setSelected(true);
        } else {
            mVideoHomeDanmuBtn.setSelected(false);
        }

        mVideoHomeDanmuBtn.setOnClickListener(v -> {

            // The stored setting is flipped first, then broadcast, so listeners read the new
            // value. The button state and the analytics event follow that new value, and the event
            // is sent only when turning it on.
            AppSettings.setShowDanmaku(!AppSettings.isShowDanmaku());
            EventBusUtils.postEvent("event_danmu_click");

            if (AppSettings.isShowDanmaku()) {
                mVideoHomeDanmuBtn.setSelected(true);
                DataCollectionManager.onEvent("30000004", "874");
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        });

        // Clears any state left on the error view, which exists because hasErrorView returns true.
        mErrorView.reset();

        // Playback callbacks feed analytics. The network-tagged events set play_net to "wifi", or
        // to "4g" for any mobile connection, and leave it out when neither is connected.
        mVideoPlayer.setOnPlayCallBackListenerListener(new VideoPlayer.PlayCallback() {
            @Override
            public void onSeekComplete2() {
                if (mVideoAdapter != null && !mVideoAdapter.isEmpty()) {
                    // The report describes the feed on the current page, looked up through the
                    // adapter.
                    int item = mVerticalRecycler.getCurrentItem();
                    Feed feed = mVideoAdapter.getItemFeed(item);
                    if (feed != null && feed.status != null) {
                        // Only feeds with a source tag are reported, such as "push" set by
                        // getSingleFeed.
                        if (!TextUtils.isEmpty(feed.source)) {
                            int duration = mVideoPlayer.getDuration();
                            ActionInfo actionInfo = new ActionInfo();
                            actionInfo.type = "play";
                            // Integer division by 1000 drops the remainder; e.g. a duration of
                            // 65400 becomes 65 and is sent twice as "65,65".
                            actionInfo.param = duration / 1000 + "," + duration / 1000;
                            ItemInfo itemInfo = new ItemInfo();
                            itemInfo.id = feed.status.mid;
                            itemInfo.source = feed.source;
                            BehaviorReporter.sendReport(actionInfo, itemInfo);
                        }
                    }
                    // The double-click guide is shown after every seek completion while the list
                    // is non-empty, whether or not a report was sent.
                    mDoubleClickGuideView.show();
                }
                // This event is sent even when the adapter is empty.
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams("30000004", "893", params);
            }

            @Override
            public void onPlayRequest() {
                DataCollectionManager.onEvent("30000004", "880");
            }

            @Override
            public void onPlayStarted() {
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams("30000004", "891", params);
            }

            @Override
            public void onPlayProgress3s() {
                ArrayMap<String, String> params = new ArrayMap<>();
                if (NetworkUtils.isWifiConnected(CameraApplication.instance)) {
                    params.put("play_net", "wifi");
                } else if (NetworkUtils.isMobileConnected(CameraApplication.instance)) {
                    params.put("play_net", "4g");
                }
                DataCollectionManager.onEventWithParams("30000004", "892", params);
            }
        });

        initData();
    }

    /**
     * Without arguments nothing is loaded. A non-empty key_feed_id wins over everything else: only
     * that feed is fetched, and paging stays disabled.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) return;

        if (!TextUtils.isEmpty(bundle.getString("key_feed_id"))) {
            getSingleFeed(bundle.getString("key_feed_id"));
            return;
        }

        // List path: the cursor, source page and topic id come from the arguments. The source page
        // is read under the key spelled "key_form_page", and missing values fall back to "-1",
        // KEY_FROM_OTHER and -1.
        mCursor = bundle.getString(KEY_VIDEO_LIST_CURSOR, "-1");
        mFromPage = bundle.getInt("key_form_page", VideoListActivity.KEY_FROM_OTHER);
        mTopicId = bundle.getInt("key_topic_id", -1);
        int index = bundle.getInt("key_index", 0);
        // Feeds come from the activity's static list, which the load requests and the delete
        // handler also change.
        List<Feed> feeds = VideoListActivity.mFeeds;
        if (feeds.size() != 0) {
            mVideoAdapter.setList(feeds);
            // Opens on the page the caller had shown. The first feed's author becomes mUser, which
            // is later used as the ouid for user timeline paging.
            mVerticalRecycler.setCurrentItem(index);
            if (feeds.get(0).status != null) {
                mUser = feeds.get(0).status.user;
            }
        }
        mCanLoadMore = mFromPage != VideoListActivity.KEY_FROM_OTHER;
    }

    /**
     * Author whose timeline is paged. It is set from the first feed or from the single fetched
     * feed, and requestVideoFromUser ignores responses for any other user.
     */
    private User mUser;

    /**
     * Start time of the latest request. It is stamped onto a fetched video and passed to
     * FeedActions.filterFeeds with each loaded page.
     */
    private long mTimeStamp;

    private void getSingleFeed(final String feedId) {
        mTimeStamp = System.currentTimeMillis();
        ApiProvider.getService().getFeedDetail(NumberUtil2.parseLong(feedId))
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<Feed>(this) {
                    @Override
                    protected void onSuccess(Feed feed) {
                        if (feed != null) {
                            if ((feed.status != null) && (ListUtils.isNotEmpty(feed.status.videos)) &&
                                    (feed.status.videos.get(0) != null)) {
                                // Only the first video of the feed is stamped, and only after
                                // checking that status, the videos list and its first entry exist.
                                feed.status.videos.get(0).setTimeStamp(mTimeStamp);
                            }
                            // Tagging the feed "push" makes onSeekComplete2 send a behaviour
                            // report for it.
                            feed.source = "push";
                            mVideoAdapter.addData(feed);
                            if (feed.status != null) {
                                mUser = feed.status.user;
                                ((VideoListActivity) mActivity).setUser(feed.status.user);
                            }
                        }
                        // The error view is cleared even when the response feed is null.
                        mErrorView.setState(ErrorView.STATE_NONE);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // On failure, an error with a retry is shown: a click switches to loading
                        // and repeats the request with the same feed id.
                        mErrorView.setState(ErrorView.STATE_ERROR).setMessage(R.string.network_error);
                        mErrorView.setOnClickListener(v -> {
                            mErrorView.setState(ErrorView.STATE_LOADING);
                            getSingleFeed(feedId);
                        });
                        return super.showError(e);
                    }
                });
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    /**
     * The null check covers calls from setUserVisibleHint and onResume before initView has bound
     * the button.
     */
    public void updateDanmuBtn() {
        if (mVideoHomeDanmuBtn != null)
            if (AppSettings.isShowDanmaku()) {
                mVideoHomeDanmuBtn.setSelected(true);
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        // Every feed by the followed user gets the new following flag. The pages are redrawn only
        // if at least one feed matched and the event asks for a refresh.
        boolean statusChanged = false;
        for (Feed f : mVideoAdapter.getList()) {
            if (f.status.mid != null && f.status.user.id.equals(event.user.id)) {
                f.status.user.following = event.user.following;
                statusChanged = true;
            }
        }
        if (statusChanged) {
            if(event.needRefresh) {
                mVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        // Copies the like users, like state and count onto each feed with the same mid; no redraw
        // is requested here.
        for (Feed f : mVideoAdapter.getList()) {
            if (f.status.mid != null && f.status.mid.equals(event.feed.status.mid)) {
                f.likeUsers = event.feed.likeUsers;
                f.status.setLike(event.feed.status.isLike());
                f.status.like_count = event.feed.status.like_count;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateInvalidVideo event){
        if (mVideoAdapter != null && mVideoAdapter.getList() != null &&  mVideoAdapter.getList().size() > 0){
            for (Feed f : mVideoAdapter.getList()) {
                // Feeds without a status or mid are skipped, so the equals call below has a
                // receiver.
                if (f.status == null || f.status.mid == null){
                    continue;
                }
                // A matching feed with at least one video gets its first video replaced by the
                // event's, and the adapter is notified once per match.
                if (f.status.mid.equals(event.mFeed.status.mid) && f.status.videos != null && f.status.videos.size() > 0){
                    f.status.videos.set(0, event.mFeed.status.videos.get(0));
                    mVideoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        // The deleted feed is removed from both the adapter list and the static list. If no pages
        // remain, the activity closes.
        if (mVideoAdapter == null || mVideoAdapter.isEmpty()) return;
        mVideoAdapter.getList().remove(event.feed);
        VideoListActivity.mFeeds.remove(event.feed);
        mVideoAdapter.notifyDataSetChanged();
        if (mVideoAdapter.getCount() == 0) {
            mActivity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        if ("event_download_next_video".equals(msg)) {
            // Prefetches the next video only while the activity is visible and the list and pager
            // exist. On a connection other than Wi-Fi it does so only when PlayPermission.mode is
            // MODE_ONCE.
            if (!mActivity.isVisible()) return;
            if (mVideoAdapter == null || mVideoAdapter.getCount() <= 0 || mVerticalRecycler == null)
                return;
            if (!NetworkUtils.isWifiConnected(CameraApplication.instance) && PlayPermission.mode != PlayPermission.MODE_ONCE)
                return;
            int currentItem = mVerticalRecycler.getCurrentItem();
            // Only the page after the current one is considered; e.g. on the last of four pages,
            // nothing is downloaded.
            if (currentItem + 1 < mVideoAdapter.getCount()) {
                final Feed feed = mVideoAdapter.getList().get(currentItem + 1);
                if (feed == null || feed.status == null || feed.status.videos == null || feed.status.videos.size() <= 0) {
                    return;
                }
                String url = feed.status.videos.get(0).getVideoUrl();
                // The download starts only if the URL is not already cached, and the network
                // condition is checked again.
                if (!VideoCacheManager.getInstance().isCached(url)
                        && (PlayPermission.mode == PlayPermission.MODE_ONCE || NetworkUtils.isWifiConnected(CameraApplication.instance))) {
                    DownloadManager.instance.startDownload(feed.status.videos.get(0).getVideoUrl(), feed.status.mid);
                }
            }
        }else if ("event_hide_double_click_novice".equals(msg)){//收到关闭双击引导浮层的消息
            mDoubleClickGuideView.hide();
        }
    }

    private void onLoadMore() {
        // If paging is disabled or the device is offline, the flag is cleared and nothing is
        // requested.
        if (!mCanLoadMore) {
            mIsLoadingData = false;
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            mIsLoadingData = false;
            return;
        }

        if (mIsLoadingData || mVideoAdapter.getList() == null) {
            return;
        }

        // The flag is set before dispatch. For the user and topic sources with cursor "0", no
        // request is made and the flag stays set, so later scrolls request nothing more.
        mIsLoadingData = true;
        switch (mFromPage) {
            case VideoListActivity.KEY_FROM_USERPAGE://请求个人时间线走这里
                if (!"0".equals(mCursor)) {
                    requestVideoFromUser();
                }
                break;

            case VideoListActivity.KEY_FROM_RECOMMEND://视频推荐走这里
                requestVideoFromRecommend();
                break;

            case VideoListActivity.KEY_FROM_TOPIC://话题页走这里
                if (!"0".equals(mCursor)) {
                    requestVideoFromTopic();
                }
                break;
            default:
                break;
        }
    }

    private void requestVideoFromRecommend() {
        mTimeStamp = System.currentTimeMillis();
        // Asks for 20 items from the current cursor. Unlike the other sources, there is no "0"
        // cursor check.
        ApiProvider.getService().getRecommendTimeline(mCursor, 20, 0)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<TimelineResponse>(VideoListFragment.this) {
                    @Override
                    public void onSuccess(TimelineResponse timelineResponse) {
                        // Only a non-empty page is filtered, appended to the adapter and to the
                        // static list, and advances the cursor and clears the flag. An empty page
                        // leaves the flag set.
                        if (ListUtils.isNotEmpty(timelineResponse.statuses)) {
                            FeedActions.filterFeeds(timelineResponse.statuses, mTimeStamp);
                            mVideoAdapter.addList(timelineResponse.statuses);
                            VideoListActivity.mFeeds.addAll(timelineResponse.statuses);
                            mCursor = timelineResponse.cursor;
                            mIsLoadingData = false;
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // When the base subscriber does not handle the error, a toast shows a
                        // network or server error depending on connectivity. Either way the flag
                        // is cleared and true is returned.
                        if (!super.showError(e)) {
                            if (!NetworkUtils.isNetworkConnected(mContext))
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            else
                                ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                        }
                        mIsLoadingData = false;
                        return true;
                    }
                });
    }

    private void requestVideoFromTopic() {
        mTimeStamp = System.currentTimeMillis();
        // Topic pages ask for 18 items from the current cursor.
        ApiProvider.getService().getTopicVideos(mTopicId, mCursor, 18)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<TopicResponse>(this) {
                    @Override
                    protected void onSuccess(TopicResponse response) {
                        // Same handling as the recommendation path: only a non-empty page appends,
                        // advances the cursor and clears the flag.
                        if (ListUtils.isNotEmpty(response.statuses)) {
                            FeedActions.filterFeeds(response.statuses, mTimeStamp);
                            mVideoAdapter.addList(response.statuses);
                            VideoListActivity.mFeeds.addAll(response.statuses);
                            mCursor = response.cursor;
                            mIsLoadingData = false;
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // Same error handling as the recommendation path: a toast when unhandled,
                        // then the flag is cleared.
                        if (!super.showError(e)) {
                            if (!NetworkUtils.isNetworkConnected(mContext))
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            else
                                ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                        }
                        mIsLoadingData = false;
                        return true;
                    }
                });
    }

    private void requestVideoFromUser() {
        mTimeStamp = System.currentTimeMillis();
        HttpParam param = new HttpParam();
        // User timeline pages ask for 21 items, filtered by FEATURE_VIDEO, from the current cursor
        // for mUser.
        param.put("count", 21);
        param.put("feature", FEATURE_VIDEO);
        param.put("cursor", mCursor);
        param.put("ouid", mUser.id);

        ApiProvider.getService().getUserTimeline(param)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<UserShowResponse>(this) {
                    @Override
                    protected void onSuccess(UserShowResponse userShowResponse) {
                        // Responses whose user does not equal mUser are dropped, and the flag
                        // stays set.
                        if (!mUser.equals(userShowResponse.user)) return;

                        mUser = userShowResponse.user;
                        if (ListUtils.isNotEmpty(userShowResponse.statuses)) {
                            FeedActions.filterFeeds(userShowResponse.statuses, mTimeStamp);
                            mVideoAdapter.addList(userShowResponse.statuses);
                            VideoListActivity.mFeeds.addAll(userShowResponse.statuses);
                            mCursor = userShowResponse.cursor;
                            mIsLoadingData = false;
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // Same error handling as the other sources.
                        if (!super.showError(e)) {
                            if (!NetworkUtils.isNetworkConnected(mContext))
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            else
                                ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                        }
                        mIsLoadingData = false;
                        return true;
                    }
                });
    }

    public void updateData() {
        // Does nothing before the view exists or while the fragment is detached. Otherwise it sets
        // the activity result to the cursor and the current page.
        if (!mViewIsCreated || !isAdded()) return;
        int currentItem = mVerticalRecycler.getCurrentItem();
        if (mActivity != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_VIDEO_LIST_CURSOR, mCursor);
            intent.putExtra(KEY_VIDEO_LIST_POSITION, currentItem);
            mActivity.setResult(Activity.RESULT_OK, intent);
        }
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The button is refreshed before the base call. Playback is started or paused only when
        // the host is a VideoListActivity and the view exists.
        updateDanmuBtn();
        super.setUserVisibleHint(isVisibleToUser);

        if (mActivity instanceof VideoListActivity && mViewIsCreated) {
            if (isVisibleToUser) {
                mVideoPlayer.autoPlay();
            } else {
                mVideoPlayer.togglePause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDanmuBtn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initView.
        EventBusUtils.unregisterSafely(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts the current page, source page, cursor and feed list so an event listener can sync
        // to where the user stopped.
        mVideoAdapter.notifyDataSetChanged();
        int currentItem = mVerticalRecycler.getCurrentItem();
        if (currentItem >= 0) {
            EventBusUtils.postEvent(new JumpToPosEvent(currentItem, mFromPage, mCursor, mVideoAdapter.getList()));
        }
    }
}
