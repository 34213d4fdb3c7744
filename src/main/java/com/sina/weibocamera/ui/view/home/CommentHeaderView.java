/*
 * Binds one feed into a header row: the author's avatar and name, the title text with tappable
 * spans, a like toggle with its count and liker strip, a comment count, and buttons for commenting
 * and sharing. update(feed) stores the feed and fills every view. The click listeners set in
 * initView read that stored feed, so update (or the feed constructor) must run before any button
 * is used. A like click, after an optional login, goes through setToLike. On success it edits the
 * feed's like flag, count and liker list in place, posts a LikeEvent and redraws through showLike.
 */
package com.sina.weibocamera.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.LoginRobot;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.Result;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.NumberUtil;
import com.sina.weibocamera.common.utils.PageIdUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.dialog.LoginDialog;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.ClickCommentEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.ui.view.feed.FeedItemLikeListView;
import com.sina.weibocamera.utils.PatternUtils;
import com.sina.weibocamera.utils.Utils;
import com.sina.weibocamera.utils.span.AtLinkMovementClickMethod;

import java.util.Iterator;
import java.util.List;

public class CommentHeaderView extends LinearLayout {

    private UserHeadRoundedImageView mUserIcon;
    private TextView mUserName;
    private TextView mContentView;
    private ImageView mLikeIcon;
    private TextView mLikeText;
    private FeedItemLikeListView mLikeListView;
    private TextView mCommentText;

    private Feed mFeed;
    /**
     * Set while a like or unlike request is in flight so repeated taps are ignored; both the
     * failure and the success callbacks clear it.
     */
    private boolean actionIsGoing = false;
    /**
     * Direction of the pending request, fixed when it is sent: true to like, false to unlike. The
     * success callback reads this rather than the feed's flag.
     */
    private boolean actionToLike = false;
    private Context mContext;

    public CommentHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public CommentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Unlike the other constructors, this one fills the views at once; the others leave them empty
     * until update is called.
     */
    public CommentHeaderView(Context context, Feed feed) {
        super(context);
        mFeed = feed;
        initView(context);
        update(feed);
    }

    /**
     * Formats a count: below 10000 as is, otherwise in 万 (10^4) or 亿 (10^8). Integer division
     * truncates rather than rounds, e.g. 12345 -> 12345/1000 = 12 -> 1.2 -> "1.2万", 19999 ->
     * "1.9万", 10000 -> "1.0万", 123456 -> "12万", 123456789 -> 12 -> "1.2亿".
     */
    private String fixNum(int num) {
        if (num < 10000) {
            return "" + num;
        } else if (num < 100000) {
            return num / 1000 * 1f / 10 + "万";
        } else if (num < 100000000) {
            return num / 10000 + "万";
        } else {
            return num / 10000000 * 1f / 10 + "亿";
        }
    }

