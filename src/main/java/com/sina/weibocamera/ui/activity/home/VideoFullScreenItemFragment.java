/*
 * Shows one feed's video as a full-screen page, with author, counts, caption, topic tags, a
 * scrolling comment overlay and like, follow, comment and share actions. A single VideoPlayer
 * comes from the caller and is shared between pages: whichever page becomes visible moves the
 * player into its own container, tags the player with itself and deactivates the previous owner it
 * finds through that tag. initView and setUserVisibleHint both lead into setData, which refills
 * the views on every call but fetches the first comment page and sets up the video only once per
 * instance. Like, unlike and follow call the API and then post EventBus events; every registered
 * page applies them to its own feed when the mid or user id matches. Login-gated actions first
 * show a login dialog and arrange to run again once it is dismissed after a login.
 */
package com.sina.weibocamera.ui.activity.home;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.danikula.videocache.HttpProxyCacheServer;
import com.airbnb.lottie.LottieAnimationView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.EventBusHelper;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil;
import com.sina.weibocamera.common.util.PreferenceUtils;
import com.sina.weibocamera.common.util.DanmuSettings;
import com.sina.weibocamera.common.manager.CommentConfirmDialogListener;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.HttpResultSubscriberExt;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.view.dialog.CommentDialog;
import com.sina.weibocamera.manager.VideoPreloader;
import com.sina.weibocamera.manager.api.ApiClient;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.TopicItemsView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.danmu.DanmuTextViewGroup;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.ui.view.video.VideoController;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.utils.span.AtLinkMovementClickMethod;
import com.sina.weibocamera.utils.TextLinkUtils;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 视频广场单条view Fragment
 * </p>
 */
