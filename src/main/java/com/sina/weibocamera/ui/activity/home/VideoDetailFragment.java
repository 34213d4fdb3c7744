/*
 * Displays one video feed item: author, counts, caption, like and follow state, a scrolling strip
 * of comments (the danmu view), and playback through a VideoPlayer passed in by the creator.
 * getInstance stores the feed and player. initView binds views, registers for EventBus events and
 * calls setData, whose first pass fetches the first comment page and prepares the cover and URL
 * through setVideo. setUserVisibleHint then drives playback: becoming visible attaches the player
 * and starts it, and becoming hidden reports play progress and detaches it. Like and follow
 * actions pass through a login dialog and a network check, call the API, update the Feed model and
 * UI, then post events that every registered fragment showing the same feed applies in its onEvent
 * handlers. The player's tag records which fragment currently owns it, and actionIsGoing lets only
 * one like or unlike request run at a time.
 */
package com.sina.weibocamera.ui.activity.home;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.garlavik.library.image.ImageLoader2;
import com.github.florent37.viewanimator.ViewAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.LoginRobot;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.HttpResultSubscriberExt;
import com.sina.weibocamera.common.network.request.Result;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.NumberUtil;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.SettingsLocalValue;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.Util;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.LoginDialog;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.UpdateInvalidVideo;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.ui.view.home.DanmuTextViewGroup;
import com.sina.weibocamera.ui.view.video.VideoController;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.utils.PatternUtils;
import com.sina.weibocamera.utils.span.AtLinkMovementClickMethod;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Feed, player and layout flag are set only through getInstance; a fragment built by the default
 * constructor has mFeed null, so initView skips setData and playback.
 */
public class VideoDetailFragment extends BaseFragment {
    @BindView(R.id.video_container)
    RelativeLayout mVideoContainer;
    @BindView(R.id.video_controller)
    VideoController mVideoController;

    @BindView(R.id.video_home_user_follow)
    ImageView mVideoHomeUserFollow;
    @BindView(R.id.video_home_praise_text)
    TextView mVideoHomePraiseText;
    @BindView(R.id.video_home_comment_text)
    TextView mVideoHomeCommentText;
    @BindView(R.id.video_home_user_image)
    UserHeadRoundedImageView mVideoHomeUserImage;
    @BindView(R.id.video_home_praise_btn)
    ImageView mVideoHomePraiseBtn;
    @BindView(R.id.video_home_comment)
    ImageView mVideoHomeComment;
    @BindView(R.id.video_home_more_btn)
    ImageView mVideoHomeMoreBtn;
    @BindView(R.id.praise_animation_view)
    LottieAnimationView mPraiseAnimationView;

    @BindView(R.id.video_layout)
    FrameLayout mVideoLayout;
    @BindView(R.id.video_home_content)
    TextView mVideoHomeContent;
    @BindView(R.id.video_home_user_name)
    TextView mVideoHomeUserName;
    @BindView(R.id.video_menu_layout)
    LinearLayout mVideoMenuLayout;

    @BindView(R.id.video_home_danmu_view)
    DanmuTextViewGroup mVideoHomeDanmuView;

    @BindView(R.id.error_view)
    ErrorView mErrorView;

    @BindView(R.id.thumb_bg)
    ImageView mThumbBg;

    @BindView(R.id.video_home_praise_big)
    ImageView mVideoHomePraiseBig;

    @BindView(R.id.comment_text)
    TextView mCommentText;
    @BindView(R.id.send_comment)
    LinearLayout mSendComment;

    /**
     * Becomes true after the first completed setData; this makes the first comment fetch and
     * setVideo run once per fragment instance.
     */
    private boolean mInitData;

    private Feed mFeed;
    /**
     * Player handed in by getInstance; it may currently sit in another fragment's container, and
     * its tag holds the fragment that attached it last.
     */
    private VideoPlayer mVideoPlayer;

    /**
     * Set by setVideo from the first video; stays null until then, in which case playVideo shows
     * the empty state.
     */
    private String mVideoUrl;
    /**
     * Time the latest video refresh request was sent; it is stamped onto the Video that comes
     * back.
     */
    private long mTimeStamp;

    /**
     * Set in initView after binding; setData and setUserVisibleHint return early until then
     * because the pager may call them before any view exists.
     */
    private boolean mViewCreated;
    /**
     * 热门评论是否正在获取
     */
    private boolean mIsGetHotCommenting;
    /**
     * When true the comment entry bar is shown and the novice guide event is never posted.
     */
    private boolean mShowCommendLayout;