    private void initView(final Context context) {
        this.mContext = context;
        // Inflates into this LinearLayout itself, so the findViewById calls below resolve against
        // its children.
        LayoutInflater.from(context).inflate(R.layout.vw_video_comment_header, this);

        mUserIcon = (UserHeadRoundedImageView) findViewById(R.id.home_comment_user_icon);
        mUserName = (TextView) findViewById(R.id.home_comment_user_name);

        mUserIcon.setOnClickListener(view -> {
            if (Utils.isFastClick()) {
                return;
            }

            // The statistics event and the author's profile need the feed to have an author.
            if (mFeed.status.user != null) {
                // The page id is looked up from the hosting context's class name, so the event is
                // counted against whichever screen holds this header.
                StatisticsManager.onEvent(
                        PageIdUtil.getPageIdByActivityName(mContext, mContext.getClass().getName()),
                        "1068");
                UserActivity.launch(mContext, mFeed.status.user);
            }
        });

        mContentView = (TextView) findViewById(R.id.home_comment_content);

        View likeButton = findViewById(R.id.home_comment_btn_like);
        mLikeIcon = (ImageView) findViewById(R.id.home_comment_icon_like);
        mLikeText = (TextView) findViewById(R.id.home_comment_text_like);

        likeButton.setOnClickListener(view -> {
            // Logged-in users like at once; others first get a login dialog, and the like is only
            // attempted after a successful login.
            if (LoginManager.hasLogin()) {
                StatisticsManager.onEvent(context, StatisticsManager.WBCStatusLikeClick);
                setToLike();
            } else {
                // The cast requires this view to have been created with an Activity context;
                // showMoreDialog requires the same.
                LoginDialog dialog = new LoginDialog((Activity)mContext);
                dialog.setLoginListener(new LoginRobot.ILoginListener() {
                    @Override
                    public void cancel() {
                        dialog.hide();
                    }

                    @Override
                    public void success() {
                        // The like is attached to the dialog's dismissal instead of being run
                        // inside the login callback.
                        dialog.setOnDismissListener((dialogInterface) -> {
                            StatisticsManager.onEvent(context, StatisticsManager.WBCStatusLikeClick);
                            setToLike();
                        });
                        dialog.hide();
                    }

                    @Override
                    public void fail() {
                        dialog.hide();
                    }
                });
                dialog.show();
            }

        });

        mLikeListView = (FeedItemLikeListView) findViewById(R.id.home_comment_like_list);

        mCommentText = (TextView) findViewById(R.id.home_comment_text_comment);

        View commentButton = findViewById(R.id.home_comment_btn_comment);
        commentButton.setOnClickListener(view -> {
            if (Utils.isFastClick()) {
                return;
            }

            StatisticsManager.onEvent(context, StatisticsManager.WBCStatusCommentClick);

            int height = -1;

            // In detail mode the event carries the header's bottom edge in window coordinates;
            // measure(0, 0) passes UNSPECIFIED specs to get the natural height. For example, a
            // header at window y 200 that measures 350 gives 550. In every other mode the value
            // stays -1.
            if (mFeed.isDetailMode) {
                measure(0, 0);
                int[] location = new int[2];
                this.getLocationInWindow(location);
                height = location[1] + getMeasuredHeight();
            }

            EventBusHelper.post(new ClickCommentEvent(height, null));
        });
        View moreButton = findViewById(R.id.home_comment_btn_more);
        moreButton.setOnClickListener(view -> showMoreDialog());
    }


