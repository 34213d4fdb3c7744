/*
 * Shows one story as a sequence of segments: videos play through a shared VideoPlayer, and images
 * are timed by a handler that fills the progress bar. initView binds the views, registers for bus
 * events, wires the touch controller and calls getStoryDetail. Its success callback stores the
 * segments and calls updateView(0). updateView shows an expired, video or image segment. When
 * progress reaches 100, either from the video controller through updateProgress or from the image
 * timer, playNextSegment moves to the next segment or posts NextStoryEvent to leave the story.
 * Page visibility, pause and resume stop and restart that playback through mSegmentIndex,
 * mIsPlayVideo and mNeedStopImageProgress, and reportStoryRead sends the position being left.
 */
package com.sina.weibocamera.ui.activity.story;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriberExt;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.TimeFormatter;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.story.Story;
import com.sina.weibocamera.model.entity.story.StoryCommentList;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.model.entity.story.StorySegment;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.NextStoryEvent;
import com.sina.weibocamera.model.event.StoryFollowEvent;
import com.sina.weibocamera.model.event.StoryReadEvent;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.ui.view.story.StoryDanmuGroup;
import com.sina.weibocamera.ui.view.story.StoryProgress;
import com.sina.weibocamera.ui.view.story.StoryVideoController;
import com.sina.weibocamera.ui.view.video.PlaybackState;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the controller's ProgressListener so that video playback progress arrives in
 * updateProgress. The model and the player are kept only in fields, set through getInstance or
 * updateStoryItemModel, and are not placed in fragment arguments.
 */
public class StoryDetailFragment extends BaseFragment implements StoryVideoController.ProgressListener {
    /**
     * This is the only message code used with mWeakHandler, so each removeMessages call cancels
     * any pending image-progress tick.
     */
    private static final int MSG_UPDATE_PROGRESS = 1001;
    /**
     * Holds the story whose segments list getStoryDetail overwrites in place after a successful
     * load.
     */
    private StoryItemModel mStoryItemModel;
    private int mSegmentIndex; //segment的索引值
    /**
     * Set in initView once the views are bound. setUserVisibleHint, onPause and updateView check
     * it because visibility callbacks can run before any view exists.
     */
    private boolean mViewCreated = false;
    /**
     * True after playUrl and false after showImage or the expired-segment view. Long press,
     * release and onResume use it to decide whether to act on the player or on the image timer.
     */
    private boolean mIsPlayVideo;
    /**
     * Id of the segment last shown. Comment replies for any other id are dropped, and the id is
     * sent as segment_id in the read report.
     */
    private String mCurrentSegmentId;
    private boolean mNeedStopImageProgress; //图片恢复页面可见的时候是否需要进度
    private boolean mNeedSaveState; //循环播放时保存状态，页面不可见时不保存,true需要保存
    /**
     * Starts at 2 and is rewritten by each segment move or page-finish event before
     * reportStoryRead reads it.
     */
    private int mOperation = 2;
    /**
     * The player is passed in from outside and is moved between containers, so it is always
     * detached from its old parent before being attached here.
     */
    private VideoPlayer mVideoPlayer;