    private boolean mIsPause;
    /**
     * Guards like and unlike so a second tap while a request is in flight sends nothing; both
     * onFailed and onSuccess clear it.
     */
    private boolean actionIsGoing = false;

    /**
     * Called on the previous owner when another fragment takes the shared player in playVideo; it
     * releases the player only if it is still in this container, but always resets this fragment's
     * controller.
     */
    private void deactivate() {
        if (mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
            // 复用了
            mVideoPlayer.reset();
            // Detaching the controller and clearing the tag before removing the view keeps the
            // player from driving this fragment's controller or pointing back at it.
            mVideoPlayer.setController(null);
            mVideoPlayer.setTag(null);
            mVideoContainer.removeAllViews();
        }
        mVideoController.reset();
    }

    /**
     * Shortens a count string, truncating rather than rounding: "9999" gives "9999", "12345" gives
     * 12/10 = "1.2W", "19999" gives "1.9W", "123456" gives "12W", and "123456789" gives 12/10 =
     * "1.2Y". An exact 10000 gives "1.0W" because the float is concatenated as is, and negative
     * values fall into the first branch.
     */
    private String fixNum(String num) {
        int numInt = NumberUtil.parseInt(num);
        if (numInt < 10000) {
            return numInt + "";
        } else if (numInt < 100000) {
            return (numInt / 1000) * 1.0F / 10.0F + "W";
        } else if (numInt < 100000000) {
            return numInt / 10000 + "W";
        } else {
            return (numInt / 10000000) * 1.0F / 10.0F + "Y";
        }
    }

    /**
     * 构造函数
     */
    public static VideoDetailFragment getInstance(Feed feed, VideoPlayer videoPlayer, boolean showCommendLayout) {
        VideoDetailFragment fragment = new VideoDetailFragment();

        // The values go into fields, not into the argument Bundle.
        fragment.initInfo(feed, videoPlayer, showCommendLayout);

        return fragment;
    }

