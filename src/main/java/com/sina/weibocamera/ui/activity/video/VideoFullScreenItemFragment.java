/*
 * Shows one feed item as a full-screen video page: the author, like and comment counts, the title,
 * topic tags, a blurred backdrop, the thumbnail and scrolling comment overlays, plus like, follow,
 * share and comment actions. One VideoPlayer is handed to many instances; the instance that
 * becomes visible detaches the player from its previous container, calls deactivate on the
 * instance stored in the player's tag, and attaches it to its own container. Like, unlike, follow
 * and comment go through a login check, then an API call, then update the shared Feed and post
 * EventBus events. Every registered instance handles these events, so pages showing the same
 * status stay in sync. getInstance must run before the view exists, and setUserVisibleHint only
 * acts once initView has set mViewCreated.
 */
package com.sina.weibocamera.ui.activity.video;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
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

import com.airbnb.lottie.LottieAnimationView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.VideoCacheManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.HttpResultSubscriberExt;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.manager.DownloadManager;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.activity.comment.CommentListActivity;
import com.sina.weibocamera.ui.activity.comment.PostCommentActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.TopicItemsView;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.ui.view.danmu.DanmuTextViewGroup;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.ui.view.video.VideoController;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.utils.TextSpanParser;
import com.sina.weibocamera.utils.span.AtLinkMovementClickMethod;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each instance renders exactly one Feed and reads and writes its status directly. The
 * View.OnClickListener implementation serves all the static buttons bound below.
 */