    @BindView(R.id.progressbar)
    StoryProgress mProgressbar;
    @BindView(R.id.story_error)
    ErrorView mErrorView;
    @BindView(R.id.age)
    TextView mTime;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.user_image)
    UserAvatarView mUserImage;
    @BindView(R.id.video_container)
    RelativeLayout mVideoContainer;
    @BindView(R.id.video_controller)
    StoryVideoController mVideoController;
    @BindView(R.id.danmu_cx)
    StoryDanmuGroup mStoryDanmuGroup;
    @BindView(R.id.cancel)
    ImageView mCancel;
    @BindView(R.id.follow)
    ImageView mFollow;
    @BindView(R.id.danmu_switch)
    ImageView mDanmuBtn;

    @BindView(R.id.info_layout)
    RelativeLayout mInfoLayout;
    @BindView(R.id.video_layout)
    RelativeLayout mVideoLayout;

    /**
     * Each message advances the image bar by one step. updateProgressWhenImage schedules the next
     * message 29 ms later, so a bar going from 0 to 100 takes about 100 × 29 ms ≈ 2.9 s plus
     * handler latency.
     */
    private SafeHandler mWeakHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int progress = mProgressbar.getProgress() + 1;
            updateProgressWhenImage(progress);
            return true;
        }
    });

    /**
     * Builds the fragment and hands it the model and the player directly.
     */
    public static StoryDetailFragment getInstance(StoryItemModel itemModel, VideoPlayer videoPlayer) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        fragment.updateStoryItemModel(itemModel, videoPlayer);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vw_story_detail_page, container, false);
    }

    @Override
    public void initView(View view) {
        // Binding has to come first, because every listener below touches @BindView fields.
        // Setting mViewCreated afterwards lets later visibility callbacks update the views.
        ButterKnife.bind(this, view);
        mViewCreated = true;
        // Retry simply repeats the detail request, which sets the error view's state again.
        mErrorView.getRetryView().setOnClickListener(v -> {
            getStoryDetail();
        });
        mErrorView.setBackgroundResource(R.drawable.video_default_bg);
        // The starting overlay state follows the stored danmaku setting. INVISIBLE hides the
        // overlay but keeps its layout space.
        if (AppSettings.isShowDanmaku()) {
            mStoryDanmuGroup.setVisibility(View.VISIBLE);
            mDanmuBtn.setSelected(true);
        } else {
            mStoryDanmuGroup.setVisibility(View.INVISIBLE);
            mDanmuBtn.setSelected(false);
        }

        // Paired with unregisterSafely in onDestroyView, so the @Subscribe handlers run only while
        // this view exists.
        EventBusUtils.registerSafely(this);
        mCancel.setOnClickListener(v -> {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("story_detail_close", "clickx");
            // Logs the close tap with a parameter map, then finishes the host. getActivity is null
            // once the fragment is detached, hence the check.
            DataCollectionManager.onEventWithParams("30000206", "2128", map);
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // Flips the stored setting. Turning it on fetches comments for the current segment again
        // from version "-1". The posted "event_danmu_click" reaches every registered page, this
        // one included, through onEvent(String), so their buttons and overlays stay in step.
        mDanmuBtn.setOnClickListener(v -> {
            if (AppSettings.isShowDanmaku()) {
                AppSettings.setShowDanmaku(false);
                mStoryDanmuGroup.setVisibility(View.GONE);
                mDanmuBtn.setSelected(false);
                DataCollectionManager.onEvent("30000206", "874");
            } else {
                AppSettings.setShowDanmaku(true);
                mStoryDanmuGroup.setVisibility(View.VISIBLE);
                mDanmuBtn.setSelected(true);
                if (!TextUtils.isEmpty(mCurrentSegmentId)) {
                    getStoryDanmu(mCurrentSegmentId, "-1"); //重新获取评论
                }
            }
            EventBusUtils.postEvent("event_danmu_click");
        });

        //分别处理对视频和图片的触摸事件
        mVideoController.setITouchControllerListener(new StoryVideoController.TouchControllerListener() {
            @Override
            public void onPrevious() {
                playPreSegment();
            }

            @Override
            public void onNext() {
                playNextSegment(true);
            }

            @Override
            public void onLongPress() {
                // A video is paused only if it is actually playing. For an image, the stop flag
                // makes updateProgressWhenImage a no-op, and the pending tick is cancelled so the
                // bar holds its value.
                if (mIsPlayVideo) {
                    if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                        mVideoPlayer.togglePause();
                    }
                } else {
                    mNeedStopImageProgress = true;
                    mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
                }
            }

            @Override
            public void onLongPressRelease() {
                // The flag is cleared before resuming so that updateProgressWhenImage can schedule
                // ticks again. The image timer continues from the bar's current value only when
                // the controller's empty view is in STATE_NONE. An expired segment sets
                // STATE_EMPTY, so a released long press does not restart its timer.
                mNeedStopImageProgress = false;
                if (mIsPlayVideo) {
                    if (mVideoPlayer != null && mVideoPlayer.isPaused()) {
                        mVideoPlayer.autoPlay();
                    }
                } else {
                    if (mVideoController.emptyView.getState() == ErrorView.STATE_NONE) {
                        updateProgressWhenImage(mProgressbar.getProgress());
                    }
                }
            }
        });

        // The header shows the owner's name and avatar. The follow button appears only for owner
        // type 0 when the owner is not already followed. Any other type, or a missing owner, hides
        // it.
        Story.Owner owner = getStoryOwner();
        if (owner != null) {
            mUserName.setText(owner.nickname);
            ImageLoader2.load(owner.avatar).placeholder(R.drawable.default_header).into(mUserImage);
            mUserImage.setOnClickListener(v -> {
                goUserPage();
            });
            mUserName.setOnClickListener(v -> {
                goUserPage();
            });
            if (owner.type == 0) {
                mFollow.setOnClickListener(v -> setFollow(String.valueOf(owner.id)));
                if (owner.following) {
                    mFollow.setVisibility(View.GONE);
                } else {
                    mFollow.setVisibility(View.VISIBLE);
                }
            } else {
                mFollow.setVisibility(View.GONE);
            }
        } else {
            mFollow.setVisibility(View.GONE);
        }

        // An empty listener makes the info bar clickable, so taps on it are consumed there and do
        // not reach the views beneath it.
        mInfoLayout.setOnClickListener(v -> {
        });

        // Playback does not start here. It begins in the request's onSuccess through
        // updateView(0).
        getStoryDetail();
    }

    /**
     * Null-safe accessors: a missing model or story yields null, and callers treat null as
     * "nothing to show".
     */
    private Story.Owner getStoryOwner() {
        if (mStoryItemModel != null && mStoryItemModel.story != null) {
            return mStoryItemModel.story.owner;
        }
        return null;
    }

    private Story getStory() {
        if (mStoryItemModel != null) {
            return mStoryItemModel.story;
        }
        return null;
    }

    /**
     * Only type 0 owners open the user page, the same rule that decides whether the follow button
     * is shown.
     */
    private void goUserPage() {
        Story.Owner owner = getStoryOwner();
        if (owner != null && owner.type == 0) {
            DataCollectionManager.onEvent("30000206", "2126");
            UserActivity.launchById(getActivity(), owner.id);
        }
    }

    /**
     * Only swaps the fields. The views change on the next updateView or getStoryDetail call.
     */
    public void updateStoryItemModel(StoryItemModel itemModel, VideoPlayer player) {
        mStoryItemModel = itemModel;
        mVideoPlayer = player;
    }

    private void getStoryDetail() {
        Story story = getStory();
        // Offline, the error view is shown at once only when there is no story or no segments yet.
        // If segments already exist, the request is still made and its own error callback sets the
        // state.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && (story == null || story.segments == null)) {
            mErrorView.setState(ErrorView.STATE_ERROR);
        } else if (story != null) {
            ApiProvider.getService().getStoryDetail(story.storyId, story.type)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriberExt<Story>(this, "story_detail") {
                        @Override
                        protected void onSuccess(Story result) {
                            mErrorView.setState(ErrorView.STATE_NONE);
                            // The reply is used only if its storyId equals the requested one. The
                            // error view is cleared before this check, so a mismatched reply
                            // leaves the page with no error and no new content.
                            if (result != null && !TextUtils.isEmpty(result.storyId) && result.storyId.equals(story.storyId)) {
                                story.segments = result.segments;
                                // The bar is resized before updateView so that setCurrent(0)
                                // refers to the new segment count.
                                initProgressBar();
                                mSegmentIndex = 0;
                                updateView(mSegmentIndex);
                                if (story.segments != null) {
                                    // Each segment's image URL is passed to ImageLoader2.loadImage with no listener
                                    // before it is shown.
                                    for (StorySegment segment : story.segments) {
                                        if (segment.resources != null && !TextUtils.isEmpty(segment.resources.getImageUrl())) {
                                            ImageLoader2.loadImage(segment.resources.getImageUrl(), (ImageLoadingListener) null);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onStart() {
                            // Loading is shown before the base class starts, so the spinner covers
                            // the whole request.
                            mErrorView.setState(ErrorView.STATE_LOADING);
                            super.onStart();
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            // Switches to the error state, then returns whatever the base class
                            // decides about showing the error itself.
                            mErrorView.setState(ErrorView.STATE_ERROR);
                            return super.showError(e);
                        }
                    });
        }
    }

    /**
     * Gives the bar one slot per segment. With no segments the previous count is kept.
     */
    private void initProgressBar() {
        Story story = getStory();
        if (story != null && story.segments != null) {
            mProgressbar.setNum(story.segments.size());
        }
    }

    /**
     * The flag sets mOperation to 2 for a tap or 0 for automatic advance. The tick is cancelled
     * and the bar zeroed first, so the old segment's timer cannot fire after the switch. Example
     * with 3 segments: at index 1 the read of segment 1 is reported and index 2 is shown; at index
     * 2 the code goes to playNextStory.
     */
    private void playNextSegment(boolean isUserOperate) {
        if (isUserOperate) {
            mOperation = 2;
        } else {
            mOperation = 0;
        }

        mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mProgressbar.setProgress(0);
        Story story = getStory();
        if (story != null && story.segments != null) {
            if (mSegmentIndex < story.segments.size() - 1) {
                // Reported before the index changes, so the report describes the segment being
                // left.
                reportStoryRead();
                mSegmentIndex++;
                mProgressbar.setProgress(0);
                mProgressbar.setCurrent(mSegmentIndex);
                updateView(mSegmentIndex);
            } else {
                playNextStory();
            }
        } else {
            playNextStory();
        }
    }

    /**
     * Resets this page to its first segment and asks the pager to move forward through
     * NextStoryEvent(true). No read report is sent here.
     */
    private void playNextStory() {
        mSegmentIndex = 0;
        mProgressbar.setProgress(0);
        mProgressbar.setCurrent(0);
        EventBusUtils.postEvent(new NextStoryEvent(true));
    }

    /**
     * At the first segment it posts NextStoryEvent(false) to request the previous story. Otherwise
     * it reports the current segment and steps back by one.
     */
    private void playPreSegment() {
        mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
        if (mSegmentIndex <= 0) {
            mOperation = 2;
            mSegmentIndex = 0;
            mProgressbar.setProgress(0);
            mProgressbar.setCurrent(0);
            EventBusUtils.postEvent(new NextStoryEvent(false));
        } else {
            reportStoryRead();
            mSegmentIndex--;
            mProgressbar.setProgress(0);
            mProgressbar.setCurrent(mSegmentIndex);
            updateView(mSegmentIndex);
            mOperation = 2;
        }
    }

    /**
     * A negative index becomes 0, and an index past the end resets to 0 and shows the error view.
     * Thumbnail, time and danmaku are prepared whether or not the page is visible. Playback,
     * analytics and the last-segment event happen only when the page is visible and its view
     * exists.
     */
    private void updateView(int index) {
        if (index < 0) {
            index = 0;
        }

        mSegmentIndex = index;
        mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
        Story story = getStory();
        if (story != null && story.segments != null) {
            if (index < story.segments.size()) {
                mProgressbar.setCurrent(index);
                StorySegment segment = story.segments.get(index);
                // Segments older than a day get the expired view instead of their content.
                if (TimeFormatter.isOlderThanDay(segment.createTime)) {
                    showSegmentInvalidView(segment);
                } else {
                    mVideoController.emptyView.setVisibility(View.GONE);
                    mTime.setText(TimeFormatter.formatTimeAgo(segment.createTime));
                    mVideoController.setIProgressListener(StoryDetailFragment.this);
                    mCurrentSegmentId = segment.segmentId;
                    // The overlay is reset before the new segment, so updateDanmuBtn decides from
                    // its data size whether to fetch comments for this segment.
                    mStoryDanmuGroup.reset();

                    // The thumbnail always loads, so a hidden page already has its first frame
                    // when it becomes visible.
                    ImageLoader2.load(segment.resources.getImageUrl()).into(mVideoController.thumb);
                    if (getUserVisibleHint() && mViewCreated) {
                        DataCollectionManager.onEvent("30000206", "2123");
                        if (segment.resources.isVideo()) {
                            playUrl(segment);
                            DataCollectionManager.onEvent("30000206", "2124");
                        } else {
                            showImage(segment);
                            DataCollectionManager.onEvent("30000206", "2124");
                        }
                        // Showing the last segment posts StoryReadEvent for the story. This
                        // happens again each time that segment is shown.
                        if (mSegmentIndex == story.segments.size() - 1) {
                            EventBusUtils.postEvent(new StoryReadEvent(story.storyId));
                        }
                    }
                    updateDanmuBtn(segment.segmentId);
                }
            } else {
                mSegmentIndex = 0;
                mErrorView.setState(ErrorView.STATE_ERROR);
            }
        } else {
            mErrorView.setState(ErrorView.STATE_ERROR);
        }
    }

    /**
     * When the setting is on and the overlay holds no comments, comments are fetched from version
     * "-1". If it already has data, the overlay is simply restarted.
     */
    private void updateDanmuBtn(String segmentId) {
        if (AppSettings.isShowDanmaku()) {
            mDanmuBtn.setSelected(true);
            if (mStoryDanmuGroup.getDataSize() == 0) {
                getStoryDanmu(segmentId, "-1");
            } else {
                mStoryDanmuGroup.start(true);
            }
            mStoryDanmuGroup.setVisibility(View.VISIBLE);
        } else {
            mStoryDanmuGroup.setVisibility(View.INVISIBLE);
            mDanmuBtn.setSelected(false);
        }
    }

    /**
     * Any reply whose segmentId no longer equals mCurrentSegmentId is ignored, so a late answer
     * for a segment already left never shows up. Comments are still added when the setting is off
     * or the page is hidden, but the overlay stays GONE.
     */
    private void getStoryDanmu(String segmentId, String ver) {
        ApiProvider.getService()
                .getStoryComments(segmentId, ver, 30)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriberExt<StoryCommentList>(this, "comment") {
                    @Override
                    protected void onSuccess(StoryCommentList result) {
                        if (result != null && !TextUtils.isEmpty(result.segmentId) && result.segmentId.equals(mCurrentSegmentId) && result.comments != null) {
                            mStoryDanmuGroup.addComments(result.comments);
                            if (!AppSettings.isShowDanmaku() || !getUserVisibleHint()) {
                                mStoryDanmuGroup.setVisibility(View.GONE);
                            } else {
                                mStoryDanmuGroup.start(true);
                                mStoryDanmuGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        return true;
                    }
                });
    }

    /**
     * The shared player is reset and removed from its current parent before addView, because a
     * View can have only one parent and adding it while it is still attached throws
     * IllegalStateException. Its tag is set to this fragment and the controller to this page's
     * controller. Offline, the source is set but not played, and mIsPlayVideo stays true so that
     * onResume can retry.
     */
    private void playUrl(StorySegment segment) {
        String url = segment.resources.getVideoUrl();
        mVideoContainer.removeAllViews();
        mVideoPlayer.reset();
        mVideoPlayer.setController(null);
        mVideoPlayer.setTag(null);
        ViewGroup p = (ViewGroup) mVideoPlayer.getParent();
        if (p != null) {
            p.removeAllViews();
        }
        mVideoContainer.addView(mVideoPlayer);
        mVideoPlayer.setController(mVideoController);
        mVideoPlayer.setTag(this);
        mVideoPlayer.setDataSource(url);
        if (NetworkUtils.isNetworkAvailable(CameraApplication.context)) {
            mVideoPlayer.autoPlay();
        } else {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mVideoController.setLoading(false);
            mVideoController.onStateChanged(PlaybackState.IDLE);
        }
        mIsPlayVideo = true;
    }

    /**
     * Detaches and resets the shared player just as playUrl does, clears the controller views,
     * then starts the image timer from 0.
     */
    private void showImage(StorySegment segment) {
        mVideoPlayer.reset();
        mVideoPlayer.setController(null);
        mVideoPlayer.setTag(null);
        mVideoContainer.removeAllViews();
        ViewGroup p = (ViewGroup) mVideoPlayer.getParent();
        if (p != null) {
            p.removeAllViews();
        }
        mVideoController.resetViews();
        mIsPlayVideo = false;
        updateProgressWhenImage(0);
    }

    /**
     * The empty state and blank time are always set. The player, timer and overlay are touched
     * only when the page is visible. The player is reset only if it sits in this container, and
     * the timer restarts from 0, so an expired segment still advances after about 2.9 s.
     */
    private void showSegmentInvalidView(StorySegment segment) {
        mVideoController.emptyView.setState(ErrorView.STATE_EMPTY);
        mTime.setText("");
        if (getUserVisibleHint() && mViewCreated) {
            mVideoController.setLoading(false);
            mVideoController.setIProgressListener(StoryDetailFragment.this);
            mCurrentSegmentId = segment.segmentId;
            mStoryDanmuGroup.reset();
            mStoryDanmuGroup.setGetMoreListener(null);
            mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
            if (mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
                mVideoPlayer.reset();
                mVideoPlayer.setController(null);
                mVideoPlayer.setTag(null);
                mVideoContainer.removeAllViews();
            }
            mVideoController.resetViews();
            mIsPlayVideo = false;
            updateProgressWhenImage(0);
        }
    }

    /**
     * A visible page saves its state and pauses a playing video (togglePause), and onResume
     * restores it. A hidden page is reset to its first segment instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Set in every case so that no image tick can restart until onResume clears it.
        mNeedStopImageProgress = true;
        if (mViewCreated && getUserVisibleHint()) {
            mNeedSaveState = true;
            mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
            if (mIsPlayVideo) {
                mVideoPlayer.togglePause();
            }
        } else {
            mSegmentIndex = 0;
            mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mProgressbar.setCurrent(0);
            mProgressbar.setProgress(0);
        }
    }

    /**
     * Restores only what onPause saved while visible, and only if the page is still visible. Video
     * resumes through autoPlay, or shows the offline idle state. An image restarts from 0 rather
     * than from where it was paused, and only when the page's error view is in STATE_NONE.
     */
    @Override
    public void onResume() {
        super.onResume();
        mNeedStopImageProgress = false;
        if (mNeedSaveState && getUserVisibleHint()) {
            mNeedSaveState = false;
            if (mIsPlayVideo) {
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    mVideoPlayer.autoPlay();
                } else {
                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    mVideoController.setLoading(false);
                    mVideoController.onStateChanged(PlaybackState.IDLE);
                }
                updateDanmuBtn(mCurrentSegmentId);
            } else {
                if (mErrorView.getState() == ErrorView.STATE_NONE) {
                    updateProgressWhenImage(0);
                }
            }
        }
    }

    /**
     * Showing the page restarts it at segment 0 if segments are loaded, and fetches them
     * otherwise. Hiding it reports the read, stops the timer, resets the controller and bar, and
     * hides the overlay. These steps run only after initView has created the views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mViewCreated) {
            if (isVisibleToUser) {
                mNeedStopImageProgress = false;
                Story story = getStory();
                if (story != null && ListUtils.isNotEmpty(story.segments)) {
                    mErrorView.setState(ErrorView.STATE_NONE);
                    updateView(0);
                } else {
                    getStoryDetail();
                }
                DataCollectionManager.onEvent("30000206", "2125");
            } else {
                reportStoryRead();
                mNeedStopImageProgress = true;
                mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
                // The player is shared, so it is reset and removed only when it is a child of this
                // page's container.
                if (mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
                    mVideoPlayer.reset();
                    mVideoPlayer.setController(null);
                    mVideoPlayer.setTag(null);
                    mVideoContainer.removeAllViews();
                }
                mVideoController.reset();
                mProgressbar.setCurrent(0);
                mProgressbar.setProgress(0);
                mStoryDanmuGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the video controller. A value of exactly 100 advances automatically with operation
     * 0.
     */
    @Override
    public void updateProgress(int progress) {
        mProgressbar.setProgress(progress);
        if (progress == 100) {
            playNextSegment(false);
        }
    }

    /**
     * Each call cancels the pending tick first, so at most one tick is ever queued. While the stop
     * flag is set, the call does nothing else. Example: a call with 98 shows 98, the next tick
     * shows 99, and the one after that reaches 100, fills the bar and calls
     * playNextSegment(false).
     */
    public void updateProgressWhenImage(int progress) {
        mWeakHandler.removeMessages(MSG_UPDATE_PROGRESS);
        if (!mNeedStopImageProgress) {
            if (progress >= 100) {
                mProgressbar.setProgress(100);
                mOperation = 0;
                playNextSegment(false);
            } else {
                mProgressbar.setProgress(progress);
                mWeakHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 29L);
            }
        }
    }

    /**
     * An empty uid is ignored. The uid is parsed with Long.valueOf, which throws
     * NumberFormatException for non-numeric text. On success the button is hidden, and
     * StoryFollowEvent lets other pages with the same owner hide theirs through onEvent.
     */
    public void setFollow(final String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (!NetworkUtils.isNetworkAvailable(CameraApplication.context)) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            } else {
                ApiProvider.getService().follow(Long.valueOf(uid).longValue())
                        .compose(SchedulerTransformers.ioToMain())
                        .subscribe(new ResultSubscriber(this) {
                            @Override
                            protected void onSuccess(BaseResult result) {
                                mFollow.setVisibility(View.GONE);
                                ToastUtils.showToast(R.string.add_attention_success);
                                EventBusUtils.postEvent(new StoryFollowEvent(uid));
                                DataCollectionManager.onEvent("30000206", "2127");
                            }

                            @Override
                            protected boolean showError(ApiException e) {
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * Marks the owner as followed in the shared model, so the button stays hidden when the view is
     * rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoryFollowEvent event) {
        Story.Owner owner = getStoryOwner();
        if (owner != null && owner.id.equals(event.uid)) {
            owner.following = true;
            mFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the follow flag and the button in both directions with a follow change made elsewhere
     * for this owner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        Story.Owner owner = getStoryOwner();
        if (owner != null && event.user.id.equals(owner.id)) {
            owner.following = event.user.isFollowing();
            if (event.user.isFollowing()) {
                mFollow.setVisibility(View.GONE);
            } else {
                mFollow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * "event_story_page_finish" sets operation 1 and reports only from the visible page.
     * "event_danmu_click" makes every page match the stored setting, and turning it off also
     * resets the overlay's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("event_story_page_finish".equals(event)) {
            mOperation = 1;
            if (getUserVisibleHint()) {
                reportStoryRead();
            }
        } else if ("event_danmu_click".equals(event)) {
            if (AppSettings.isShowDanmaku()) {
                mDanmuBtn.setSelected(true);
                mStoryDanmuGroup.setVisibility(View.VISIBLE);
            } else {
                mDanmuBtn.setSelected(false);
                mStoryDanmuGroup.reset();
                mStoryDanmuGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Error states here go through the bound mErrorView.
     */
    @Override
    protected boolean hasErrorView() {
        return false;
    }

    private void reportStoryRead() { //故事阅读上报(operation: 0 自动播放，1 自动上滑，2 手动拖拽)
        Story story = getStory();
        // Nothing is sent when there are no segments. An empty id is sent as "0". Video segments
        // add the total duration and the player's current position, while image segments send
        // neither. The request uses an empty subscriber, so its result is ignored.
        if (story != null && story.segments != null && story.segments.size() > 0) {
            HttpParam map = new HttpParam();
            map.put("story_id", story.storyId);
            map.put("segment_id", TextUtils.isEmpty(mCurrentSegmentId) ? "0" : mCurrentSegmentId);
            String latestSegmentId = story.segments.get(story.segments.size() - 1).segmentId;
            map.put("latest_segment_id", TextUtils.isEmpty(latestSegmentId) ? "0" : latestSegmentId);
            map.put("author_id", story.owner.id);
            map.put("operation", mOperation);
            // Guards the lookup, since mSegmentIndex is compared with the current segment count
            // before use.
            if (mSegmentIndex < story.segments.size()) {
                StorySegment segment = story.segments.get(mSegmentIndex);
                if (segment.resources.isVideo() && mVideoPlayer != null) {
                    map.put("duration", segment.resources.getDuration());
                    map.put("play_duration", mVideoPlayer.getCurrentPosition());
                }
            }
            ApiProvider.getService().reportStoryRead(map).compose(SchedulerTransformers.ioToMain())
                    .subscribe(ResultSubscriber.emptySubscriber());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the subscriber registered in initView, so events stop once the view is gone.
        super.onDestroyView();
        EventBusUtils.unregisterSafely(this);
    }
}