    /**
     * 初始化监听器
     */
    private void initClickListener() {
        // One listener serves all the buttons and switches on the view id; every click is ignored
        // while mFeed is null.
        View.OnClickListener mClickListener = view -> {
            if (mFeed != null) {
                switch (view.getId()) {
                    case R.id.video_home_user_image:
                    case R.id.video_home_user_name:
                        // Opening the profile needs an author, but the 875 statistic is sent even
                        // without one.
                        if (mFeed.status.user != null) {
                            StatisticsManager.onEvent(mPageId, "1068");
                            UserActivity.launch(mActivity, mFeed.status.user);
                        }
                        HashMap<String, String> params_1 = new HashMap<>();
                        params_1.put("click", "1");
                        StatisticsManager.onEvent(mActivity, "875", params_1);
                        break;
                    case R.id.video_home_user_follow:
                        setToFollow();
                        break;
                    case R.id.video_home_praise_btn:
                        // The current like state in the model decides whether a tap likes or
                        // unlikes.
                        if (!mFeed.status.isLike()) {
                            setToLike();

                        } else {
                            setToUnLike();
                        }
                        break;
                    case R.id.video_home_comment:
                        CommentListActivity.launch(mActivity, mFeed);
                        HashMap<String, String> params_2 = new HashMap<>();
                        params_2.put("icon", "1");
                        StatisticsManager.onEvent(mPageId, "878", params_2);
                        break;
                    case R.id.video_home_more_btn:
                        ShareDialog shareDialog = new ShareDialog(mActivity);
                        shareDialog.setToShareFeed(mFeed);
                        shareDialog.show();
                        StatisticsManager.onEvent(mPageId, "879");
                        break;
                    case R.id.send_comment:
                        if (!LoginManager.hasLogin()) {
                            // On a successful login the dismiss listener replays the click with
                            // performClick, which re-enters this case as a logged-in user; it is
                            // registered just before hide so the replay runs once the dialog is
                            // dismissed.
                            LoginDialog loginDialog = new LoginDialog(mActivity);
                            loginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                                @Override
                                public void cancel() {
                                    loginDialog.hide();
                                }

                                @Override
                                public void fail() {
                                    loginDialog.hide();
                                }

                                @Override
                                public void success() {
                                    loginDialog.setOnDismissListener(dialog -> mSendComment.performClick());
                                    loginDialog.hide();
                                }
                            });

                            loginDialog.show();
                        } else {
                            // The comment input is opened by whoever subscribes to this string
                            // event, not by this fragment.
                            EventBusHelper.post("event_show_video_comment_input");

                            HashMap<String, String> params = new HashMap<>();
                            params.put("inputbox", "1");
                            StatisticsManager.onEvent(mPageId, "878", params);
                        }
                        break;
                }
            }
        };
        mVideoHomeUserImage.setOnClickListener(mClickListener);
        mVideoHomeUserFollow.setOnClickListener(mClickListener);
        mVideoHomePraiseBtn.setOnClickListener(mClickListener);
        mVideoHomeComment.setOnClickListener(mClickListener);
        mVideoHomeMoreBtn.setOnClickListener(mClickListener);
        mVideoHomeUserName.setOnClickListener(mClickListener);
        // The danmu view asks for more when it runs low; mHotCommentCursor holds the next cursor
        // from the last response, and a value of 0 stops further requests.
        mVideoHomeDanmuView.setGetMoreListener(new DanmuTextViewGroup.GetMoreListener() {
            @Override
            public void addMore() {
                if (mFeed.mHotCommentCursor != 0) {
                    getHotComments(mFeed.mHotCommentCursor);
                }
            }
        });

        mSendComment.setOnClickListener(mClickListener);

        // 菜单区域拦截点击和触摸，不传递给下层
        mVideoMenuLayout.setOnClickListener(view -> {

        });

        mVideoMenuLayout.setOnTouchListener((view, motionEvent) -> true);

        // A one-element array lets the lambda replace the running animator, since a captured local
        // must be effectively final.
        final ViewAnimator[] animators = {null};
        mVideoController.setOnDoubleClickListener((float x, float y) -> {
            // Cancelling the previous chain makes rapid double taps restart the heart at the new
            // point instead of stacking animations.
            if (animators[0] != null) {
                animators[0].cancel();
            }

            // 点赞
            animators[0] = ViewAnimator.animate(mVideoHomePraiseBig)
                    .rotation(-20f)
                    .alpha(1f)
                    .translationX(x - mVideoHomePraiseBig.getWidth() / 2)
                    .translationY(y - mVideoHomePraiseBig.getHeight() / 2)
                    .duration(1)
                    .thenAnimate(mVideoHomePraiseBig)
                    .scale(0f, 1f)
                    .duration(300)
                    .thenAnimate(mVideoHomePraiseBig)
                    .alpha(1f, 0f)
                    .duration(300)
                    .startDelay(600)
                    .start();

            // A double tap only ever likes; it never unlikes an already liked feed.
            if (mFeed != null && mFeed.status != null && !mFeed.status.isLike()) {
                setToLike();
            }
        });
    }

    private void initInfo(Feed feed, VideoPlayer videoPlayer, boolean showCommendLayout) {
        mVideoPlayer = videoPlayer;
        mFeed = feed;
        mShowCommendLayout = showCommendLayout;
    }

    /**
     * Only the first entry of videos is considered; the feed counts as playable when that entry
     * exists and has a non-empty URL.
     */
    private boolean isVideoAvailable() {
        return mFeed != null && mFeed.status != null && mFeed.status.videos != null && mFeed.status.videos.size() > 0 && mFeed.status.videos.get(0) != null && !TextUtils.isEmpty(mFeed.status.videos.get(0).getVideoUrl());
    }

    /**
     * Callers pass mVideoUrl, so the empty check on the parameter and the field used below refer
     * to the same value.
     */
    private void playVideo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            mErrorView.setState(3).setText(R.string.empty_text);
        } else {
            mErrorView.setState(0);

            // Case one: the player is not in this container, so this fragment takes it over.
            if (mVideoContainer.indexOfChild(mVideoPlayer) < 0) {
                mVideoContainer.removeAllViews(); // 移除之前可能添加的控制器/VideoPlayer

                // 播放
                ViewGroup parent = (ViewGroup) mVideoPlayer.getParent();
                if (parent != null) {
                    Object tag = mVideoPlayer.getTag();
                    if (tag instanceof VideoDetailFragment) {
                        ((VideoDetailFragment) tag).deactivate();
                    }
                    // This still detaches the player when the tag is not a fragment; otherwise the
                    // parent is already empty after deactivate.
                    parent.removeAllViews();
                }
                mVideoContainer.addView(mVideoPlayer);
                // Controller, reset, tag, source and start run in this order so the fresh state is
                // reported to this fragment's controller and later fragments can find the owner
                // through the tag.
                mVideoPlayer.setController(mVideoController);
                mVideoPlayer.reset();
                mVideoPlayer.setTag(this);
                mVideoPlayer.setDataSource(mVideoUrl, 0);
                mVideoPlayer.start();
            } else if (mVideoPlayer.getDataSource().equals(mVideoUrl)) {
                if (!mVideoPlayer.isPlaying()) {
                    mVideoPlayer.setController(mVideoController);
                    mVideoPlayer.start();
                }
            } else {
                // Case three: the player is here but holds a different URL, so it is reset and
                // loaded again from the current mVideoUrl.
                mVideoPlayer.reset();
                mVideoPlayer.setController(mVideoController);
                mVideoPlayer.setDataSource(mVideoUrl);
                mVideoPlayer.start();
            }
        }
    }

    /**
     * Both values arrive in milliseconds and are sent as whole seconds; a duration of 15500 and a
     * position of 8200 give "15,8". Nothing is reported without a source.
     */
    private void reportActionPlay(int duration, int playtime) {
        if (mFeed != null && mFeed.status != null && !TextUtils.isEmpty(mFeed.source)) {
            ActionBHV bhv = new ActionBHV();
            bhv.type = "play";
            bhv.param = duration / 1000 + "," + playtime / 1000;
            ActionItem item = new ActionItem();
            item.id = mFeed.status.mid;
            item.source = mFeed.source;
            UserActionManager.reportUserAction(bhv, item);
        }
    }

    /**
     * The user action is reported only when the feed has a source, but the 2010 statistic is sent
     * every time.
     */
    private void reportActionView() {
        if (mFeed != null && mFeed.status != null && !TextUtils.isEmpty(mFeed.source)) {
            ActionBHV bhv = new ActionBHV();
            bhv.param = "";
            bhv.type = "view";
            ActionItem item = new ActionItem();
            item.id = mFeed.status.mid;
            item.source = mFeed.source;
            UserActionManager.reportUserAction(bhv, item);
        }
        StatisticsManager.onEvent(mPageId, "2010");
    }

    /**
     * Runs on every visibility change as well as in initView, so everything before the mInitData
     * check must be safe to repeat.
     */
    private void setData() {
        if (!mViewCreated || !isAdded())
            return;

        if (mFeed == null || mFeed.status == null) {
            mErrorView.setState(3).setText(R.string.empty_text);
            return;
        }

        Status status = mFeed.status;

        if (status.user != null) {
            ImageLoader2.load(status.user.profileImageUrl).placeholder(R.drawable.default_user_head).into(mVideoHomeUserImage);

            mVideoHomeUserName.setText("@ " + status.user.screenName);
        }

        // The counts are strings in the model and are shortened through fixNum.
        mVideoHomePraiseText.setText(fixNum(status.like_count));
        mVideoHomeCommentText.setText(fixNum(status.comment_count));

        SpannableString spannableString = PatternUtils.setPattern(status.title, mContext);
        mVideoHomeContent.setText(spannableString);

        // 超过三行时截断并加省略号
        mVideoHomeContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoHomeContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mVideoHomeContent.getLineCount() > 3) {
                    // getLineEnd(2) is the end of the third line; decrementing it drops one more
                    // character for the ellipsis, so with 100 characters and a third line ending
                    // at 60, the text becomes the first 59 characters plus "…".
                    int charEnd = mVideoHomeContent.getLayout().getLineEnd(2);
                    if (charEnd < mVideoHomeContent.getText().length()) {
                        String substring = "" + mVideoHomeContent.getText().subSequence(0, --charEnd) + "…";
                        // Concatenating with "" turns the text into a plain String without spans,
                        // so setPattern is applied again to rebuild the link spans.
                        mVideoHomeContent.setText(PatternUtils.setPattern(substring, VideoDetailFragment.this.mContext));
                    }
                }
            }
        });

        // Needed so the spans built by PatternUtils respond to taps.
        mVideoHomeContent.setMovementMethod(AtLinkMovementClickMethod.getInstance());

        // Logged-out users always see the follow button, and tapping it leads to login; logged-in
        // users see it only for authors they do not follow and who are not themselves.
        if (!LoginManager.hasLogin()) {
            mVideoHomeUserFollow.setVisibility(View.VISIBLE);
        } else if (status.user != null && !status.user.isFollowing() && !mFeed.status.user.id.equals(LoginManager.getUserId())) {
            mVideoHomeUserFollow.setVisibility(View.VISIBLE);
        } else {
            mVideoHomeUserFollow.setVisibility(View.GONE);

        }

        if (mFeed.status.isLike()) {
            // Progress 19/30 is the animation's resting liked frame; onEvent(LikeEvent) uses the
            // same value, so the two must stay in step.
            mPraiseAnimationView.setProgress(19f / 30f);
            mVideoHomePraiseBtn.setImageResource(R.drawable.zan_pressed);
        } else {
            mPraiseAnimationView.setProgress(0f);
            mVideoHomePraiseBtn.setImageResource(R.drawable.zan);
        }

        updateDanmuView();

        // Restores any draft comment kept on the feed and clears the field otherwise, since a view
        // can show different drafts across refreshes.
        if (!TextUtils.isEmpty(mFeed.tempComments)) {
            mCommentText.setText(mFeed.tempComments);
        } else {
            mCommentText.setText("");
        }

        // The first comment page and the cover and URL are loaded only once; later calls just
        // redraw from the model.
        if (!mInitData) {
            getHotComments(-1);
            setVideo();
        }

        mInitData = true;
    }

    /**
     * Unlike setToLike, the network is checked before login here.
     */
    private void setToFollow() {
        if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else if (LoginManager.hasLogin()) {
            ApiManager.getService()
                    .addFollow(Long.parseLong(mFeed.status.user.id))
                    .compose(RxUtil.io_main())
                    .subscribe(new ResultSubscriber() {
                        @Override
                        protected boolean onFailed(ApiException e) {
                            // The base class handles the error first; only if it does not is the
                            // offline toast shown, and the method returns true either way.
                            if (!super.onFailed(e)) {
                                if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
                                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                                }
                            }
                            return true;
                        }

                        @Override
                        protected void onSuccess(Result result) {
                            // The model changes before the FollowEvent is posted, and this
                            // fragment's own handler receives the event too, so both agree that
                            // the button is hidden.
                            mFeed.status.user.setFollowing(true);
                            mVideoHomeUserFollow.setVisibility(View.GONE);
                            ToastUtils.showToast(R.string.add_attention_success);
                            EventBusHelper.post(new FollowEvent(mFeed.status.user, false));
                        }
                    });
            // Logged when the request is sent, not when it succeeds.
            StatisticsManager.onEvent(mPageId, "876");
        } else {
            LoginDialog loginDialog = new LoginDialog(mActivity);
            loginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                @Override
                public void cancel() {
                    loginDialog.hide();
                }

                @Override
                public void fail() {
                    loginDialog.hide();
                }

                @Override
                public void success() {
                    // A successful login re-runs the follow once the dialog is dismissed.
                    loginDialog.setOnDismissListener(dialog -> setToFollow());
                    loginDialog.hide();
                }
            });

            loginDialog.show();
        }
    }

    private void setToLike() {
        // Checks run in order: login, then network, then a null feed; only after all three pass
        // can a request go out.
        if (!LoginManager.hasLogin()) {
            LoginDialog loginDialog = new LoginDialog(mActivity);
            loginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                @Override
                public void cancel() {
                    loginDialog.hide();
                }

                @Override
                public void fail() {
                    loginDialog.hide();
                }

                @Override
                public void success() {
                    loginDialog.setOnDismissListener(dialog -> setToLike());
                    loginDialog.hide();
                }
            });

            loginDialog.show();
        } else if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else if (mFeed == null || mFeed.status == null) {
            return;
        } else {
            if (!actionIsGoing) {
                actionIsGoing = true;
                // The mid must parse as a long; the API takes a numeric id.
                long id = Long.parseLong(mFeed.status.mid);
                // The animation plays right away, before the server answers.
                mPraiseAnimationView.playAnimation(0, 36);
                ApiManager.getService()
                        .addToLike(id)
                        .compose(RxUtil.io_main())
                        .subscribe(new ResultSubscriber() {
                            @Override
                            protected boolean onFailed(ApiException e) {
                                actionIsGoing = false;
                                if (!super.onFailed(e)) {
                                    if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
                                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                                    }
                                }
                                return true;
                            }

                            @Override
                            protected void onSuccess(Result result) {
                                // like_count is parsed with NumberUtil.parseInt, as in fixNum.
                                int num = NumberUtil.parseInt(mFeed.status.like_count);
                                ActionItem actionItem = new ActionItem();
                                actionItem.id = mFeed.status.mid;
                                actionItem.source = mFeed.source;
                                ActionBHV actionBHV = new ActionBHV();
                                actionBHV.type = "like";
                                // The model is updated before LikeEvent is posted; the logged-in
                                // user is put at the head of the likers list, which is created if
                                // it was null.
                                mFeed.status.setLike(true);
                                mFeed.status.like_count = (num + 1) + "";
                                if (null == mFeed.likeUsers) {
                                    mFeed.likeUsers = new ArrayList<>();
                                }
                                mFeed.likeUsers.add(0, LoginManager.getUser());
                                actionBHV.param = "+";
                                if (!TextUtils.isEmpty(mFeed.source)) {
                                    UserActionManager.reportUserAction(actionBHV, actionItem);
                                }
                                mVideoHomePraiseText.setText(fixNum(mFeed.status.like_count));
                                mVideoHomePraiseBtn.setImageResource(R.drawable.zan_pressed);
                                // This fragment is registered as well, so its onEvent(LikeEvent)
                                // also receives this; since the mid matches, it copies back the
                                // same values and redraws the count.
                                EventBusHelper.post(new LikeEvent(mFeed, false));
                                actionIsGoing = false;
                            }
                        });
            }
            // Counted for every tap that passes the checks, even when actionIsGoing blocks the
            // request.
            StatisticsManager.onEvent(mPageId, "877");
        }
    }

    private void setToUnLike() {
        if (!LoginManager.hasLogin()) {
            LoginDialog loginDialog = new LoginDialog(mActivity);
            loginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                @Override
                public void cancel() {
                    loginDialog.hide();
                }

                @Override
                public void fail() {
                    loginDialog.hide();
                }

                @Override
                public void success() {
                    loginDialog.setOnDismissListener(dialog -> setToUnLike());
                    loginDialog.hide();
                }
            });

            loginDialog.show();

        } else if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else if (mFeed == null || mFeed.status == null) {
            return;
        } else {
            if (!actionIsGoing) {
                actionIsGoing = true;
                long id = Long.parseLong(mFeed.status.mid);
                // Unlike setToLike, this plays the animation with no frame range.
                mPraiseAnimationView.playAnimation();
                ApiManager.getService()
                        .cancelLike(id)
                        .compose(RxUtil.io_main())
                        .subscribe(new ResultSubscriber() {
                            @Override
                            protected boolean onFailed(ApiException e) {
                                actionIsGoing = false;
                                if (!super.onFailed(e)) {
                                    if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
                                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                                    }
                                }
                                return true;
                            }

                            @Override
                            protected void onSuccess(Result result) {
                                int num = NumberUtil.parseInt(mFeed.status.like_count);
                                ActionItem actionItem = new ActionItem();
                                actionItem.id = mFeed.status.mid;
                                actionItem.source = mFeed.source;
                                ActionBHV actionBHV = new ActionBHV();
                                actionBHV.type = "like";
                                mFeed.status.setLike(false);

                                // Decrements the string count, so "5" becomes "4"; the string is
                                // parsed the same way as in fixNum.
                                mFeed.status.like_count = (num - 1) + "";
                                if (null == mFeed.likeUsers) {
                                    mFeed.likeUsers = new ArrayList<>();
                                }
                                // Removes the logged-in user from the likers; whether a match is
                                // found depends on the user type's equals.
                                mFeed.likeUsers.remove(LoginManager.getUser());
                                actionBHV.param = "-";
                                if (!TextUtils.isEmpty(mFeed.source)) {
                                    UserActionManager.reportUserAction(actionBHV, actionItem);
                                }
                                mVideoHomePraiseText.setText(fixNum(mFeed.status.like_count));
                                mVideoHomePraiseBtn.setImageResource(R.drawable.zan);
                                EventBusHelper.post(new LikeEvent(mFeed, false));
                                actionIsGoing = false;
                            }
                        });
            }
            StatisticsManager.onEvent(mPageId, "877");
        }
    }

    /**
     * Runs once per fragment from setData; it prepares the cover images and mVideoUrl but does not
     * start playback.
     */
    private void setVideo() {
        if (!isVideoAvailable()) {
            mErrorView.setState(3).setText(R.string.empty_text);
            return;
        }

        mErrorView.setState(0);

        Video video = mFeed.status.videos.get(0);

        // Puts a bundled drawable on the cover through the loader's drawable scheme while the real
        // thumbnail loads.
        ImageLoader2.load(ImageDownloader.Scheme.DRAWABLE.wrap("2131231778")).into(mVideoController.mCover);

        mVideoUrl = video.getVideoUrl();

        // The same thumbnail goes into the background view with the loader's mode and radius
        // options.
        ImageLoader2.load(video.imageUrl).mode(64).radius(20).into(mThumbBg);

        // The listener only adjusts the cover's scale type; on failure it shows the default
        // background and clears the background thumbnail.
        ImageLoader2.load(video.imageUrl).listener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mVideoController.mCover.setImageResource(R.drawable.video_default_bg);
                mVideoController.mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mThumbBg.setImageResource(0);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // An empty or zero-size bitmap keeps whatever scale type was set before.
                if(loadedImage == null || loadedImage.getWidth() == 0 || loadedImage.getHeight() == 0){
                    return;
                }

                // Tall frames fill the cover by cropping and others fit inside it: 720x1280 has
                // 1280 > 1008 and crops, while 1080x1080 fits.
                if (loadedImage.getHeight() > (loadedImage.getWidth() * 1.4)) {
                    mVideoController.mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    mVideoController.mCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }).into(mVideoController.mCover);

        // The refreshed video is stored on the feed and announced through UpdateInvalidVideo;
        // mVideoUrl keeps the URL read above.
        if (video.isInvalid()) {
            // 过期更新地址
            // 更新视频地址请求
            updateInvalidVideo();
        }
    }

    private void showNoviceBoot() {
        // Posts the guide event whenever the stored flag is false, and absence counts as false.
        if (!PreferenceUtil.getBoolean("key_is_show_story", false) || !PreferenceUtil.getBoolean("key_is_show_story", false)) {
            EventBusHelper.post("event_show_novice");
        }
    }

    private void updateInvalidVideo() {
        // Repeats the validity check on the first video before sending the request.
        if (Util.isNotEmpty(mFeed.status.videos)) {
            Video video = mFeed.status.videos.get(0);
            if (video != null && video.isInvalid()) {
                // Taken at request time, so the timestamp on the new Video marks when the refresh
                // was asked for, not when it arrived.
                mTimeStamp = System.currentTimeMillis();
                ApiManager.getService().getVideo(mFeed.status.mid, video.objectId)
                        .compose(RxUtil.io_main())
                        .subscribe(new HttpResultSubscriberExt<Video>("video") {
                            @Override
                            protected void onSuccess(Video video) {
                                if (video != null && !TextUtils.isEmpty(video.getVideoUrl())) {
                                    video.setTimeStamp(mTimeStamp);
                                    // Only index 0 is replaced, which matches the single video
                                    // this fragment plays.
                                    mFeed.status.videos.set(0, video);
                                    EventBusHelper.post(new UpdateInvalidVideo(mFeed));
                                }
                            }
                        });
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container.
        return inflater.inflate(R.layout.item_feed_video, container, false);
    }

    /**
     * Only one request runs at a time; calls made while a request is in flight are dropped, and
     * the flag clears on both error and success.
     */
    public void getHotComments(long cursor) {
        if (!mIsGetHotCommenting) {
            mIsGetHotCommenting = true;
            // comment_count "12" selects the plain list and "45" the hot list; each page asks for
            // 20 items.
            int commentNum = Integer.valueOf(mFeed.status.comment_count);

            // 评论少于30条时取普通评论列表，否则取热门评论
            (commentNum < 30
                    ? ApiManager.getService().getCommentList(Long.parseLong(mFeed.status.mid), cursor, 20)
                    : ApiManager.getService().getCommentHotList(Long.parseLong(mFeed.status.mid), cursor, 20))
                    .compose(RxUtil.io_main()).subscribe(new HttpResultSubscriber<CommentListResponse>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    mIsGetHotCommenting = false;
                }

                @Override
                protected void onSuccess(CommentListResponse result) {
                    mIsGetHotCommenting = false;
                    // Cursor -1 is the first page. It replaces the stored list and the danmu
                    // contents and stores mHotCommentCursor. Other cursors append and
                    // advance mHotCommentCursor.
                    if (cursor == -1) {
                        mFeed.setHotComment(result.comments);
                        mFeed.mHotCommentCursor = result.nextCursor;
                        // An empty first page leaves the danmu view as it was.
                        if (mFeed.getHotComment().size() > 0) {
                            mVideoHomeDanmuView.setVisibility(View.VISIBLE);
                            mVideoHomeDanmuView.clear();
                            mVideoHomeDanmuView.addData(mFeed.getHotComment());
                            HashMap<String, String> params = new HashMap<>();
                            // expo_num is the total number of stored comments after the update,
                            // not just the size of the new page.
                            params.put("expo_num", mFeed.getHotComment().size() + "");
                            StatisticsManager.onEvent(mPageId, "874", params);
                        }
                    } else {
                        mFeed.getHotComment().addAll(result.comments);
                        mFeed.mHotCommentCursor = result.nextCursor;
                        mVideoHomeDanmuView.addData(result.comments);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("expo_num", mFeed.getHotComment().size() + "");
                        StatisticsManager.onEvent(mPageId, "874", params);
                    }
                }
            });
        }
    }

    @Override
    public void initView(View root) {
        // Views must be bound before anything below touches them.
        ButterKnife.bind(this, root);

        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBusHelper.register(this);
        // Set before setData so its guard passes.
        mViewCreated = true;

        mVideoHomeDanmuView.clear();

        if(mShowCommendLayout) {
            mSendComment.setVisibility(View.VISIBLE);
        } else {
            mSendComment.setVisibility(View.GONE);
        }

        // Listeners are attached before setData so the first bind leaves no button without a
        // handler.
        initClickListener();
        if (mFeed != null) {
            setData();

            // If the fragment was already visible when its view was created, the earlier
            // setUserVisibleHint call returned early, so playback starts here instead.
            if (getUserVisibleHint()) {
                playVideo(mVideoUrl);

                if(!mShowCommendLayout) {
                    showNoviceBoot();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in initView.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        // Matches on the author's id, so every fragment showing a post by that author updates,
        // including the one that posted the event.
        if (mFeed != null && mFeed.status != null && mFeed.status.user != null && mFeed.status.mid != null && mFeed.status.user.id.equals(event.user.id)) {
            // 关注事件处理
            mFeed.status.user.setFollowing(event.user.isFollowing());

            if (event.user.isFollowing()) {
                mVideoHomeUserFollow.setVisibility(View.GONE);
            } else {
                mVideoHomeUserFollow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        // Matches on the post mid; the like state and count are always copied and the count
        // redrawn, while the icon and animation frame change only when needRefresh is set.
        if (mFeed != null && mFeed.status != null && mFeed.status.mid != null && mFeed.status.mid.equals(event.feed.status.mid)) {
            // 点赞事件处理
            mFeed.status.setLike(event.feed.status.isLike());
            mFeed.status.like_count = event.feed.status.like_count;

            if (event.needRefresh) {
                if (event.feed.status.isLike()) {
                    mPraiseAnimationView.setProgress(19f / 30f);
                    mVideoHomePraiseBtn.setImageResource(R.drawable.zan_pressed);
                } else {
                    mPraiseAnimationView.setProgress(0f);
                    mVideoHomePraiseBtn.setImageResource(R.drawable.zan);
                }
            }
            mVideoHomePraiseText.setText(fixNum(mFeed.status.like_count));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        // The string event is ignored unless it is "event_danmu_click"; the danmu view is then
        // re-evaluated against the current setting.
        if ("event_danmu_click".equals(action)) {
            updateDanmuView();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager may call this before the view exists; initView handles that first visible
        // state.
        if (!mViewCreated || !isAdded())
            return;

        if (isVisibleToUser) {
            // Becoming visible refreshes the UI, attaches the shared player, may post the guide
            // event and reports a view.
            setData();
            playVideo(mVideoUrl);

            if(!mShowCommendLayout) {
                showNoviceBoot();
            }

            reportActionView();
        } else {
            setData();

            if (mVideoContainer.indexOfChild(mVideoPlayer) >= 0) {
                // 复用了
                reportActionPlay(mVideoPlayer.getDuration(), mVideoPlayer.getCurrentPosition());

                mVideoPlayer.reset();
                mVideoPlayer.setController(null);
                mVideoPlayer.setTag(null);
                mVideoContainer.removeAllViews();
            }
            // The controller is reset even when another fragment already took the player.
            mVideoController.reset();
        }
    }

    public void updateDanmuView() {
        // The global danmu setting decides: when on, an empty view triggers a first-page fetch
        // (dropped if one is in flight) and the strip runs; when off, it pauses and is hidden but
        // keeps its layout space.
        if(SettingsLocalValue.getShowDanmuState()) {
            if(mVideoHomeDanmuView.getDataSize() == 0) {
                getHotComments(-1);
            }
            mVideoHomeDanmuView.start(false);
            mVideoHomeDanmuView.setVisibility(View.VISIBLE);
        } else {
            mVideoHomeDanmuView.pause();
            mVideoHomeDanmuView.setVisibility(View.INVISIBLE);
        }
    }
}