    /**
     * Toggles the feed's like state. The guards run in order: when offline a toast is shown, a
     * missing feed or status does nothing, and a request already in flight blocks another. The
     * flag is set before sending so that taps during the request are dropped.
     */
    private void setToLike() {

        if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        if (mFeed == null || mFeed.status == null) {
            return;
        }

        if (actionIsGoing) {
            return;
        }
        actionIsGoing = true;

        actionToLike = !mFeed.status.isLike();

        // mid must parse as a long, because the API takes the numeric id.
        long feedid = Long.parseLong(mFeed.status.mid);

        ResultSubscriber like = new ResultSubscriber() {
            // Returning true marks the failure as handled. When the base handler does not take it
            // and the device is offline, the network toast is shown. The flag is cleared first so
            // the user can tap again.
            @Override
            protected boolean onFailed(ApiException e) {
                actionIsGoing = false;
                boolean intercept = super.onFailed(e);
                if (!intercept) {
                    if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }

            @Override
            protected void onSuccess(Result result) {
                // Without a liker list no local state is changed, so the view keeps its old look;
                // only the in-flight flag is cleared.
                if (mFeed.likeUsers == null) {
                    actionIsGoing = false;
                    return;
                }
                // like_count is parsed with NumberUtil.parseInt, as in showLike.
                int likeCount = NumberUtil.parseInt(mFeed.status.like_count);
                // Worked example: liking turns like_count "7" into "8" and puts the current user
                // at the front of the likers. Unliking turns "7" into "6" and removes every liker
                // whose id equals the current user id.
                if (actionToLike) {
                    mFeed.status.setLike(true);
                    mFeed.status.like_count = (likeCount + 1) + "";
                    mFeed.likeUsers.add(0, LoginManager.getUser());
                } else {
                    mFeed.status.setLike(false);
                    mFeed.status.like_count = (likeCount - 1) + "";
                    List<User> likeUsers = mFeed.likeUsers;
                    // An explicit iterator allows removal during the loop without a
                    // ConcurrentModificationException.
                    Iterator<User> iterator = likeUsers.iterator();
                    while (iterator.hasNext()) {
                        User user = iterator.next();
                        if (user.id.equals(LoginManager.getUserId())) {
                            iterator.remove();
                        }
                    }
                }

                // The event is posted only after the Feed has been edited in place, so receivers
                // read the updated values.
                EventBusHelper.post(new LikeEvent(mFeed, true));
                showLike();
                actionIsGoing = false;
            }
        };

        if (actionToLike) {
            ApiManager.getService().addToLike(feedid).compose(RxUtil.io_main()).subscribe(like);
        } else {
            ApiManager.getService().cancelLike(feedid).compose(RxUtil.io_main()).subscribe(like);
        }
    }

    /**
     * Redraws the like icon, like count, liker strip and comment count from mFeed. Counts are
     * parsed with NumberUtil.parseInt. Any count not above 0 is shown as "0", and larger counts go
     * through fixNum.
     */
    private void showLike() {
        if (mFeed.status.isLike()) {
            mLikeIcon.setImageResource(R.drawable.heart3);
        } else {
            mLikeIcon.setImageResource(R.drawable.heart2);
        }
        int count = NumberUtil.parseInt(mFeed.status.like_count);
        if (count > 0) {
            mLikeText.setText(fixNum(count));
        } else {
            mLikeText.setText("0");
        }
        mLikeListView.update(mFeed.status.mid, mFeed.likeUsers, count);

        count = NumberUtil.parseInt(mFeed.status.comment_count);
        if (count > 0) {
            mCommentText.setText(fixNum(count));
        } else {
            mCommentText.setText("0");
        }
    }

    private void showMoreDialog() {
        if (Utils.isFastClick()) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog((Activity)mContext);
        shareDialog.setToShareFeed(mFeed);
        shareDialog.show();
    }


    public Feed getFeed() {
        return mFeed;
    }

    /**
     * mFeed is assigned before the checks, so getFeed returns the passed value even when the
     * header is hidden. A feed that lacks a status or an author hides the whole header.
     */
    public void update(Feed feed) {
        mFeed = feed;
        if (feed == null
                || feed.status == null
                || feed.status.user == null) {
            this.setVisibility(GONE);
            return;
        }

        this.setVisibility(VISIBLE);

        mFeed = feed;

        mUserName.setText(feed.status.user.screenName);
        ImageLoader2.load(feed.status.user.profileImageUrl)
                .placeholder(R.drawable.default_header).into(mUserIcon);

        if (!TextUtils.isEmpty(feed.status.title)) {
            mContentView.setText(PatternUtils.setPattern(feed.status.title, mContext));
            mContentView.setVisibility(VISIBLE);
            // The movement method lets the spans that PatternUtils adds to the title handle taps.
            mContentView.setMovementMethod(AtLinkMovementClickMethod.getInstance());
        } else {
            mContentView.setVisibility(GONE);
        }

        showLike();
        // Here like_count is parsed with Integer.parseInt, with an empty string taken as 0, and
        // the liker strip is updated a second time with the result.
        int likeCount = (!TextUtils.isEmpty(feed.status.like_count)) ? Integer.parseInt(feed.status.like_count) : 0;
        mLikeListView.update(feed.status.mid, feed.likeUsers, likeCount);
        // This block only ever sets canDelete to true; it never resets it for viewers who are not
        // the author.
        if (feed.comments != null && feed.comments.size() > 0) {
            String authorId = feed.status.user.id;
            if (LoginManager.getUser() != null
                    && authorId != null
                    && authorId.equals(LoginManager.getUserId())) {
                // 如果该feed是作者自己发的 封装一个删除权限给评论
                for (Comment comment : feed.comments) {
                    comment.canDelete = true;
                }
            }
        }
    }
}