public class VideoFullScreenItemFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.video_container)
    RelativeLayout mVideoContainer;
    /**
     * Bound to the index label, but setData always hides it.
     */
    @BindView(R.id.video_home_index)
    TextView mDebugTags;
    @BindView(R.id.video_layout)
    FrameLayout mVideoLayout;
    @BindView(R.id.video_controller)
    VideoController mVideoController;
    @BindView(R.id.video_home_user_image)
    UserAvatarView mVideoHomeUserImage;
    @BindView(R.id.video_home_user_name)
    TextView mVideoHomeUserName;
    @BindView(R.id.video_home_user_follow)
    ImageView mVideoHomeUserFollow;
    @BindView(R.id.video_home_content)
    TextView mVideoHomeContent;
    @BindView(R.id.video_praise_big)
    ImageView mVideoHomePraiseBig;
    @BindView(R.id.video_home_praise)
    View mVideoHomePraise;
    @BindView(R.id.video_praise_text)
    TextView mVideoHomePraiseText;
    /**
     * Lottie overlay for the like heart. It plays frames 0 to 38 on a new like and is parked at a
     * fixed progress while the status stays liked.
     */
    @BindView(R.id.video_praise_image)
    LottieAnimationView mPraiseAnimationView;
    /**
     * Static like icon. It is hidden while the Lottie animation runs and shown again when the
     * animation ends.
     */
    @BindView(R.id.video_image)
    ImageView mPraiseImageView;
    @BindView(R.id.video_home_comment_text)
    TextView mVideoHomeCommentText;
    @BindView(R.id.video_home_more_btn)
    ImageView mVideoHomeMoreBtn;
    /**
     * Scrolling comment overlay. Its get-more callback requests the next page through
     * mFeed.mHotCommentCursor.
     */
    @BindView(R.id.danmu_container)
    DanmuTextViewGroup mVideoHomeDanmuView;
    @BindView(R.id.video_topics_layout)
    TopicItemsView mTopicsLayout;
    @BindView(R.id.send_comment)
    LinearLayout mSendComment;
    @BindView(R.id.comment_text)
    TextView mCommentText;
    /**
     * Backdrop that receives a blurred copy of the video cover.
     */
    @BindView(R.id.thumb_bg)
    ImageView mThumbBg;
    /**
     * Menu strip that swallows every click and touch in initClickListener.
     */
    @BindView(R.id.video_menu)
    LinearLayout mVideoMenuLayout;

    /**
     * Shared model object. Like, comment, follow and video-refresh results are written straight
     * into it, then broadcast.
     */
    private Feed mFeed;
    /**
     * Assigned only in setVideo, so it stays null until the first setData call that finds a
     * playable video.
     */
    private String mVideoUrl;
    /**
     * Set in initView. setData and setUserVisibleHint do nothing until it is true.
     */
    private boolean mViewCreated;
    /**
     * Chosen by the creator; decides whether the send-comment bar is visible.
     */
    private boolean mShowCommendLayout;

    /**
     * Player shared across instances. Its tag names the instance that currently owns it.
     */
    private VideoPlayer mVideoPlayer;
    /**
     * Becomes true after the first complete setData, so the comment fetch and setVideo run only
     * once per instance.
     */
    private boolean mInitData;
    /**
     * Blocks a second like or unlike request while one is still in flight. Each result callback
     * clears it.
     */
    private boolean mActionRunning = false;
    /**
     * Blocks overlapping comment-page requests. Both success and error clear it.
     */
    private boolean mIsGetHotCommenting;
    /**
     * Kept so a new double-tap heart animation can cancel the previous one.
     */
    private ViewAnimator mPraiseAnimator;
    /**
     * Time at which the invalid-video refresh was sent; it is stamped onto the returned Video.
     */
    private long mTimeStamp;

    /**
     * The feed, page id, shared player and layout flag are stored in plain fields by initInfo;
     * none of them goes into the fragment arguments.
     */
    public static VideoFullScreenItemFragment getInstance(Feed feed, String pageId, VideoPlayer player, boolean showCommendLayout) {
        VideoFullScreenItemFragment fragment = new VideoFullScreenItemFragment();
        fragment.initInfo(feed, pageId, player, showCommendLayout);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, so the fragment framework adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_video_fullscreen, container, false);
    }

    @Override
    public void initView(View v) {
        // Binds every @BindView field before anything touches them, then registers for the event
        // handlers at the end of the class.
        ButterKnife.bind(this, v);
        EventBusUtils.registerSafely(this);

        // Must be set before setData, which returns early while this flag is false.
        mViewCreated = true;
        mVideoHomeDanmuView.clearAll();
        if (mShowCommendLayout) {
            mSendComment.setVisibility(View.VISIBLE);
        } else {
            mSendComment.setVisibility(View.GONE);
        }

        initClickListener();

        if (mFeed != null) {
            setData();
            // setUserVisibleHint may have fired before the view existed and skipped playback. This
            // check starts the video for a page that is already visible.
            if (getUserVisibleHint()) {
                playVideo(mVideoUrl);
                showNoviceBoot();
            }
        }
    }

    /**
     * Every case reads mFeed, so clicks are ignored entirely while no feed has been set.
     */
    @Override
    public void onClick(View view) {
        if (mFeed != null) {
            switch (view.getId()) {
                case R.id.video_home_user_image:
                case R.id.video_home_user_name:
                    // The navigation needs a user, but the analytics event below is logged even
                    // when the user is absent.
                    if (mFeed.status.user != null) {
                        UserActivity.launch(mActivity, mFeed.status.user);
                    }
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("type", "cilck");
                    DataCollectionManager.onEventWithParams(mPageId, "875", ext);
                    break;
                case R.id.video_home_user_follow:
                    // TaskScheduler runs the login requirement first, and follow runs only through
                    // the callback once it passes.
                    TaskScheduler.getInstance().reset()
                            .enqueue(new LoginRequiredAction(mActivity))
                            .setCallback(() -> {
                                follow();
                            })
                            .dispatch();
                    break;
                case R.id.video_home_praise:
                    EventBusUtils.postEvent("event_hide_double_click_novice");
                    // Toggles the current like state. The heart animation, used only when liking,
                    // is centred on the screen.
                    boolean praise = !mFeed.status.isLike();
                    praiseAction(praise,
                            ScreenUtil.getScreenWidth() / 2,
                            ScreenUtil.getScreenHeight() / 2);
                    break;
                case R.id.video_home_more_btn:
                    ShareDialog dialog = new ShareDialog(mActivity, true);
                    dialog.setFeed(mFeed);
                    dialog.show();
                    DataCollectionManager.onEvent(mPageId, "879");
                    break;
                case R.id.video_home_comment_text:
                    // Posts the input-layout event, opens the comment list with the activity's
                    // UUID, and replaces the open transition with a slide up from the bottom.
                    EventBusUtils.postEvent("event_show_video_input_layout");
                    CommentListActivity.launch(mActivity, mFeed, mActivity.getUUID());
                    mActivity.overridePendingTransition(R.anim.push_bottom_in, 0);
                    DataCollectionManager.onEvent(mPageId, "878");
                    break;
                case R.id.send_comment:
                    // Behind a login check, opens the comment editor for a result;
                    // onActivityResult below reads the draft and the send flag it returns.
                    TaskScheduler.getInstance().reset()
                            .enqueue(new LoginRequiredAction(mActivity))
                            .setCallback(() -> {
                                EventBusUtils.postEvent("event_show_video_input_layout");
                                Intent intent = new Intent(mContext, PostCommentActivity.class);
                                intent.putExtra("key_uuid", mActivity.getUUID());
                                intent.putExtra("tag_feed", mFeed);
                                startActivityForResult(intent, PostCommentActivity.REQUEST_CODE);
                                DataCollectionManager.onEvent(mPageId, "878");
                            })
                            .dispatch();
                    break;
            }
        }
    }

    /**
     * Wires the click, touch, animation and double-tap callbacks. initView calls it once the views
     * are bound.
     */
    private void initClickListener() {
        mVideoHomeUserImage.setOnClickListener(this);
        mVideoHomeUserFollow.setOnClickListener(this);
        mVideoHomePraise.setOnClickListener(this);
        mVideoHomeCommentText.setOnClickListener(this);
        mVideoHomeMoreBtn.setOnClickListener(this);
        mVideoHomeUserName.setOnClickListener(this);
        mVideoHomeDanmuView.setGetMoreListener(() -> {
            // Asks for another page only when the previous response left a cursor that is neither
            // null nor "0".
            if (!"0".equals(mFeed.mHotCommentCursor) && mFeed.mHotCommentCursor != null) {
                getHotComments(mFeed.mHotCommentCursor);
            }
        });
        mSendComment.setOnClickListener(this);

        // The empty click listener and a touch listener that returns true make the menu consume
        // every touch that lands on it.
        mVideoMenuLayout.setOnClickListener(view -> {
        });
        mVideoMenuLayout.setOnTouchListener((view, motionEvent) -> true);

        // Swaps the static icon and the Lottie view. On cancel the Lottie view is hidden without
        // restoring the icon.
        mPraiseAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPraiseImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPraiseImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mPraiseAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // A double-tap never unlikes. It likes an unliked status, and only replays the heart at
        // the tap point when the status is already liked.
        mVideoController.setOnDoubleClickListener((x, y) -> {
            if (mFeed == null || mFeed.status == null) {
                return;
            }
            EventBusUtils.postEvent("event_hide_double_click_novice");
            if (!mFeed.status.isLike()) {
                praiseAction(true, x, y);
            } else {
                showPraiseAnim(x, y);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one sent from the send_comment click.
        if (requestCode == PostCommentActivity.REQUEST_CODE && data != null) {
            // The editor returns the draft text, whether it should be sent, and the status id it
            // belongs to.
            String comment = data.getStringExtra("comment");
            boolean send = data.getBooleanExtra("send", false);
            String mid = data.getStringExtra("mid");
            dealComment(mid, comment, send);
        }
    }

    /**
     * Saves the draft on the shared feed and broadcasts a CommentEvent only when the text changed,
     * so every page showing this status updates its comment bar. When the user chose to send, the
     * comment is then posted.
     */
    private void dealComment(String mid, String mComments, boolean send) {
        if (mFeed.tempComments == null || !mFeed.tempComments.equals(mComments)) {
            mFeed.tempComments = mComments;
            EventBusUtils.postEvent(new CommentEvent(mFeed));
        }
        if (send) {
            sendComment(mid, mComments);
        }
    }

    /**
     * Posts the comment for the given status id. On success it clears the draft, increments the
     * count ("" becomes "1", "5" becomes "6") and broadcasts again, so onEvent(CommentEvent)
     * refreshes both the count and the now-empty comment bar.
     */
    private void sendComment(String mid, String mComments) {
        ApiProvider.getService().postComment(NumberUtil2.parseLong(mid), null, mComments)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(BaseResult obj) {
                        ToastUtils.showToast(R.string.evaluate_succeed, R.drawable.comments_icon_success);
                        mFeed.tempComments = "";
                        if (TextUtils.isEmpty(mFeed.status.comment_count)) {
                            mFeed.status.comment_count = "1";
                        } else {
                            int num = Integer.valueOf(mFeed.status.comment_count) + 1;
                            mFeed.status.comment_count = "" + num;
                        }
                        EventBusUtils.postEvent(new CommentEvent(mFeed));

                        // A behaviour report is sent only for feeds that carry a source.
                        if (!TextUtils.isEmpty(mFeed.source)) {
                            ActionInfo actionInfo = new ActionInfo();
                            actionInfo.type = "comment";

                            ItemInfo itemInfo = new ItemInfo();
                            itemInfo.id = mFeed.status.mid;
                            itemInfo.source = mFeed.source;

                            BehaviorReporter.sendReport(actionInfo, itemInfo);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        if (super.showError(e)) {
                        } else if (!NetworkUtils.isConnected(mContext)) {
                            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                        } else {
                            ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                        }
                        return true;
                    }
                });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mViewCreated && isAdded()) {
            if (isVisibleToUser) {
                if (mFeed == null) {
                    return;
                }
                setData();
                // Before playback, cancels any download DownloadManager holds for this URL and
                // status id.
                DownloadManager.instance.cancelDownload(mVideoUrl, mFeed.status.mid);
                playVideo(mVideoUrl);

                showNoviceBoot();

                reportActionView();
            } else {
                setData();
                // Only the instance whose container currently holds the player may tear it down,
                // because another page may already own it.
                if (mVideoPlayer != null && mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
                    //上报播放
                    reportActionPlay(mVideoPlayer.getDuration(), mVideoPlayer.getCurrentPosition());
                    mVideoPlayer.reset();
                    mVideoPlayer.setController(null);
                    mVideoPlayer.setTag(null);
                    // Detaching the player here lets the next visible page add it to its own
                    // container.
                    mVideoContainer.removeAllViews();
                }
                mVideoController.reset();
            }
        }
    }

    /**
     * Same teardown as the hidden branch of setUserVisibleHint, but without the play report.
     * Another instance calls it through the player's tag when it takes the player.
     */
    private void deactivate() {
        if (mVideoPlayer != null && mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
            mVideoPlayer.reset();
            mVideoPlayer.setController(null);
            mVideoPlayer.setTag(null);
            mVideoContainer.removeAllViews();
        }
        mVideoController.reset();
    }

    private void showNoviceBoot() {
        // The page id chooses which first-run guide event to post. Each event is posted only while
        // its preference flag reads false.
        if ("30000002".equals(mPageId)) {
            if (!PreferenceUtil2.getBoolean("key_is_first_install", false)) {
                EventBusUtils.postEvent("event_show_novice");
            }
        } else {
            if (!PreferenceUtil2.getBoolean("key_is_first_install_2", false)) {
                EventBusUtils.postEvent("event_show_novice_2");
            }
        }
    }

    /**
     * Safe to call repeatedly: it returns until the view exists, the fragment is attached and a
     * status is present. It then refreshes every visible field from mFeed.
     */
    private void setData() {
        if (!mViewCreated || !isAdded() || mFeed == null || mFeed.status == null) {
            return;
        }

        final Status status = mFeed.status;
        if (status.user != null) {
            ImageLoader2.load(status.user.profileImageUrl)
                    .placeholder(R.drawable.default_user_head)
                    .into(mVideoHomeUserImage);

            String name = "@ " + status.user.screenName;
            mVideoHomeUserName.setText(name);
        }

        mVideoHomePraiseText.setText(formatCount(status.like_count));
        mVideoHomeCommentText.setText(formatCount(status.comment_count));

        final SpannableString content = TextSpanParser.buildSpannableText(status.title, mContext);
        // An empty or blank title keeps the view visible but shrinks it to a height of one pixel.
        if (!TextUtils.isEmpty(content.toString().trim())) {
            mVideoHomeContent.setVisibility(View.VISIBLE);
            mVideoHomeContent.setText(content);
            // The line count is known only after layout. The listener removes itself first, so the
            // truncation runs once per setData call.
            mVideoHomeContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mVideoHomeContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Cut the title after the third line and end it with an ellipsis
                    if (mVideoHomeContent.getLineCount() > 3) {
                        // getLineEnd(2) is the end of the third line. With a 150-char title whose
                        // third line ends at 90, the text keeps chars 0 to 88 plus "…". It is
                        // rebuilt through TextSpanParser so the link spans come back.
                        int lineEndIndex = mVideoHomeContent.getLayout().getLineEnd(2);
                        if (lineEndIndex < mVideoHomeContent.getText().length()) {
                            String text = mVideoHomeContent.getText().subSequence(0, lineEndIndex - 1) + "…";
                            mVideoHomeContent.setText(TextSpanParser.buildSpannableText(text, mContext));
                        }
                    }
                }
            });
            mVideoHomeContent.setMovementMethod(AtLinkMovementClickMethod.getInstance());
        } else {
            mVideoHomeContent.setHeight(1);
        }

        // Logged out, the follow button shows. It is hidden on the viewer's own video or when the
        // viewer already follows the author, and shown otherwise.
        if (!UserSession.isLoggedIn()) {
            mVideoHomeUserFollow.setVisibility(View.VISIBLE);
        } else if (UserSession.isCurrentUser(status.user)) {
            mVideoHomeUserFollow.setVisibility(View.INVISIBLE);
        } else if (status.user != null && status.user.isFollowing()) {
            mVideoHomeUserFollow.setVisibility(View.INVISIBLE);
        } else {
            mVideoHomeUserFollow.setVisibility(View.VISIBLE);
        }

        updatePraiseView(mFeed.status.isLike());
        updateDanmuView();
        if (!TextUtils.isEmpty(mFeed.tempComments)) {
            Paint.FontMetrics fontMetrics = mCommentText.getPaint().getFontMetrics();
            // Emoji images are sized from the font: top is negative, so top -40 and descent 10
            // give ceil(50) + 2 = 52 pixels.
            int imgHeight =  (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
            SpannableString span = new SpannableString(mFeed.tempComments);
            SpanUtils.faceableContent(mContext, span, imgHeight);
            mCommentText.setText(span);
        } else {
            mCommentText.setText("");
        }
        // On the first call only, it loads the first comment page (cursor "-1") and sets up the
        // video, which is where mVideoUrl gets its value.
        if (!mInitData) {
            getHotComments("-1");
            setVideo();
        }
        mInitData = true;
        mDebugTags.setVisibility(View.GONE);
    }

    /**
     * Uses only the first video of the status, and only when isVideoAvailable passes. It builds
     * the topic tags, loads both images and may start a refresh of an invalid URL.
     */
    private void setVideo() {
        if (isVideoAvailable()) {
            final Video video = mFeed.status.videos.get(0);
            mVideoUrl = video.getVideoUrl();
            mTopicsLayout.removeAllViews();
            if (ListUtils.isNotEmpty(video.topics)) {
                List<Topic> topics = video.topics;
                for (int i = 0; i < topics.size(); i++) {
                    // Shows at most two tags, and stops early at the first topic that is null or
                    // has no name.
                    if (i >= 2) {
                        break;
                    }
                    final Topic topic = topics.get(i);
                    if (topic == null ||
                            topic.name == null) {
                        break;
                    }

                    TextView topicTextView = (TextView) LayoutUtils.inflate4(mContext, R.layout.item_video_topic_tag);
                    topicTextView.setText(topic.name);
                    topicTextView.setOnClickListener(view -> {
                        TopicActivity.launch(mContext, topic);
                        DataCollectionManager.onEvent(mPageId, "2249");
                    });
                    mTopicsLayout.addView(topicTextView);
                }
            }

            // Hides the tag row when no tag was added.
            if (mTopicsLayout.getChildCount() < 1) {
                mTopicsLayout.setVisibility(View.GONE);
            } else {
                mTopicsLayout.setVisibility(View.VISIBLE);
            }

            // Draws a blurred copy of the cover, radius 20, behind the player.
            ImageLoader2.load(video.imageUrl)
                    .mode(ImageLoader2.MODE_BLUR)
                    .radius(20)
                    .into(mThumbBg);

            ImageLoader2.load(video.imageUrl)
                    .listener(new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // On failure the default background is shown cropped, and the blurred
                            // backdrop is cleared.
                            mVideoController.thumb.setImageResource(R.drawable.video_default_bg);
                            mVideoController.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            mThumbBg.setImageResource(0);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                                // Covers more than 1.4 times taller than wide are cropped to fill.
                                // For 720x1280, 1280 is greater than 1008, so CENTER_CROP is used;
                                // for 1280x720 the cover is fitted.
                                if (bitmap.getHeight() > bitmap.getWidth() * 1.4) {
                                    mVideoController.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    mVideoController.thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    })
                    .into(mVideoController.thumb);

            updateInvalidVideo();
        }
    }


    /**
     * With no URL, it only frees the shared player from another page so old video does not keep
     * showing. With a URL, it either takes the player over, resumes it or swaps its source.
     */
    private void playVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            if (mVideoPlayer != null && mVideoContainer.indexOfChild(mVideoPlayer) < 0) {
                ViewGroup parent = (ViewGroup) mVideoPlayer.getParent();
                if (parent != null) {
                    Object tag = mVideoPlayer.getTag();
                    // The tag holds the instance that owns the player, which resets its own
                    // controller through deactivate.
                    if (tag instanceof VideoFullScreenItemFragment) {
                        VideoFullScreenItemFragment pvh = (VideoFullScreenItemFragment) tag;
                        pvh.deactivate();
                    }
                    parent.removeAllViews();
                }
            }
        } else {
            if (mVideoPlayer != null) {
                // The player lives in another container: detach it there, attach it here, and
                // reload the URL from scratch.
                if (mVideoContainer.indexOfChild(mVideoPlayer) < 0) {
                    mVideoContainer.removeAllViews();
                    ViewGroup parent = (ViewGroup) mVideoPlayer.getParent();
                    if (parent != null) {
                        Object tag = mVideoPlayer.getTag();
                        if (tag instanceof VideoFullScreenItemFragment) {
                            VideoFullScreenItemFragment pvh = (VideoFullScreenItemFragment) tag;
                            pvh.deactivate();
                        }
                        parent.removeAllViews();
                    }
                    mVideoContainer.addView(mVideoPlayer);
                    mVideoPlayer.setController(mVideoController);
                    // Reset runs before the new source is set. Tagging this instance lets the next
                    // page that takes the player deactivate it.
                    mVideoPlayer.reset();
                    mVideoPlayer.setTag(this);
                    mVideoPlayer.setDataSource(mVideoUrl);
                    mVideoPlayer.autoPlay();
                } else if (mVideoPlayer.getDataSource().equals(mVideoUrl)) {
                    if (!mVideoPlayer.isPlaying()) {
                        mVideoPlayer.setController(mVideoController);
                        mVideoPlayer.autoPlay();
                    }
                } else {
                    // The player is already here but holds another URL, so it is reset and
                    // reloaded.
                    mVideoPlayer.reset();
                    mVideoPlayer.setController(mVideoController);
                    mVideoPlayer.setDataSource(mVideoUrl);
                    mVideoPlayer.autoPlay();
                }
            }
        }
    }

    private void initInfo(Feed feed, String pageId, VideoPlayer player, boolean showCommendLayout) {
        mVideoPlayer = player;
        // mPageId is inherited and feeds every analytics and page-specific choice in this class.
        this.mPageId = pageId;
        mFeed = feed;
        mShowCommendLayout = showCommendLayout;
    }

    /**
     * Counts above 9999 are passed to NumberUtil2.roundFloat divided by 10000 with one decimal,
     * and "W" is appended ("12345" passes 1.2345). Values 0 to 9999 print as they are, and
     * negatives print as "0".
     */
    private String formatCount(String count) {
        int number = NumberUtil2.parseInt(count);
        return number > 9999 ? NumberUtil2.roundFloat(number / 10000f, 1) + "W" : number >= 0 ? String.valueOf(number) : "0";
    }

    /**
     * Requires a non-empty video list whose first entry exists and has a non-empty URL.
     */
    private boolean isVideoAvailable() {
        return mFeed != null && mFeed.status != null && mFeed.status.videos != null && mFeed.status.videos.size() > 0
                && mFeed.status.videos.get(0) != null
                && !TextUtils.isEmpty(mFeed.status.videos.get(0).getVideoUrl());
    }

    /**
     * Loads one page of 20 comments for the overlay and skips the call while a request is pending
     * or offline. Statuses with fewer than 30 comments use the plain comment list, others use the
     * hot list. Cursor "-1" asks for the first page.
     */
    public void getHotComments(String cursor) {
        if (mIsGetHotCommenting || !NetworkUtils.isConnected(CameraApplication.instance)) {
            return;
        }
        mIsGetHotCommenting = true;

        int count = TextUtils.isEmpty(mFeed.status.comment_count) ? 0 : Integer.valueOf(mFeed.status.comment_count);
        (count < 30
                ? ApiProvider.getService().getCommentList(NumberUtil2.parseLong(mFeed.status.mid), cursor, 20)
                : ApiProvider.getService().getHotComments(NumberUtil2.parseLong(mFeed.status.mid), cursor, 20))
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                    @Override
                    protected void onSuccess(CommentListResponse info) {
                        mIsGetHotCommenting = false;
                        // A first page replaces the stored comments and the overlay. Any later
                        // page is appended to both.
                        if ("-1".equals(cursor)) {
                            mFeed.setHotComment(info.comments);
                            mFeed.mHotCommentCursor = info.cursor;
                            if (mFeed.getHotComment().size() > 0) {
                                mVideoHomeDanmuView.clearAll();
                                mVideoHomeDanmuView.addComments(mFeed.getHotComment());
                                if (AppSettings.isShowDanmaku()) {
                                    // The overlay starts only on the visible page, so hidden
                                    // neighbours stay still.
                                    if (getUserVisibleHint()){
                                        mVideoHomeDanmuView.startAll(false);
                                        mVideoHomeDanmuView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mVideoHomeDanmuView.pauseAll();
                                    mVideoHomeDanmuView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mFeed.getHotComment().addAll(info.comments);
                            mFeed.mHotCommentCursor = info.cursor;
                            mVideoHomeDanmuView.addComments(info.comments);
                            if (!AppSettings.isShowDanmaku()){
                                mVideoHomeDanmuView.pauseAll();
                                mVideoHomeDanmuView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        mIsGetHotCommenting = false;
                        // Clears the pending flag and returns true without showing any error.
                        return true;
                    }

                });
    }

    /**
     * The Lottie animation starts before the server answers. On success it raises the count by
     * one, puts the current user first in likeUsers and broadcasts a LikeEvent; this instance
     * receives that event too.
     */
    private void praise() {
        if (mFeed == null || mFeed.status == null || mActionRunning) {
            return;
        }
        if (!NetworkUtils.isConnected(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else {
            mActionRunning = true;
            long mid = NumberUtil2.parseLong(mFeed.status.mid);
            mPraiseAnimationView.setVisibility(View.VISIBLE);
            mPraiseAnimationView.setMinAndMaxFrame(0, 38);
            mPraiseAnimationView.playAnimation();
            ApiProvider.getService().like(mid)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new ResultSubscriber(this) {
                        @Override
                        protected void onSuccess(BaseResult baseResult) {
                            int count = NumberUtil2.parseInt(mFeed.status.like_count);
                            ItemInfo itemInfo = new ItemInfo();
                            itemInfo.id = mFeed.status.mid;
                            itemInfo.source = mFeed.source;
                            ActionInfo actionInfo = new ActionInfo();
                            actionInfo.type = "like";

                            mFeed.status.setLike(true);
                            mFeed.status.like_count = "" + (count + 1);
                            if (mFeed.likeUsers == null) {
                                mFeed.likeUsers = new ArrayList<>();
                            }
                            mFeed.likeUsers.add(0, UserSession.getCurrentUser());

                            actionInfo.param = "+";
                            if (!TextUtils.isEmpty(mFeed.source)) {
                                BehaviorReporter.sendReport(actionInfo, itemInfo);
                            }

                            mVideoHomePraiseText.setText(formatCount(mFeed.status.like_count));
                            updatePraiseView(true);
                            EventBusUtils.postEvent(new LikeEvent(mFeed, false));
                            mActionRunning = false;
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            // On failure the icon returns to the unliked state.
                            updatePraiseView(false);
                            mActionRunning = false;
                            return super.showError(e);
                        }
                    });
            // The analytics click is logged when the request is sent, whatever its outcome.
            ArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("type", "click");
            DataCollectionManager.onEventWithParams(mPageId, "877", ext);
        }
    }

    /**
     * 取消点赞
     */
    private void unPraise() {
        if (mFeed == null || mFeed.status == null || mActionRunning) {
            return;
        }
        if (!NetworkUtils.isConnected(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else {
            mActionRunning = true;
            long mid = NumberUtil2.parseLong(mFeed.status.mid);
            mPraiseAnimationView.setVisibility(View.GONE);
            ApiProvider.getService().unlike(mid)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new ResultSubscriber(this) {
                        @Override
                        protected void onSuccess(BaseResult baseResult) {
                            int count = NumberUtil2.parseInt(mFeed.status.like_count);
                            ItemInfo itemInfo = new ItemInfo();
                            itemInfo.id = mFeed.status.mid;
                            itemInfo.source = mFeed.source;

                            ActionInfo actionInfo = new ActionInfo();
                            actionInfo.type = "like";
                            mFeed.status.setLike(false);
                            mFeed.status.like_count = "" + (count - 1);
                            if (mFeed.likeUsers == null) {
                                mFeed.likeUsers = new ArrayList<>();
                            }
                            mFeed.likeUsers.remove(UserSession.getCurrentUser());

                            actionInfo.param = "-";
                            if (!TextUtils.isEmpty(mFeed.source)) {
                                BehaviorReporter.sendReport(actionInfo, itemInfo);
                            }

                            mVideoHomePraiseText.setText(formatCount(mFeed.status.like_count));
                            updatePraiseView(false);
                            EventBusUtils.postEvent(new LikeEvent(mFeed, false));
                            mActionRunning = false;
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            mActionRunning = false;
                            // On failure the icon returns to the liked state.
                            updatePraiseView(true);
                            return super.showError(e);
                        }
                    });
            ArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("type", "click");
            DataCollectionManager.onEventWithParams(mPageId, "877", ext);
        }
    }

    /**
     * Needs an author. On success it marks the author as followed, hides the button and broadcasts
     * a FollowEvent for other pages showing the same author.
     */
    private void follow() {
        if (mFeed == null || mFeed.status == null || mFeed.status.user == null) {
            return;
        }
        if (!NetworkUtils.isConnected(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else {
            ApiProvider.getService().follow(NumberUtil2.parseLong(mFeed.status.user.id))
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new ResultSubscriber(this) {
                        @Override
                        protected void onSuccess(BaseResult baseResult) {
                            mFeed.status.user.setFollowing(true);
                            mVideoHomeUserFollow.setVisibility(View.INVISIBLE);
                            ToastUtils.showToast(R.string.add_attention_success);
                            EventBusUtils.postEvent(new FollowEvent(mFeed.status.user, false));
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            // Always returns true. When the base class did not handle the error,
                            // it shows only the offline toast.
                            if (super.showError(e)) {
                            } else if (!NetworkUtils.isConnected(CameraApplication.instance)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                            return true;
                        }
                    });

            DataCollectionManager.onEvent(mPageId, "876");
        }
    }

    /**
     * Asks the server for a fresh copy of the first video only when it is marked invalid, is not
     * in the video cache and the device is online.
     */
    private void updateInvalidVideo() {
        if (mFeed == null || mFeed.status == null || !ListUtils.isNotEmpty(mFeed.status.videos)) {
            return;
        }
        final Video video = mFeed.status.videos.get(0);
        if (video == null || TextUtils.isEmpty(video.getVideoUrl())) {
            return;
        }
        if (VideoCacheManager.getInstance().isCached(video.getVideoUrl())) {
            return;
        } else if (!video.isInvalid()) {
            return;
        } else if (!NetworkUtils.isConnected(mContext)) {
            return;
        }
        mTimeStamp = System.currentTimeMillis();
        ApiProvider.getService().getVideo(mFeed.status.mid, video.objectId)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriberExt<Video>(this, "video") {
                    @Override
                    protected void onSuccess(Video obj) {
                        // Replaces the first video only when the response has a URL, and stamps it
                        // with the request time, then tells other listeners through
                        // UpdateInvalidVideo.
                        if (obj != null && !TextUtils.isEmpty(obj.getVideoUrl())) {
                            obj.setTimeStamp(mTimeStamp);
                            mFeed.status.videos.set(0, obj);
                            EventBusUtils.postEvent(new UpdateInvalidVideo(mFeed));
                        }
                    }
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (mFeed == null || mFeed.status == null || mFeed.status.user == null || mFeed.status.mid == null
                || !mFeed.status.user.id.equals(event.user.id)) {
            return;
        }
        mFeed.status.user.setFollowing(event.user.isFollowing());
        if (event.user.isFollowing()) {
            mVideoHomeUserFollow.setVisibility(View.INVISIBLE);
        } else {
            mVideoHomeUserFollow.setVisibility(View.VISIBLE);
        }
    }

    private void reportActionPlay(int totalTime, int playTime) {
        if (mFeed != null && mFeed.status != null && !TextUtils.isEmpty(mFeed.source)) {
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.type = "play";
            // Both values are divided by 1000 with integer division, so 15500 and 4200 become
            // "15,4".
            actionInfo.param = (totalTime / 1000) + "," + (playTime / 1000);

            ItemInfo itemInfo = new ItemInfo();
            itemInfo.id = mFeed.status.mid;
            itemInfo.source = mFeed.source;

            BehaviorReporter.sendReport(actionInfo, itemInfo);
        }
    }

    private void reportActionView() {
        // The behaviour report needs a feed source. The page event at the end is logged in every
        // case.
        if (mFeed != null && mFeed.status != null && !TextUtils.isEmpty(mFeed.source)) {
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.param = "";
            actionInfo.type = "view";
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.id = mFeed.status.mid;
            itemInfo.source = mFeed.source;

            BehaviorReporter.sendReport(actionInfo, itemInfo);
        }
        DataCollectionManager.onEvent(mPageId, "2010");
    }

    @Override
    public void onDestroyView() {
        // Detaches the shared player and drops both images before the views go away. The event bus
        // is unregistered last.
        if (mVideoContainer != null) {
            mVideoContainer.removeAllViews();
        }
        if (mVideoController != null && mVideoController.thumb != null) {
            mVideoController.thumb.setImageDrawable(null);
        }
        if (mThumbBg != null) {
            mThumbBg.setImageDrawable(null);
        }

        super.onDestroyView();
        EventBusUtils.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        if (mFeed != null && mFeed.status != null && mFeed.status.mid != null && mFeed.status.mid.equals(event.feed.status.mid)) {
            mFeed.status.setLike(event.feed.status.isLike());
            mFeed.status.like_count = event.feed.status.like_count;
            if (event.needRefresh) {
                updatePraiseView(event.feed.status.isLike());
            }
            mVideoHomePraiseText.setText(formatCount(mFeed.status.like_count));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        if (mFeed != null && mFeed.status != null && mFeed.status.mid != null && mFeed.status.mid.equals(event.feed.status.mid)) {
            if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                mFeed.status.comment_count = "0";
                mVideoHomeCommentText.setText("0");
            } else {
                mFeed.status.comment_count = event.feed.status.comment_count;
                mVideoHomeCommentText.setText(formatCount(mFeed.status.comment_count));
            }
            if (!TextUtils.isEmpty(mFeed.tempComments)) {
                Paint.FontMetrics fontMetrics = mCommentText.getPaint().getFontMetrics();
                int imgHeight =  (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
                SpannableString span = new SpannableString(mFeed.tempComments);
                SpanUtils.faceableContent(mContext, span, imgHeight);
                mCommentText.setText(span);
            } else {
                mCommentText.setText("");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String key){
        if ("event_danmu_click".equals(key)){
            updateDanmuView();
        }
    }

    /**
     * With the overlay setting on, it fetches the first page when nothing is loaded and starts
     * scrolling only on the visible page. With it off, it pauses and hides the overlay but keeps
     * its space.
     */
    public void updateDanmuView(){
        if (AppSettings.isShowDanmaku()){
            if (mVideoHomeDanmuView.getDataSize() == 0){
                getHotComments("-1");
            }
            if (getUserVisibleHint()){
                mVideoHomeDanmuView.startAll(false);
                mVideoHomeDanmuView.setVisibility(View.VISIBLE);
            }
        } else {
            mVideoHomeDanmuView.pauseAll();
            mVideoHomeDanmuView.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePraiseView(boolean praise) {
        if (praise) {
            mPraiseAnimationView.setVisibility(View.VISIBLE);
            // The liked state parks the Lottie view at a fixed progress instead of replaying it.
            mPraiseAnimationView.setProgress(0.6333333f);
            mPraiseImageView.setImageResource(R.drawable.zan_seleted);
        } else {
            mPraiseAnimationView.setVisibility(View.GONE);
            mPraiseImageView.setImageResource(R.drawable.zan);
        }
    }

    /**
     * Both directions pass a login check first. Only a like shows the big heart at (x, y).
     */
    private void praiseAction(boolean praise, float x, float y) {
        if (praise) {
            TaskScheduler.getInstance().reset()
                    .enqueue(new LoginRequiredAction(mActivity))
                    .setCallback(() -> {
                        showPraiseAnim(x, y);
                        praise();
                    })
                    .dispatch();
        } else {
            TaskScheduler.getInstance().reset()
                    .enqueue(new LoginRequiredAction(mActivity))
                    .setCallback(() -> {
                        unPraise();
                    })
                    .dispatch();
        }
    }

    private void showPraiseAnim(float x, float y) {
        if (mVideoHomePraiseBig != null) {
            // A running heart animation is cancelled so two taps never animate the same view at
            // once.
            if (mPraiseAnimator != null) {
                mPraiseAnimator.cancel();
                mPraiseAnimator = null;
            }
            // A 1 ms step moves the heart's centre to (x, y), tilted -10 degrees. A 100 px wide
            // heart at x = 540 gets translationX 490. It then scales up over 300 ms, and after a
            // 600 ms delay fades out over 300 ms.
            mPraiseAnimator = ViewAnimator.animate(mVideoHomePraiseBig)
                    .translationX(x - mVideoHomePraiseBig.getWidth() / 2)
                    .translationY(y - mVideoHomePraiseBig.getHeight() / 2)
                    .rotation(-10.0F)
                    .alpha(1.0F)
                    .duration(1L)
                    .thenAnimate(mVideoHomePraiseBig)
                    .scale(0.0F, 1.0F)
                    .duration(300L)
                    .thenAnimate(mVideoHomePraiseBig)
                    .alpha(1.0F, 0.0F)
                    .duration(300L)
                    .startDelay(600L)
                    .start();
        }
    }

}