public class VideoFullScreenItemFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Feed shown by this page, set once through getInstance and then changed in place by like,
     * follow, comment and video-refresh callbacks, so any other holder of the same Feed reference
     * sees those changes.
     */
    private Feed mFeed;

    @BindView(R.id.video_container)
    RelativeLayout mVideoContainer;
    /**
     * Shared player, not bound from the layout; it sits in mVideoContainer only while this page is
     * the active one, and its tag names the fragment that currently owns it.
     */
    private VideoPlayer mVideoPlayer;
    @BindView(R.id.video_controller)
    VideoController mVideoController;
    @BindView(R.id.video_home_user_image)
    UserHeadRoundedImageView mVideoHomeUserImage;
    @BindView(R.id.video_home_user_follow)
    ImageView mVideoHomeUserFollow;
    @BindView(R.id.video_home_user_name)
    TextView mVideoHomeUserName;
    @BindView(R.id.video_home_praise_text)
    TextView mVideoHomePraiseText;
    @BindView(R.id.video_home_comment_text)
    TextView mVideoHomeCommentText;
    @BindView(R.id.video_home_content)
    TextView mVideoHomeContent;
    @BindView(R.id.video_home_praise_btn)
    ImageView mVideoHomePraiseBtn;
    @BindView(R.id.video_home_comment)
    ImageView mVideoHomeComment;
    @BindView(R.id.video_home_more_btn)
    ImageView mVideoHomeMoreBtn;
    @BindView(R.id.danmu_view)
    DanmuTextViewGroup mVideoHomeDanmuView;
    @BindView(R.id.praise_animation_view)
    LottieAnimationView mPraiseAnimationView;
    @BindView(R.id.video_home_praise_big)
    ImageView mVideoHomePraiseBig;

    @BindView(R.id.video_menu_layout)
    LinearLayout mVideoMenuLayout;
    @BindView(R.id.send_comment)
    LinearLayout mSendComment;
    @BindView(R.id.comment_content)
    TextView mCommentText;
    @BindView(R.id.debug_tags)
    TextView mDebugTags;
    @BindView(R.id.video_layout)
    FrameLayout mVideoLayout;
    @BindView(R.id.topic_items_view)
    TopicItemsView mTopicsLayout;
    @BindView(R.id.video_thumb_bg)
    ImageView mThumbBg;

    /**
     * URL of the first video, filled by setVideo; it stays null when the feed has no usable video,
     * and playVideo then only detaches the shared player from its old parent.
     */
    private String mVideoUrl;
    /**
     * Set in initView; setUserVisibleHint and setData do nothing until it is true, because the
     * views are not bound before then.
     */
    private boolean mViewCreated;
    /**
     * Makes the first comment request and setVideo run only on the first setData call; later calls
     * just refresh texts and icons.
     */
    private boolean mInitData;
    /**
     * Blocks overlapping comment requests in getHotComments; cleared on both success and error.
     */
    private boolean mIsGetHotCommenting;
    /**
     * Chosen by the caller; initView shows or hides the send-comment bar from it.
     */
    private boolean mShowCommendLayout;
    /**
     * Fetched from the application on the first hasCache call and reused after that.
     */
    private HttpProxyCacheServer mProxyCacheServer;

    /**
     * Time taken just before a video refresh request is sent, stamped onto the replacement video
     * when it arrives.
     */
    private long mTimeStamp;

    /**
     * Builds a page from its feed, the page id used for statistics, the shared player and the
     * comment bar flag; initInfo stores them in fields rather than in fragment arguments.
     */
    public static VideoFullScreenItemFragment getInstance(Feed feed, String pageId, VideoPlayer videoPlayer, boolean showCommendLayout) {
        VideoFullScreenItemFragment fragment = new VideoFullScreenItemFragment();
        fragment.initInfo(feed, pageId, videoPlayer, showCommendLayout);

        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_fullscreen, container, false);
    }

    @Override
    public void initView(View rootView) {
        // Views must be bound before anything touches them; the EventBus registration here pairs
        // with the unregister in onDestroyView.
        ButterKnife.bind(this, rootView);

        EventBusHelper.register(VideoFullScreenItemFragment.this);
        mViewCreated = true;

        mVideoHomeDanmuView.clear();
        if (mShowCommendLayout) {
            mSendComment.setVisibility(View.VISIBLE);
        } else {
            mSendComment.setVisibility(View.GONE);
        }

        // setUserVisibleHint ignores calls made before the view exists, so a page that is already
        // visible when its view is built starts playback and the guide check here instead.
        initClickListener();
        if (mFeed != null) {
            setData();
            if (getUserVisibleHint()) {
                playVideo(mVideoUrl);
                showNoviceBoot();
            }
        }

        mDebugTags.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every branch reads mFeed or its status, so clicks are ignored while no feed is set.
        if (null == mFeed) {
            return;
        }

        switch (v.getId()) {
            case R.id.video_home_user_image:
            case R.id.video_home_user_name:
                // profile
                if (mFeed.status.user != null) {
                    UserActivity.launch(mActivity, mFeed.status.user);
                }
                // The statistics event is sent even when the author is missing and no profile
                // opens.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", "cilck");
                StatisticsManager.onAction(mPageId, "875", hashMap);
                break;
            case R.id.video_home_user_follow:
                // follow
                setToFollow();
                break;
            case R.id.video_home_praise_btn:
                // like
                if (!mFeed.status.isLike()) {
                    setToLike();
                } else {
                    setToUnLike();
                }
                break;
            case R.id.video_home_comment:
                // comment list
                CommentListActivity.launch(mActivity, mFeed);
                StatisticsManager.onAction(mPageId, "878");
                break;
            case R.id.video_home_more_btn:
                // share dialog
                ShareDialog dialog = new ShareDialog(mActivity);
                dialog.setFeed(mFeed);
                dialog.show();
                StatisticsManager.onAction(mPageId, "879");
                break;
            case R.id.send_comment:
                // Anonymous users get the login dialog; after a login the dismiss listener clicks
                // the send bar again, so the comment input opens without a second tap.
                if (!UserManager.isLogin()) {
                    CommentDialog loginDialog = new CommentDialog(mActivity);
                    loginDialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                        @Override
                        public void onLogin() {
                            loginDialog.setOnDismissListener(di -> {
                                mSendComment.performClick();
                            });
                            loginDialog.hide();
                        }

                        @Override
                        public void onCancel() {
                            loginDialog.hide();
                        }

                        @Override
                        public void onFail() {
                            loginDialog.hide();
                        }
                    });
                    loginDialog.show();
                    return;
                }

                // comment input
                EventBusHelper.post("event_show_video_comment_input");
                StatisticsManager.onAction(mPageId, "878");
                break;
        }
    }

    private void initInfo(Feed feed, String pageId, VideoPlayer videoPlayer, boolean showCommendLayout) {
        mVideoPlayer = videoPlayer;
        mPageId = pageId;
        mFeed = feed;
        mShowCommendLayout = showCommendLayout;
    }

    private void initClickListener() {
        mVideoHomeUserImage.setOnClickListener(this);
        mVideoHomeUserFollow.setOnClickListener(this);
        mVideoHomePraiseBtn.setOnClickListener(this);
        mVideoHomeComment.setOnClickListener(this);
        mVideoHomeMoreBtn.setOnClickListener(this);
        mVideoHomeUserName.setOnClickListener(this);
        // Asks for the next comment page when the overlay wants more; a cursor of 0 stops further
        // paging, while -1 is the first-page marker used by getHotComments.
        mVideoHomeDanmuView.setGetMoreListener(() -> {
            if (mFeed.mHotCommentCursor != 0) {
                getHotComments(mFeed.mHotCommentCursor);
            }
        });
        mSendComment.setOnClickListener(this);
        // The bar takes clicks and consumes every touch, so taps on it are not passed to views
        // underneath such as the video controller.
        mVideoMenuLayout.setOnClickListener(v -> {
            // nothing
        });
        mVideoMenuLayout.setOnTouchListener((v, event) -> {
            return true;
        });

        // The praise button is hidden while the Lottie animation plays over it and shown again
        // when the animation ends.
        mPraiseAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mVideoHomePraiseBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mVideoHomePraiseBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // A one-element array lets the lambda keep and replace the last heart animation, so a new
        // double tap cancels one that is still running.
        ViewAnimator[] viewAnimators = new ViewAnimator[1];
        mVideoController.setOnDoubleClickListener((x, y) -> {

            if (viewAnimators[0] != null) {
                viewAnimators[0].cancel();
            }
            // Centres the big heart on the tap point: with x = 500 and a 200 px wide image,
            // translationX is 500 - 100 = 400. The heart then tilts, grows from scale 0 to 1 over
            // 300 ms and fades out over 300 ms after a 600 ms delay.
            ViewAnimator animator = ViewAnimator.animate(mVideoHomePraiseBig).rotation(-20).alpha(1).translationX(x - mVideoHomePraiseBig.getWidth() / 2).translationY(y - mVideoHomePraiseBig.getHeight() / 2).duration(1)
                    .thenAnimate(mVideoHomePraiseBig).scale(0, 1).duration(300).thenAnimate(mVideoHomePraiseBig).alpha(1, 0).duration(300).startDelay(600).start();
            viewAnimators[0] = animator;
            // A double tap only ever likes; on a feed already liked it plays the heart without
            // sending a request.
            if (mFeed != null && mFeed.status != null && !mFeed.status.isLike()) {
                setToLike();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before initView the hint is only recorded by the base class; initView acts on it later.
        if (mViewCreated && isAdded()) {
            if (isVisibleToUser) {
                // Becoming visible: refresh the views, preload by URL and mid, take over the
                // shared player, maybe show the novice guide and report a view.
                setData();
                if (mFeed != null) {
                    VideoPreloader.INSTANCE.preload(mVideoUrl, mFeed.status.mid);
                }
                playVideo(mVideoUrl);
                showNoviceBoot();
                reportActionView();
            } else {
                setData();
                // Hiding tears the player down only if it still sits in this container; if another
                // page has already taken it, that page owns it and is left alone. The play report
                // is sent before stop is called.
                if (mVideoPlayer != null && mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
                    reportActionPlay(mVideoPlayer.getDuration(), mVideoPlayer.getCurrentPosition());
                    mVideoPlayer.stop();
                    mVideoPlayer.setController(null);
                    mVideoPlayer.setTag(null);
                    mVideoContainer.removeAllViews();
                }
                mVideoController.reset();
            }
        }
    }

    /**
     * Same teardown as the hidden branch of setUserVisibleHint, without the play report; playVideo
     * calls it on the page recorded in the player's tag when it moves the player away from that
     * page.
     */
    private void deactivate() {
        if (mVideoPlayer != null && mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
            mVideoPlayer.stop();
            mVideoPlayer.setController(null);
            mVideoPlayer.setTag(null);
            mVideoContainer.removeAllViews();
        }
        mVideoController.reset();
    }

    private void showNoviceBoot() {
        // The page id chooses which first-install preference key and which guide event are used;
        // the event is posted only while the matching flag is still false.
        if ("30000002".equals(mPageId)) {
            if (!PreferenceUtils.getBoolean("key_is_first_install", false)) {
                EventBusHelper.post("event_show_novice");
            }
        } else {
            if (!PreferenceUtils.getBoolean("key_is_first_install_2", false)) {
                EventBusHelper.post("event_show_novice_2");
            }
        }
    }

    private void setData() {
        // Can be called any number of times; it returns early until views are bound and the feed
        // has a status.
        if (!mViewCreated || !isAdded() || mFeed == null || mFeed.status == null) {
            return;
        }

        Status status = mFeed.status;

        if (status.user != null) {
            com.garlavik.library.image.ImageLoader2.load(status.user.profileImageUrl).placeholder(R.drawable.default_user_head).into(mVideoHomeUserImage);
            mVideoHomeUserName.setText("@ " + status.user.screenName);
        }
        // Counts go through fixNum, so large values appear in shortened form.
        mVideoHomePraiseText.setText(fixNum(status.like_count));
        mVideoHomeCommentText.setText(fixNum(status.comment_count));

        SpannableString spannableString = TextLinkUtils.toSpannable(status.title, mContext);
        mVideoHomeContent.setText(spannableString);
        // After layout, a caption longer than three lines is cut to end with an ellipsis.
        // getLineEnd(2) is the offset where the third line ends, and one more character is dropped
        // to make room: for a 150-character caption whose third line ends at offset 90, characters
        // 0 to 88 are kept and the ellipsis is added.
        mVideoHomeContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once; the setText below would otherwise cause
                // another layout and call it again.
                mVideoHomeContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mVideoHomeContent.getLineCount() > 3) {
                    int offset = mVideoHomeContent.getLayout().getLineEnd(2);
                    if (offset < mVideoHomeContent.getText().length()) {
                        String str = mVideoHomeContent.getText().subSequence(0, offset - 1) + "…";
                        mVideoHomeContent.setText(TextLinkUtils.toSpannable(str, mContext));
                    }
                }
            }
        });
        mVideoHomeContent.setMovementMethod(AtLinkMovementClickMethod.getInstance());

        // A missing author also hides the button, and that check runs before the id comparison
        // that reads the author's id.
        if (!UserManager.isLogin()) {
            // 没有登录, 全部都显示
            mVideoHomeUserFollow.setVisibility(View.VISIBLE);
        } else if (status.user == null || status.user.isFollowing() || mFeed.status.user.id.equals(UserManager.getUserId())) {
            // 本人的不显示, 已关注不显示
            mVideoHomeUserFollow.setVisibility(View.GONE);
        } else {
            mVideoHomeUserFollow.setVisibility(View.VISIBLE);
        }
        // The liked state parks the animation at a fixed progress with the pressed icon, without
        // playing it; only setToLike plays it.
        if (mFeed.status.isLike()) {
            mPraiseAnimationView.setProgress(19f / 30f);
            mVideoHomePraiseBtn.setImageResource(R.drawable.zan_pressed);
        } else {
            mPraiseAnimationView.setProgress(0);
            mVideoHomePraiseBtn.setImageResource(R.drawable.zan);
        }

        // Overlay start or stop follows the current setting on every refresh, and may request the
        // first comment page if nothing is loaded yet.
        updateDanmuView();
        // A draft kept on the feed is restored into the send bar; otherwise the bar is cleared so
        // no earlier text stays.
        if (!TextUtils.isEmpty(mFeed.tempComments)) {
            mCommentText.setText(mFeed.tempComments);
        } else {
            mCommentText.setText("");
        }

        // updateDanmuView above may already have sent the first-page request; while it is in
        // flight the in-progress flag makes this second call do nothing.
        if (!mInitData) {
            getHotComments(-1);
            setVideo();
        }
        mInitData = true;

        mDebugTags.setVisibility(View.GONE);
    }

    private void setVideo() {
        // Needs a first video with a non-empty URL; without one, mVideoUrl stays unset and no tags
        // or cover images are loaded.
        if (!isVideoAvailable()) {
            return;
        }

        Video video = mFeed.status.videos.get(0);
        mVideoUrl = video.getVideoUrl();

        // setup topic layout
        mTopicsLayout.removeAllViews();
        // An empty list stands in for a missing topic list, so the loop needs no null check.
        List<Topic> topics = new ArrayList<>();
        if (ListUtils.isNotEmpty(video.topics)) {
            topics = video.topics;
        }
        // At most two tags; the loop stops at the first null topic or name, so topics after it are
        // not shown even if valid.
        for (int i = 0; i < topics.size() && i < 2; i++) {
            final Topic topic = topics.get(i);
            if (null == topic || null == topic.name) break;

            TextView topicView = (TextView) getLayoutInflater().inflate(R.layout.item_video_topic_tag, null);
            topicView.setText(topic.name);
            topicView.setOnClickListener(v -> {
                TopicActivity.launch(mContext, topic);
                StatisticsManager.onAction(mPageId, "2249");
            });

            mTopicsLayout.addView(topicView);
        }

        // The tag row is hidden when no tag was added.
        if (mTopicsLayout.getChildCount() < 1) {
            mTopicsLayout.setVisibility(View.GONE);
        } else {
            mTopicsLayout.setVisibility(View.VISIBLE);
        }

        // The same image URL fills both the background thumbnail and the controller's cover image.
        com.garlavik.library.image.ImageLoader2.load(video.imageUrl).mode(64).radius(20).into(mThumbBg);
        com.garlavik.library.image.ImageLoader2.load(video.imageUrl).listener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // 加载失败的时候, 用默认图片
                mVideoController.coverImage.setImageResource(R.drawable.video_default_bg);
                mVideoController.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mThumbBg.setImageResource(0);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Zero or missing dimensions make the ratio meaningless, so the scale type is left
                // as it was.
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                    return;
                }

                // 图片长宽比大于1.4, 则全屏
                if (bitmap.getHeight() > bitmap.getWidth() * 1.4) {
                    mVideoController.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    mVideoController.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        }).into(mVideoController.coverImage);

        // Runs after the cover load is queued; it may request a fresh video when the current one
        // is marked invalid and has no cached copy.
        this.updateInvalidVideo();
    }

    /**
     * Moves the shared player into this page and starts it. With no URL, the player is only pulled
     * out of the page holding it, after that page is deactivated, and nothing plays here.
     */
    private void playVideo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            // Acts only when the player sits elsewhere; if it is already in this container it is
            // left untouched.
            if (mVideoPlayer != null && mVideoContainer.indexOfChild(mVideoPlayer) < 0) {
                ViewGroup parent = (ViewGroup) mVideoPlayer.getParent();
                if (parent != null) {
                    Object tag = mVideoPlayer.getTag();
                    if (tag instanceof VideoFullScreenItemFragment) {
                        ((VideoFullScreenItemFragment) tag).deactivate();
                    }
                    parent.removeAllViews();
                }
            }
            return;
        }
        if (mVideoPlayer != null) {
            // Player is elsewhere: clear this container, deactivate the owner named by the tag,
            // take the player, bind this page's controller, stop any earlier playback, tag it with
            // this page and start this URL with the feed's mid.
            if (mVideoContainer.indexOfChild(mVideoPlayer) < 0) {
                mVideoContainer.removeAllViews();
                ViewGroup parent = (ViewGroup) mVideoPlayer.getParent();
                if (parent != null) {
                    Object tag = mVideoPlayer.getTag();
                    if (tag instanceof VideoFullScreenItemFragment) {
                        ((VideoFullScreenItemFragment) tag).deactivate();
                    }
                    parent.removeAllViews();
                }
                mVideoContainer.addView(mVideoPlayer);
                mVideoPlayer.setController(mVideoController);
                mVideoPlayer.stop();
                mVideoPlayer.setTag(VideoFullScreenItemFragment.this);
                mVideoPlayer.play(mVideoUrl, mFeed.status.mid);
                mVideoPlayer.start();
            } else if (!mVideoPlayer.getDataSource().equals(mVideoUrl)) {
                mVideoPlayer.stop();
                mVideoPlayer.setController(mVideoController);
                mVideoPlayer.play(mVideoUrl, mFeed.status.mid);
                mVideoPlayer.start();
            } else if (!mVideoPlayer.isPlaying()) {
                mVideoPlayer.setController(mVideoController);
                mVideoPlayer.start();
            }
        }
    }

    /**
     * Shortens a count string. 9999 stays "9999"; 12345 gives 12345 / 1000 = 12, then 12.0 / 10 =
     * 1.2, shown as "1.2W"; 250000 gives 250000 / 10000 = "25W"; 123456789 gives 123456789 /
     * 10000000 = 12, then 1.2, shown as "1.2Y".
     */
    private String fixNum(String num) {
        int n = NumberUtil.toInt(num);
        if (n < 10000) {
            return n + "";
        } else if (n < 100000) {
            return n / 1000 * 1.0f / 10 + "W";
        } else if (n < 100000000) {
            return n / 10000 + "W";
        } else {
            return n / 10000000 * 1.0f / 10 + "Y";
        }
    }

    /**
     * True only when the first video exists and has a non-empty URL; later entries are not looked
     * at.
     */
    private boolean isVideoAvailable() {
        return mFeed != null && mFeed.status != null
                && mFeed.status.videos != null
                && mFeed.status.videos.size() > 0 && mFeed.status.videos.get(0) != null && !TextUtils.isEmpty(mFeed.status.videos.get(0).getVideoUrl());
    }

    /**
     * get hot comments
     */
    public void getHotComments(final long cursor) {
        // One request at a time, and only when online. Feeds with fewer than 30 comments use the
        // plain comment list, others the hot list; both ask for 20 items starting at cursor.
        if (!mIsGetHotCommenting && NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
            mIsGetHotCommenting = true;
            (Integer.valueOf(mFeed.status.comment_count) < 30
                    ? ApiClient.getApi().getComments(Long.parseLong(mFeed.status.mid), cursor, 20)
                    : ApiClient.getApi().getHotComments(Long.parseLong(mFeed.status.mid), cursor, 20))
                    .compose(RxSchedulers.getScheduler()).subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                @Override
                protected void onSuccess(CommentListResponse response) {
                    mIsGetHotCommenting = false;
                    // Cursor -1 is the first page: it replaces the feed's comment list and the
                    // overlay content, and starts the overlay only if it is enabled and this page
                    // is visible.
                    if (cursor == -1) {
                        mFeed.setHotComment(response.comments);
                        mFeed.mHotCommentCursor = response.nextCursor;
                        // An empty first page leaves the overlay as it was.
                        if (mFeed.getHotComment().size() > 0) {
                            mVideoHomeDanmuView.clear();
                            mVideoHomeDanmuView.addComments(mFeed.getHotComment());
                            if (DanmuSettings.isDanmuEnabled()) {
                                if (getUserVisibleHint()) {
                                    mVideoHomeDanmuView.start(false);
                                    mVideoHomeDanmuView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mVideoHomeDanmuView.stop();
                                mVideoHomeDanmuView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Later pages are appended to both the feed's list and the overlay without
                        // restarting it.
                        mFeed.getHotComment().addAll(response.comments);
                        mFeed.mHotCommentCursor = response.nextCursor;
                        mVideoHomeDanmuView.addComments(response.comments);
                        if (!DanmuSettings.isDanmuEnabled()) {
                            mVideoHomeDanmuView.stop();
                            mVideoHomeDanmuView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base class handles the error first, then a new request is allowed.
                    super.onError(e);
                    mIsGetHotCommenting = false;
                }
            });
        }
    }

    /**
     * Likes the feed after a login gate and a network check, one request at a time. On success the
     * liked flag, count and like users change locally, the action is reported when the feed has a
     * source, the icon and count are redrawn, and a LikeEvent reaches the other pages. The
     * statistics event at the end is sent even when a request was already running.
     */
    private void setToLike() {
        if (!UserManager.isLogin()) {
            CommentDialog loginDialog = new CommentDialog(mActivity);
            loginDialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                @Override
                public void onLogin() {
                    loginDialog.setOnDismissListener(di -> {
                        setToLike();
                    });
                    loginDialog.hide();
                }

                @Override
                public void onCancel() {
                    loginDialog.hide();
                }

                @Override
                public void onFail() {
                    loginDialog.hide();
                }
            });
            loginDialog.show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        if (this.mFeed == null || this.mFeed.status == null) {
            return;
        }

        // actionIsGoing is shared with setToUnLike, so a like and an unlike never run together.
        if (!actionIsGoing) {
            actionIsGoing = true;
            long mid = NumberUtil.toLong(mFeed.status.mid);
            // The animation starts before the response arrives, so it plays even if the request
            // then fails.
            mPraiseAnimationView.playAnimation(0, 36);
            ApiClient.getApi().like(mid).compose(RxSchedulers.getScheduler()).subscribe(new ResultSubscriber(this) {
                @Override
                protected void onSuccess(ApiResponse response) {
                    int count = NumberUtil.toInt(mFeed.status.like_count);
                    // 上报用户行为
                    ActionItem actionItem = new ActionItem();
                    actionItem.id = mFeed.status.mid;
                    actionItem.source = mFeed.source;
                    ActionBHV actionBHV = new ActionBHV();
                    actionBHV.type = "like";

                    // The count is adjusted locally from the stored string rather than fetched
                    // again. like_count is read with NumberUtil.toInt, as in fixNum.
                    mFeed.status.setLike(true);
                    // Pre-increment: a stored "41" becomes "42".
                    mFeed.status.like_count = (++count) + "";

                    if (mFeed.likeUsers == null) {
                        mFeed.likeUsers = new ArrayList<>();
                    }
                    // The current user is put first in the like users list.
                    mFeed.likeUsers.add(0, UserManager.getUser());
                    actionBHV.param = "+";
                    if (!TextUtils.isEmpty(mFeed.source)) {
                        UserActionManager.reportUserAction(actionBHV, actionItem);
                    }
                    mVideoHomePraiseText.setText(fixNum(mFeed.status.like_count));
                    mVideoHomePraiseBtn.setImageResource(R.drawable.zan_pressed);
                    EventBusHelper.post(new LikeEvent(mFeed, false));
                    // Released only after the UI is updated; the failure path below releases it as
                    // well.
                    actionIsGoing = false;
                }

                @Override
                protected boolean onFailure(ApiException error) {
                    actionIsGoing = false;
                    // When the base class does not handle the error, a toast appears only if the
                    // device is offline; true is returned in every case.
                    if (!super.onFailure(error)) {
                        if (NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
                        } else {
                            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                        }
                    }
                    return true;
                }
            });
        }
        ArrayMap<String, String> extra = new ArrayMap<>();
        extra.put("type", "click");
        StatisticsManager.onAction(mPageId, "877", extra);
    }

    /**
     * Mirror of setToLike with the same login, network and in-flight guards, but it sends unlike,
     * lowers the count, removes the current user from the like users and restores the plain icon.
     * Here the mid is parsed with Long.parseLong instead of NumberUtil.toLong.
     */
    private void setToUnLike() {
        if (!UserManager.isLogin()) {
            CommentDialog loginDialog = new CommentDialog(mActivity);
            loginDialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                @Override
                public void onLogin() {
                    loginDialog.setOnDismissListener(di -> {
                        setToUnLike();
                    });
                    loginDialog.hide();
                }

                @Override
                public void onCancel() {
                    loginDialog.hide();
                }

                @Override
                public void onFail() {
                    loginDialog.hide();
                }
            });
            loginDialog.show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        if (this.mFeed == null || this.mFeed.status == null) {
            return;
        }

        if (!actionIsGoing) {
            actionIsGoing = true;
            long mid = Long.parseLong(mFeed.status.mid);
            // Plays the whole animation with no frame range, unlike the 0 to 36 range in
            // setToLike.
            mPraiseAnimationView.playAnimation();
            ApiClient.getApi().unlike(mid).compose(RxSchedulers.getScheduler()).subscribe(new ResultSubscriber(this) {
                @Override
                protected void onSuccess(ApiResponse response) {
                    int count = NumberUtil.toInt(mFeed.status.like_count);
                    // 上报用户行为
                    ActionItem actionItem = new ActionItem();
                    actionItem.id = mFeed.status.mid;
                    actionItem.source = mFeed.source;
                    ActionBHV actionBHV = new ActionBHV();
                    actionBHV.type = "like";

                    mFeed.status.setLike(false);
                    // Pre-decrement: a stored "42" becomes "41".
                    mFeed.status.like_count = "" + (--count);

                    if (mFeed.likeUsers == null) {
                        mFeed.likeUsers = new ArrayList<>();
                    }
                    // Removal depends on how the user object from UserManager compares to the list
                    // elements; the list stays unchanged if none matches.
                    mFeed.likeUsers.remove(UserManager.getUser());
                    actionBHV.param = "-";
                    if (!TextUtils.isEmpty(mFeed.source)) {
                        UserActionManager.reportUserAction(actionBHV, actionItem);
                    }
                    mVideoHomePraiseText.setText(fixNum(mFeed.status.like_count));
                    mVideoHomePraiseBtn.setImageResource(R.drawable.zan);
                    EventBusHelper.post(new LikeEvent(mFeed, false));
                    actionIsGoing = false;
                }

                @Override
                protected boolean onFailure(ApiException error) {
                    actionIsGoing = false;
                    if (!super.onFailure(error)) {
                        if (NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
                        } else {
                            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                        }
                    }
                    return true;
                }
            });
        }
        ArrayMap<String, String> extra = new ArrayMap<>();
        extra.put("type", "click");
        StatisticsManager.onAction(mPageId, "877", extra);
    }

    /**
     * Network is checked before login here, the reverse of the like methods, and there is no
     * in-flight guard. On success the author is marked followed, the button is hidden and a
     * FollowEvent lets other pages with the same author update.
     */
    private void setToFollow() {
        if (!NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        if (!UserManager.isLogin()) {
            CommentDialog loginDialog = new CommentDialog(mActivity);
            loginDialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                @Override
                public void onLogin() {
                    loginDialog.setOnDismissListener(di -> {
                        setToFollow();
                    });
                    loginDialog.hide();
                }

                @Override
                public void onCancel() {
                    loginDialog.hide();
                }

                @Override
                public void onFail() {
                    loginDialog.hide();
                }
            });
            loginDialog.show();
            return;
        }

        ApiClient.getApi().follow(Long.parseLong(mFeed.status.user.id)).compose(RxSchedulers.getScheduler()).subscribe(new ResultSubscriber(this) {
            @Override
            protected void onSuccess(ApiResponse response) {
                mFeed.status.user.setFollowing(true);
                mVideoHomeUserFollow.setVisibility(View.GONE);
                ToastUtils.show(R.string.add_attention_success);
                EventBusHelper.post(new FollowEvent(mFeed.status.user, false));
            }

            @Override
            protected boolean onFailure(ApiException error) {
                if (!super.onFailure(error)) {
                    if (NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
                    } else {
                        ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        });
        // Sent as soon as the request is subscribed, before any result arrives.
        StatisticsManager.onAction(mPageId, "876");
    }

    /**
     * 检查并刷新无效视频
     */
    private void updateInvalidVideo() {
        if (mFeed == null || mFeed.status == null || !ListUtils.isNotEmpty(mFeed.status.videos)) {
            return;
        }

        // 视频有效性检查
        Video mVideo = mFeed.status.videos.get(0);
        // A refresh is sent only when all of these hold: the URL is present, no cached copy exists
        // under the mid-tagged key, the video reports itself invalid, and the device is online.
        if (mVideo == null
                || TextUtils.isEmpty(mVideo.getVideoUrl())
                || hasCache(mVideo.getVideoUrl(), mFeed.status.mid)
                || !mVideo.isInvalid()
                || !NetworkUtils.isNetworkConnected(mContext)) {
            return;
        }

        mTimeStamp = System.currentTimeMillis();
        ApiClient.getApi().refreshVideo(mFeed.status.mid, mVideo.objectId)
                .compose(RxSchedulers.getScheduler())
                .subscribe(new HttpResultSubscriberExt<Video>(this, "video") {
                    @Override
                    protected void onSuccess(Video video) {
                        // The replacement must carry a URL; it takes slot 0 of the list and an
                        // UpdateInvalidVideo event tells subscribers the feed changed.
                        if (video != null && !TextUtils.isEmpty(video.getVideoUrl())) {
                            video.setTimeStamp(mTimeStamp);
                            mFeed.status.videos.set(0, video);
                            // 失效的
                            EventBusHelper.post(new UpdateInvalidVideo(mFeed));
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (mFeed == null || mFeed.status == null || mFeed.status.user == null || mFeed.status.mid == null) {
            return;
        }

        if (mFeed.status.user.id.equals(event.user.id)) {
            mFeed.status.user.setFollowing(event.user.isFollowing());
            if (event.user.isFollowing()) {
                mVideoHomeUserFollow.setVisibility(View.GONE);
            } else {
                mVideoHomeUserFollow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent only when the feed has a source. Times are whole seconds: a 65400 ms duration and a
     * 12300 ms position give "65,12".
     */
    private void reportActionPlay(int duration, int currentTime) {
        if (mFeed == null || mFeed.status == null || TextUtils.isEmpty(mFeed.source)) {
            return;
        }

        ActionBHV actionBHV = new ActionBHV();
        actionBHV.type = "play";
        actionBHV.param = (duration / 1000) + "," + (currentTime / 1000);

        ActionItem actionItem = new ActionItem();
        actionItem.id = mFeed.status.mid;
        actionItem.source = mFeed.source;

        UserActionManager.reportUserAction(actionBHV, actionItem);
    }

    /**
     * The user-action report needs a source, while the statistics event at the end is sent either
     * way.
     */
    private void reportActionView() {
        if (mFeed != null && mFeed.status != null && !TextUtils.isEmpty(mFeed.source)) {
            ActionBHV actionBHV = new ActionBHV();
            actionBHV.param = "";
            actionBHV.type = "view";

            ActionItem actionItem = new ActionItem();
            actionItem.id = mFeed.status.mid;
            actionItem.source = mFeed.source;

            UserActionManager.reportUserAction(actionBHV, actionItem);
        }
        StatisticsManager.onAction(mPageId, "2010");
    }


    /**
     * Emptying the container also drops the shared player if it is still here, and both images are
     * released. Event handlers stay registered until after super returns.
     */
    @Override
    public void onDestroyView() {
        if (mVideoContainer != null) {
            mVideoContainer.removeAllViews();
        }

        if ((mVideoController != null) && (mVideoController.coverImage != null)) {
            mVideoController.coverImage.setImageDrawable(null);
        }

        if ((mThumbBg != null)) {
            mThumbBg.setImageDrawable(null);
        }

        super.onDestroyView();
        EventBusHelper.unregister(VideoFullScreenItemFragment.this);
    }

    /**
     * Set while a like or unlike request is in flight; cleared in both success and failure
     * handlers.
     */
    private boolean actionIsGoing = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        if ((mFeed == null || mFeed.status == null || mFeed.status.mid == null))
            return;

        if (mFeed.status.mid.equals(event.feed.status.mid)) {
            mFeed.status.setLike(event.feed.status.isLike());
            mFeed.status.like_count = event.feed.status.like_count;
            if (event.needRefresh) {
                if (event.feed.status.isLike()) {
                    mPraiseAnimationView.setProgress(19f / 30f);
                    mVideoHomePraiseBtn.setImageResource(R.drawable.zan_pressed);
                } else {
                    mPraiseAnimationView.setProgress(0);
                    mVideoHomePraiseBtn.setImageResource(R.drawable.zan);
                }
            }
            mVideoHomePraiseText.setText(fixNum(mFeed.status.like_count));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        if ((mFeed == null || mFeed.status == null || mFeed.status.mid == null))
            return;

        if (mFeed.status.mid.equals(event.feed.status.mid)) {
            if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                mFeed.status.comment_count = "0";
                mVideoHomeCommentText.setText("0");
            } else {
                mFeed.status.comment_count = event.feed.status.comment_count;
                mVideoHomeCommentText.setText(mFeed.status.comment_count);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("event_danmu_click".equals(event)) {
            updateDanmuView();
        }
    }

    /**
     * Enabled: fetch the first page when the overlay holds nothing, and start it only while this
     * page is visible. Disabled: stop it and make it INVISIBLE, which keeps its layout space,
     * where getHotComments uses GONE.
     */
    public void updateDanmuView() {
        if (DanmuSettings.isDanmuEnabled()) {
            if (mVideoHomeDanmuView.getDataSize() == 0) {
                getHotComments(-1);
            }
            if (getUserVisibleHint()) {
                mVideoHomeDanmuView.start(false);
                mVideoHomeDanmuView.setVisibility(View.VISIBLE);
            }
        } else {
            mVideoHomeDanmuView.stop();
            mVideoHomeDanmuView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks in the proxy cache for the URL with "&flagid=" and the mid appended; returns false
     * when no cache server is available.
     */
    private boolean hasCache(String url, String flagId) {
        if (mProxyCacheServer == null) {
            mProxyCacheServer = CameraApplication.instance.getProxyCacheServer();
        }

        return (mProxyCacheServer != null) && mProxyCacheServer.isCached(url + "&flagid=" + flagId);
    }
}
