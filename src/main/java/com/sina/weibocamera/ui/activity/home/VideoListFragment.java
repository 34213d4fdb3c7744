/*
 * Shows a vertically paged, full-screen list of video feeds inside VideoListActivity and pages in
 * more feeds as the user nears the end. initView binds the views, registers with the event bus,
 * builds the adapter around the activity's shared VideoPlayer and then calls initData. initData
 * either fetches one feed by id or copies the activity's static mFeeds list and reads the cursor
 * and source page from the arguments. mFromPage picks which API onLoadMore calls, and mCursor and
 * mIsLoadingData carry the paging state between requests. Bus events and player callbacks keep
 * like, follow, comment and delete state in step with other screens and report play statistics; on
 * the way out, the cursor and position go back through setResult and a JumpToPosEvent.
 */
package com.sina.weibocamera.ui.activity.home;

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
import com.sina.weibocamera.common.util.EventBusHelper;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil;
import com.sina.weibocamera.common.util.DanmuSettings;
import com.sina.weibocamera.common.manager.CommentConfirmDialogListener;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.dialog.CommentDialog;
import com.sina.weibocamera.manager.api.ApiClient;
import com.sina.weibocamera.manager.VideoPreloader;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.JumpToPosEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.event.VideoListPauseEvent;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.model.response.UserShowResponse;
import com.sina.weibocamera.ui.view.video.VideoNetMode;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.utils.FeedUtils;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends BaseFragment {
    /**
     * Sent as the "feature" parameter of the user-show request in requestVideoFromUser.
     */
    private static final int FEATURE_VIDEO = 248;
    public static final String KEY_VIDEO_LIST_CURSOR = "key_cursor";//翻页的标签cursor
    public static final String KEY_VIDEO_LIST_POSITION = "key_position";
    @BindView(R.id.vertical_recycler)
    VerticalViewPager mVerticalRecycler;
    private VideoFullScreenItemAdapter mVideoAdapter;

    private int mFromPage;

    private User mUser;
    /**
     * Paging cursor kept as a string: "-1" until the arguments or a page response replace it. The
     * recommend and user requests parse it as a long, the topic request sends it as is, and a
     * value of "0" stops user and topic paging in onLoadMore.
     */
    private String mCursor = String.valueOf(-1);
    private int mTopicId;

    /**
     * Time of the most recent request start; it is stamped onto the videos that request returns.
     */
    private long mTimeStamp;
    /**
     * Player owned by VideoListActivity and shared with the adapter; it stays null when the host
     * is another activity, and several callers use it without a null check.
     */
    private VideoPlayer mVideoPlayer;
    /**
     * Set in initData to false only when mFromPage is 3; while false, onLoadMore does nothing.
     */
    private boolean mCanLoadMore = false;
    /**
     * In-flight guard for paging; each request clears it on error, but on success only when the
     * page holds feeds.
     */
    private boolean mIsLoadingData;
    @BindView(R.id.video_home_danmu_btn)
    ImageView mVideoHomeDanmuBtn;

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void initView(View contentView) {
        // Binding must come first, because every step below uses the bound views.
        ButterKnife.bind(this, contentView);
        // Registration here is paired with the unregister in onDestroy, not onDestroyView.
        EventBusHelper.register(this);
        if (mActivity instanceof VideoListActivity) {
            mVideoPlayer = ((VideoListActivity) mActivity).getVideoPlayer();

        }

        // The same string is also passed as the first argument of every StatisticsManager.event
        // call in this class.
        mVideoAdapter = new VideoFullScreenItemAdapter(getFragmentManager(), "30000004",
                mVideoPlayer, true);
        mVerticalRecycler.setAdapter(mVideoAdapter);
        mVideoAdapter.notifyDataSetChanged();
        mVerticalRecycler.setMinPageOffset(0.2f);
        mVerticalRecycler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Reads the page at every scroll-state change, so paging starts whenever the user
                // is within five pages of the end.
                int currentItem = mVerticalRecycler.getCurrentItem();
                if (mVideoAdapter != null) {
                    int count = mVideoAdapter.getCount();
                    if (count > 0) {
                        // Example: with 20 feeds, pages 15 to 19 trigger onLoadMore, and
                        // mIsLoadingData keeps a second request from starting while one is
                        // pending.
                        if (currentItem >= (count - 5) && !mIsLoadingData) {
                            onLoadMore();
                        }
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check stops the list lookup from going past the end while the adapter
                // count and the selected position are out of step.
                if (position < mVideoAdapter.getCount()) {
                    Feed feed = mVideoAdapter.getList().get(position);
                    ((VideoListActivity) mActivity).setUser(feed.status.user);
                }

            }
        });

        if (DanmuSettings.isEnabled()) {
            mVideoHomeDanmuBtn.setSelected(true);
        } else {
            mVideoHomeDanmuBtn.setSelected(false);
        }

        mVideoHomeDanmuBtn.setOnClickListener(view -> {
            DanmuSettings.setEnabled(!DanmuSettings.isEnabled());
            EventBusHelper.post("event_danmu_click");
            if (DanmuSettings.isEnabled()) {
                mVideoHomeDanmuBtn.setSelected(true);
                StatisticsManager.event("30000004", "874");
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        });
        // The error view is shown before any data arrives; getSingleFeed later changes its status
        // on success or failure.
        mErrorView.show();
        // Callbacks from the shared player: play start reports a user action for feeds that carry
        // a source, and every callback logs a statistics event.
        mVideoPlayer.setOnPlayCallBackListenerListener(new VideoPlayer.PlayCallbackListener() {
            @Override
            public void onPlayStart() {
                if (mVideoAdapter != null && !mVideoAdapter.isEmpty()) {
                    int currentItem = mVerticalRecycler.getCurrentItem();
                    // The feed at the current page is taken as the one that started playing.
                    Feed feed = mVideoAdapter.getItemFeed(currentItem);
                    if (feed != null && feed.status != null) {
                        if (!TextUtils.isEmpty(feed.source)) {
                            int duration = mVideoPlayer.getDuration();
                            ActionBHV bhv = new ActionBHV();
                            bhv.type = "play";
                            // Integer division, so a duration of 12500 gives "12,12": the same
                            // value is sent twice, separated by a comma.
                            bhv.param = (duration/1000) +","+ (duration/1000);
                            ActionItem item = new ActionItem();
                            item.id = feed.status.mid;
                            item.source = feed.source;
                            UserActionManager.reportUserAction(bhv, item);
                        }

                    }
                }
                // Tags the event with the network type: "wifi", else "4g" for mobile; on neither,
                // the map goes out empty.
                Map<String, String> map1 = new ArrayMap();
                if (NetworkUtils.isWifi(CameraApplication.sInstance)) {
                    map1.put("play_net", "wifi");
                } else if (NetworkUtils.isMobile(CameraApplication.sInstance)) {
                    map1.put("play_net", "4g");
                }
                StatisticsManager.event("30000004", "893", map1);


            }

            @Override
            public void onPlayContinue() {
                StatisticsManager.event("30000004", "880");
            }

            @Override
            public void onPlayPause() {
                Map<String, String> map1 = new ArrayMap();
                if (NetworkUtils.isWifi(CameraApplication.sInstance)) {
                    map1.put("play_net", "wifi");
                } else if (NetworkUtils.isMobile(CameraApplication.sInstance)) {
                    map1.put("play_net", "4g");
                }
                StatisticsManager.event("30000004", "891", map1);
            }

            @Override
            public void onPlayResume() {
                Map<String, String> map1 = new ArrayMap();
                if (NetworkUtils.isWifi(CameraApplication.sInstance)) {
                    map1.put("play_net", "wifi");
                } else if (NetworkUtils.isMobile(CameraApplication.sInstance)) {
                    map1.put("play_net", "4g");
                }
                StatisticsManager.event("30000004", "892", map1);

            }
        });
        initData();
    }

    private void initData() {
        // When "key_feed_id" is present, every other argument is ignored and only that one feed is
        // loaded, so mCanLoadMore stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String feedId = bundle.getString("key_feed_id");
            if (!TextUtils.isEmpty(feedId)) {
                getSingleFeed(feedId);
            } else {
                // Missing keys fall back to cursor "-1", source page 3, topic -1 and position 0;
                // with page 3, paging is switched off.
                mCursor = bundle.getString(KEY_VIDEO_LIST_CURSOR, String.valueOf(-1));
                mFromPage = bundle.getInt("key_form_page", 3);
                mTopicId = bundle.getInt("key_topic_id", -1);
                int position = bundle.getInt("key_index", 0);
                ArrayList<Feed> list = new ArrayList<>();
                // Copies the activity's static feed list into a new list, so the adapter is not
                // handed the static list itself; the request methods later append to both.
                list.addAll(VideoListActivity.mFeeds);
                if (list.size() != 0) {
                    mVideoAdapter.setList(list);
                    // Jumps to the page the user tapped on the previous screen.
                    mVerticalRecycler.setCurrentItem(position);
                    if (list.get(0).status != null) {
                        // The first feed's author becomes mUser, which requestVideoFromUser needs
                        // as the "ouid" and as the check on each response.
                        mUser = list.get(0).status.user;
                    }
                }

                mCanLoadMore = mFromPage != 3;
            }


        }
    }

    private void getSingleFeed(String id) {
        // Stamped on the fetched feed's first video once the response arrives.
        mTimeStamp = System.currentTimeMillis();
        ApiClient.get().getFeed(NumberUtil.toLong(id))
                .compose(RxSchedulers.ioToMain())
                .subscribe(new HttpResultSubscriber<Feed>(this) {
                    @Override
                    protected void onSuccess(Feed data) {
                        if (data != null) {
                            List<Feed> list = new ArrayList<>();
                            // Only the first video gets the timestamp, and only after checking
                            // that the status, the video list and that first entry all exist.
                            if (data.status != null && ListUtils.isNotEmpty(data.status.videos) && data.status.videos.get(0) != null) {
                                data.status.videos.get(0).setTimeStamp(mTimeStamp);
                            }
                            // Marks the feed with source "push", which makes the play and comment
                            // reports further down fire for it.
                            data.source = "push";
                            list.add(data);
                            mVideoAdapter.addList(list);
                            mUser = data.status.user;
                            ((VideoListActivity) mActivity).setUser(data.status.user);
                        }
                        // This status is set even when the response carries no feed.
                        mErrorView.setStatus(0);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        mErrorView.setStatus(1).setMessage(R.string.network_error);
                        // Tapping the error view sets a new status and repeats the request with
                        // the same id, so each retry sets up this handler again.
                        mErrorView.setOnClickListener(v -> {
                            mErrorView.setStatus(2);
                            getSingleFeed(id);
                        });
                        return super.onError(e);
                    }
                });
    }

    /**
     * 处理评论事件
     * @param mid
     * @param comment
     */
    private void dealComment(String mid, String comment, boolean isSend) {
        // With isSend true the comment is posted, after a login prompt when needed; with isSend
        // false the text is kept as a draft on the matching feed.
        if (isSend) {
            if (!UserManager.isLogin()) {
                CommentDialog dialog = new CommentDialog(mActivity);
                dialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // The send waits until the dialog is dismissed, so the listener is set
                        // first and hide() then triggers it.
                        dialog.setOnDismissListener(dialogo -> {
                            sendComment(mid, comment);
                        });
                        dialog.hide();
                    }

                    @Override
                    public void onLoginCancel() {
                        // On cancel the unsent text is saved as tempComments on each feed with
                        // this mid, and the adapter is refreshed so the page can show it.
                        List<Feed> list = mVideoAdapter.getList();
                        //处理评论内容，save到内存中
                        for (Feed feed : list) {
                            if (feed.status.mid.equals(mid)) {
                                feed.tempComments = comment;
                            }
                        }
                        mVideoAdapter.notifyDataSetChanged();
                        dialog.hide();
                    }

                    @Override
                    public void onLoginFail() {
                        // Same draft handling as a cancelled login.
                        List<Feed> list = mVideoAdapter.getList();
                        //处理评论内容，save到内存中
                        for (Feed feed : list) {
                            if (feed.status.mid.equals(mid)) {
                                feed.tempComments = comment;
                            }
                        }
                        mVideoAdapter.notifyDataSetChanged();
                        dialog.hide();
                    }
                });
                dialog.show();

            } else {
                sendComment(mid, comment);
            }
        } else {
            // Refreshes only when the draft changes: a new non-empty text replacing another, or a
            // non-empty text replacing an empty one. Setting an empty draft on a feed with no
            // draft causes no refresh.
            for (Feed feed : mVideoAdapter.getList()) {
                if (feed.status.mid.equals(mid)) {
                    if (!TextUtils.isEmpty(feed.tempComments)) {
                        if (!feed.tempComments.equals(comment)) {
                            feed.tempComments = comment;
                            mVideoAdapter.notifyDataSetChanged();
                        }
                    } else {
                        feed.tempComments = comment;

                        if (!TextUtils.isEmpty(feed.tempComments)) {
                            mVideoAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送评论
     * @param mid
     * @param comment
     */
    private void sendComment(String mid, String comment) {
        // mid is parsed with Long.parseLong, so it must be a numeric string.
        ApiClient.get().postComment(Long.parseLong(mid), null, comment)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(ApiResponse response) {
                        ToastUtils.show(R.string.evaluate_succeed, R.drawable.comments_icon_success);
                        List<Feed> list = mVideoAdapter.getList();
                        for (Feed feed : list) {
                            if (feed.status.mid.equals(mid)) {
                                // On success the draft is cleared and the count is raised by one:
                                // an empty count becomes "1" and "7" becomes "8".
                                feed.tempComments = "";
                                if (TextUtils.isEmpty(feed.status.comment_count)) {
                                    feed.status.comment_count = "1";
                                } else {
                                    int commentCount = Integer.valueOf(feed.status.comment_count);
                                    commentCount = commentCount + 1;
                                    feed.status.comment_count = "" + commentCount;
                                }
                                // Posts a CommentEvent carrying the updated feed so other
                                // subscribers can update their comment count.
                                EventBusHelper.post(new CommentEvent(feed));
                                //推荐数据评论以后需要上报
                                if (!TextUtils.isEmpty(feed.source)) {
                                    ActionBHV bhv = new ActionBHV();
                                    bhv.type = "comment";
                                    ActionItem item = new ActionItem();
                                    item.id = feed.status.mid;
                                    item.source = feed.source;
                                    UserActionManager.reportUserAction(bhv, item);
                                }
                            }
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // A toast appears only when the base subscriber did not handle the error;
                        // returning true marks it as handled either way.
                        if (!super.onError(e)) {
                            ToastUtils.show(R.string.network_get_text_fail, R.drawable.toast_img_network);
                        }
                        return true;
                    }
                });
    }

    public void updateDanmuBtn() {
        // The null check is needed because setUserVisibleHint calls this method and can run before
        // ButterKnife binds the view.
        if (mVideoHomeDanmuBtn != null) {
            if (DanmuSettings.isEnabled()) {
                mVideoHomeDanmuBtn.setSelected(true);
            } else {
                mVideoHomeDanmuBtn.setSelected(false);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        // Every feed by the followed user gets the new following flag, but the adapter refreshes
        // only when at least one matched and the event asks for it.
        boolean isTrue = false;
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status.mid != null && feed.status.user.id.equals(event.user.id)) {
                feed.status.user.following = event.user.following;
                isTrue = true;
            }
        }
        if (isTrue && event.needRefresh) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        // Copies the like users, like flag and like count onto each matching feed without
        // refreshing the adapter, so the new values show when pages are rebound.
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status.mid != null && feed.status.mid.equals(event.feed.status.mid)) {
                feed.likeUsers = event.feed.likeUsers;
                feed.status.setLike(event.feed.status.isLike());
                feed.status.like_count = event.feed.status.like_count;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateInvalidVideo event) {
        if (mVideoAdapter != null && mVideoAdapter.getList() != null && mVideoAdapter.getList().size() > 0) {
            for (Feed feed : mVideoAdapter.getList()) {
                // Replaces the first video of each feed whose mid matches the event, refreshing
                // after each replacement.
                if (feed.status != null && feed.status.mid != null && feed.status.mid.equals(event.mFeed.status.mid)) {
                    if (feed.status.videos != null && feed.status.videos.size() > 0) {
                        feed.status.videos.set(0, event.mFeed.status.videos.get(0));
                        mVideoAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (mVideoAdapter != null && !mVideoAdapter.isEmpty()) {
            // The feed is removed from both the adapter list and the static list the activity
            // shares, and then the whole screen closes.
            mVideoAdapter.getList().remove(event.feed);
            VideoListActivity.mFeeds.remove(event.feed);
            mVideoAdapter.notifyDataSetChanged();
            mActivity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoListPauseEvent event) {
        if (event.needPause) {
            // Pausing uses the player without a null check; resuming checks for null first.
            mVideoPlayer.pause();
        } else {
            if (mVideoPlayer != null) {
                mVideoPlayer.resume();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        if ("event_show_video_comment_input".equals(action)) {
            // The comment screen opens only while this fragment is resumed; its result comes back
            // to onActivityResult with request code 10001.
            if (isResumed()) {
                Feed feed = mVideoAdapter.getItemFeed(mVerticalRecycler.getCurrentItem());
                Intent intentCommentInput = new Intent(mContext, PostCommentActivity.class);
                intentCommentInput.putExtra("tag_feed", feed);
                startActivityForResult(intentCommentInput, 10001);
            }
        } else if ("event_download_next_video".equals(action)) {
            if (mActivity.isVisible()) {
                if (mVideoAdapter != null && mVideoAdapter.getCount() > 0) {
                    if (mVerticalRecycler != null) {
                        // Preloading runs only on Wi-Fi or when the network mode allows every
                        // network.
                        if (NetworkUtils.isWifi(CameraApplication.sInstance) || VideoNetMode.currentMode == VideoNetMode.MODE_ALL_NETWORK) {//wifi或允许任意网络时
                            //我们要拿到播放的下一个，提前下载好了
                            int currentItem = mVerticalRecycler.getCurrentItem();
                            // Only the next page is preloaded, and only when it exists: on the
                            // last page nothing happens.
                            int nextPosition = currentItem + 1;
                            if (nextPosition < mVideoAdapter.getCount()) {
                                List<Feed> feedList = mVideoAdapter.getList();
                                Feed feed = feedList.get(nextPosition);
                                if (feed != null && feed.status != null && (feed.status.videos != null && feed.status.videos.size() > 0)) {
                                    String url = feed.status.videos.get(0).getVideoUrl();
                                    // The cache is checked with the URL plus "&flagid=" and the
                                    // mid, and the preloader is handed the URL and mid separately.
                                    boolean cached = CameraApplication.sInstance.getVideoCache().isCached(url + "&flagid=" + feed.status.mid);
                                    if (!cached && (VideoNetMode.currentMode == VideoNetMode.MODE_ALL_NETWORK || NetworkUtils.isWifi(CameraApplication.sInstance))) {
                                        VideoPreloader.INSTANCE.preload(feed.status.videos.get(0).getVideoUrl(), feed.status.mid);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras "comment", "send" and "mid" set by the comment screen are handed to
        // dealComment; a missing "send" counts as a draft.
        if (requestCode == 10001 && data != null) {
            String comment = data.getStringExtra("comment");
            boolean isSend = data.getBooleanExtra("send", false);
            String mid = data.getStringExtra("mid");
            dealComment(mid, comment, isSend);
        }
    }

    /**
     * 数据加载
     */
    private void onLoadMore() {
        // Guards run in this order: paging on, network connected, no request pending, list
        // present; the first two also clear the flag.
        if (!mCanLoadMore) {
            mIsLoadingData = false;
            return;
        }
        if (!NetworkUtils.isConnected(mContext)) {
            mIsLoadingData = false;
            return;
        }
        if (mIsLoadingData || mVideoAdapter.getList() == null) {
            return;
        }
        // The flag is set before the switch, so if the user or topic cursor is "0", or the page
        // value has no case, no request is made and the flag stays set, which ends paging.
        mIsLoadingData = true;
        switch (mFromPage) {
            case 0: {
                if (!"0".equals(mCursor)) {
                    requestVideoFromUser();
                }
                break;
            }

            case 1: {//推荐页面数据加载
                requestVideoFromRecommend();
                break;
            }
            case 2: {
                if (!"0".equals(mCursor)) {
                    requestVideoFromTopic();
                }
                break;
            }

        }

    }

    /**
     * 请求推荐视频
     */
    private void requestVideoFromRecommend() {
        mTimeStamp = System.currentTimeMillis();
        // Sends the cursor parsed as a long with a count of 20; the response's nextCursor becomes
        // the next cursor.
        ApiClient.get().getRecommendTimeline(NumberUtil.toLong(mCursor), 20, 0)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new HttpResultSubscriber<TimelineResponse>(this) {
                    @Override
                    public void onSuccess(TimelineResponse data) {
                        if (ListUtils.isNotEmpty(data.statuses)) {
                            FeedUtils.setTimeStamp(data.statuses, mTimeStamp);
                            // A page is appended to both the adapter and the static list, so the
                            // static list stays in step with what is shown.
                            mVideoAdapter.addList(data.statuses);
                            VideoListActivity.mFeeds.addAll(data.statuses);
                            mCursor = String.valueOf(data.nextCursor);
                            mIsLoadingData = false;
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        if (!super.onError(e)) {
                            if (!NetworkUtils.isConnected(mContext)) {
                                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                            } else {
                                ToastUtils.show(R.string.server_error, R.drawable.toast_img_network);
                            }
                        }
                        mIsLoadingData = false;
                        return true;

                    }
                });
    }

    /**
     * 请求活动话题视频
     */
    private void requestVideoFromTopic() {
        mTimeStamp = System.currentTimeMillis();
        // The topic cursor is sent as a string with a count of 18, and the response's nextCursor
        // is stored as a string directly.
        ApiClient.get().getTopicTimeline(mTopicId, mCursor, 18)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new HttpResultSubscriber<TopicResponse>(this) {
                    @Override
                    protected void onSuccess(TopicResponse data) {
                        if (ListUtils.isNotEmpty(data.statuses)) {
                            FeedUtils.setTimeStamp(data.statuses, mTimeStamp);
                            mVideoAdapter.addList(data.statuses);
                            VideoListActivity.mFeeds.addAll(data.statuses);
                            mCursor = data.nextCursor;
                            mIsLoadingData = false;
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        if (!super.onError(e)) {
                            if (!NetworkUtils.isConnected(mContext)) {
                                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                            } else {
                                ToastUtils.show(R.string.server_error, R.drawable.toast_img_network);
                            }
                        }
                        mIsLoadingData = false;
                        return true;
                    }
                });
    }

    /**
     * 个人主页-视频
     */
    private void requestVideoFromUser() {
        mTimeStamp = System.currentTimeMillis();
        HttpParam param = new HttpParam();
        // Asks for 21 feeds of the user held in mUser, using the current cursor and FEATURE_VIDEO
        // as the feature.
        param.put("count", 21);
        param.put("feature", FEATURE_VIDEO);
        param.put("cursor", mCursor);
        param.put("ouid", mUser.id);
        ApiClient.get().getUserShow(param)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new HttpResultSubscriber<UserShowResponse>(this) {
                    @Override
                    protected void onSuccess(UserShowResponse data) {

                        // A response for a user not equal to mUser is dropped without clearing
                        // mIsLoadingData, so no further user pages are requested.
                        if (!mUser.equals(data.user)) {
                            return;
                        }

                        mUser = data.user;
                        if (ListUtils.isNotEmpty(data.statuses)) {
                            FeedUtils.setTimeStamp(data.statuses, mTimeStamp);
                            mVideoAdapter.addList(data.statuses);
                            VideoListActivity.mFeeds.addAll(data.statuses);
                            mCursor = String.valueOf(data.nextCursor);
                            mIsLoadingData = false;
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        if (!super.onError(e)) {
                            if (!NetworkUtils.isConnected(mContext)) {
                                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                            } else {
                                ToastUtils.show(R.string.server_error, R.drawable.toast_img_network);
                            }
                        }
                        mIsLoadingData = false;
                        return true;
                    }
                });
    }

    /**
     * 把当前的cursor和位置设置为页面的返回结果
     */
    public void updateData() {
        // Runs only once the view exists and the fragment is attached, because the current item
        // comes from the pager.
        if (mViewIsCreated && isAdded()) {
            int currentItem = mVerticalRecycler.getCurrentItem();
            if (mActivity != null) { //在此处重新设置intent的内容
                Intent data = new Intent();
                data.putExtra(KEY_VIDEO_LIST_CURSOR, mCursor);
                data.putExtra(KEY_VIDEO_LIST_POSITION, currentItem);
                // The calling screen receives the latest cursor and position, so it can carry on
                // paging from where this list stopped.
                mActivity.setResult(Activity.RESULT_OK, data);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The danmu button is refreshed before the visibility check, so it shows the current
        // setting even when the view is not built yet.
        updateDanmuBtn();
        super.setUserVisibleHint(isVisibleToUser);
        if (mActivity instanceof VideoListActivity) {
            // Before the view exists the player is not touched; once it does, becoming visible
            // resumes playback and becoming hidden pauses it.
            if (mViewIsCreated) {
                if (isVisibleToUser) {
                    mVideoPlayer.resume();
                } else {
                    mVideoPlayer.pause();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the button because the danmu setting can change on another screen while this one
        // is paused.
        updateDanmuBtn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Posts the current page, source page, cursor as a long and the feed list so a subscriber can
     * jump to the same position.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVideoAdapter.notifyDataSetChanged();
        int currentItem = mVerticalRecycler.getCurrentItem();
        if (currentItem >= 0) {
            EventBusHelper.post(new JumpToPosEvent(currentItem, mFromPage, NumberUtil.toLong(mCursor),
                    mVideoAdapter.getList()));
        }

    }

}
