/*
 * Renders one feed card: a user header, picture preview, caption, like and comment counts, a
 * like-user list and a hot-comment overlay, all inflated from one layout and refreshed from a Feed
 * by update. The card behaves differently when its Context is PictureDetailActivity: there the
 * caption is multi-line and the like list stays visible, while elsewhere caption taps open that
 * activity. Like toggling and hot-comment paging call ApiManager and write their results back into
 * the same Feed object before redrawing, so that Feed is both the display source and the store of
 * local changes. A Feed must be set before the comment button is tapped, because its handler reads
 * feed.isDetailMode directly.
 */
package com.sina.weibocamera.ui.view.feed;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.LoginRobot;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.Result;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.NumberUtil;
import com.sina.weibocamera.common.utils.SettingsLocalValue;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.dialog.LoginDialog;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.activity.picture.PictureDetailActivity;
import com.sina.weibocamera.ui.view.CommentShower;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.utils.PatternUtils;
import com.sina.weibocamera.utils.Utils;
import com.sina.weibocamera.utils.span.AtLinkMovementClickMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 消息卡片
 */
public class FeedItemView extends LinearLayout {

    private UserHeaderView headerView;
    private FeedItemPrePicView picView;
    private View locationView;
    private TextView contentView;
    private ImageView contentMoreView;
    private ImageView likeIcon;
    private TextView likeText;
    private TextView commentText;
    /**
     * Hot-comment overlay; its visibility is set both by update and by getHotComments, and it
     * stays hidden for video feeds in both.
     */
    public CommentShower commentShower;
    private Context mContext;
    private FeedItemLikeListView likeListView;

    /**
     * Guards setToLike against a second request while one is in flight; both onSuccess and
     * onFailed clear it.
     */
    private boolean actionIsGoing = false;
    /**
     * Direction of the in-flight request, captured when it starts so onSuccess applies the
     * matching change to the Feed.
     */
    private boolean actionToLike = false;

    // 当前信息内容
    private Feed feed;

    /**
     * Formats a count with integer division, so values are truncated, not rounded. For 12345:
     * 12345/1000 = 12, then 12*1.0f/10 = 1.2, giving "1.2万". For 123456: 123456/10000 = 12, giving
     * "12万". For 123456789: 123456789/10000000 = 12, giving "1.2亿". Exact multiples keep a ".0",
     * so 10000 gives "1.0万".
     */
    private String fixNum(int org) {
        if (org < 10000) {
            return org + "";
        } else if (org < 100000) {
            return org / 1000 * 1.0f / 10 + "万";
        } else if (org < 100000000) {
            return org / 10000 + "万";
        } else {
            return org / 10000000 * 1.0f / 10 + "亿";
        }
    }

    /**
     * Loads up to 20 hot comments for the feed's mid. A cursor of -1 marks the first page, which
     * replaces the stored list and decides whether the overlay shows. Any other cursor appends to
     * the list and advances mHotCommentCursor.
     */
    private void getHotComments(final long cursor) {
        ApiManager.getService().getCommentHotList(Long.parseLong(feed.status.mid), cursor, 20).compose(RxUtil
                .io_main()).subscribe(new HttpResultSubscriber<CommentListResponse>() {
            @Override
            protected void onSuccess(final CommentListResponse response) {
                if (cursor == -1) {
                    feed.setHotComment(response.comments);
                    if (feed.getHotComment().size() > 0) {
                        // Video feeds keep the overlay hidden even when comments exist, matching
                        // the rule in update.
                        if (feed.status.videos != null && feed.status.videos.size() > 0) {
                            commentShower.setVisibility(View.GONE);
                        } else {
                            commentShower.setVisibility(View.VISIBLE);
                            commentShower.show(response.comments, true);
                        }
                        // The statistics event is sent only when the first page returns at least
                        // one comment.
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("danmu", "1");
                        hashMap.put("mid", feed.status.mid);
                        hashMap.put("uid", feed.status.user.id);
                        if (LoginManager.hasLogin()) {
                            hashMap.put("watcher_uid", LoginManager.getUserId());
                        }
                        StatisticsManager.onEvent(mContext, "837", hashMap);
                    } else {
                        commentShower.setVisibility(View.GONE);
                    }
                } else {
                    // Later pages are appended to both the Feed's list and the overlay, so the two
                    // stay in the same order.
                    feed.getHotComment().addAll(response.comments);
                    feed.mHotCommentCursor = response.nextCursor;
                    commentShower.addMoreComment(response.comments);
                }

            }
        });
    }

    public FeedItemView(Context context) {
        super(context);
        initView(context);
    }

    public FeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * update fills the views right away; the other two constructors leave the card empty until
     * update is called.
     */
    public FeedItemView(Context context, Feed feed) {
        super(context);
        this.feed = feed;
        initView(context);
        this.update(feed);
    }

    /**
     * Inflates feed_item into this layout and wires each listener once. The listeners read the
     * feed field at click time, so later update calls need no rewiring.
     */
    private void initView(Context context) {
        mContext = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.feed_item, this);

        setOrientation(LinearLayout.VERTICAL);

        headerView = (UserHeaderView) findViewById(R.id.feed_header);
        picView = (FeedItemPrePicView) findViewById(R.id.feed_pic);
        locationView = findViewById(R.id.feed_location);
        View contentLayout = findViewById(R.id.feed_content_layout);
        contentView = (TextView) findViewById(R.id.feed_content);
        contentMoreView = (ImageView) findViewById(R.id.feed_content_more);
        // The detail page shows the whole caption; elsewhere it is cut to one ellipsized line,
        // with the more icon beside it.
        if (isFeedDetailPage()) {
            contentMoreView.setVisibility(GONE);
            contentView.setSingleLine(false);
            contentView.setEllipsize(null);
        } else {
            contentMoreView.setVisibility(VISIBLE);
            contentView.setSingleLine(true);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // On the detail page neither the caption nor its layout gets a click listener.
        if (!isFeedDetailPage()) {
            contentView.setOnClickListener(v -> PictureDetailActivity.launch((Activity) mContext, feed));
        }
        if (!isFeedDetailPage()) {
            contentLayout.setOnClickListener(v -> PictureDetailActivity.launch((Activity) mContext, feed));
        }
        View likeBtn = findViewById(R.id.feed_btn_like);
        likeIcon = (ImageView) findViewById(R.id.like_btn_icon);
        likeText = (TextView) findViewById(R.id.like_btn_text);
        likeBtn.setOnClickListener(v -> {
            StatisticsManager.onEvent(context, StatisticsManager.WBCStatusLikeClick);
            setToLike();
        });

        commentText = (TextView) findViewById(R.id.feed_btn_comment_text);
        View commentBtn = findViewById(R.id.feed_btn_comment);
        commentBtn.setOnClickListener(v -> {
            if (Utils.isFastClick()) {
                return;
            }
            StatisticsManager.onEvent(context, StatisticsManager.WBCStatusCommentClick);
            // y stays -1 unless the feed is in detail mode. There it becomes the window y of this
            // card's bottom edge: a card drawn at window y 200 with measured height 600 gives y =
            // 800. measure(0, 0) passes unspecified specs, so the height is the content height.
            int y = -1;
            if (feed.isDetailMode) {
                measure(0, 0);
                int[] location = new int[2];
                getLocationInWindow(location);
                y = location[1] + getMeasuredHeight();
            }
            PictureDetailActivity.launch((Activity) mContext, null, null, y);
        });

        commentShower = (CommentShower) findViewById(R.id.feed_comment_shower);
        // A cursor of 0 means there is no further page, so the overlay's load-more request is
        // ignored.
        commentShower.setGetMoreListener(() -> {
            if (feed.mHotCommentCursor != 0) {
                getHotComments(feed.mHotCommentCursor);
            }
        });
        headerView.mHeaderMoreBtn.setOnClickListener(v -> {
            showMoreDialog();
            StatisticsManager.onEvent(context, "881");
        });

        findViewById(R.id.more_btn).setOnClickListener(v -> {
            showMoreDialog();
            StatisticsManager.onEvent(context, "881");
        });

        likeListView = (FeedItemLikeListView) findViewById(R.id.like_list);

        // Outside the detail page the like list is hidden, though showLike still refreshes its
        // data.
        if (!isFeedDetailPage()) {
            likeListView.setVisibility(View.GONE);
        }

    }

    /**
     * 是否为详情页
     *
     * @return 当前 Context 是否为 PictureDetailActivity
     */
    private boolean isFeedDetailPage() {
        if (mContext == null) {
            return false;
        }
        return mContext instanceof PictureDetailActivity;
    }

    /**
     * Toggles the like state of the current feed after checking, in order: login, network, a feed
     * with a status, and no request already running. When the user is not logged in, it opens
     * LoginDialog; after a successful login it runs again once the dialog is dismissed, so the tap
     * still counts.
     */
    private void setToLike() {
        if (!LoginManager.hasLogin()) {
            final LoginDialog dialog = new LoginDialog((Activity) mContext);
            dialog.setLoginListener(new LoginRobot.ILoginListener() {
                @Override
                public void cancel() {
                    dialog.hide();
                }

                @Override
                public void fail() {
                    dialog.hide();
                }

                @Override
                public void success() {
                    // The dismiss listener is set before hide, so the retry runs after the dialog
                    // is gone. Cancel and fail only hide the dialog.
                    dialog.setOnDismissListener(dialog1 -> setToLike());
                    dialog.hide();
                }
            });
            dialog.show();
            return;
        }
        if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        if (feed == null) {
            return;
        }
        if (feed.status == null) {
            return;
        }
        if (actionIsGoing) {
            return;
        }
        // Set before the request, so rapid taps are dropped until a response clears it.
        actionIsGoing = true;
        // The target state is the opposite of the current one: a liked status sends cancelLike,
        // and an unliked one sends addToLike.
        actionToLike = !feed.status.isLike();
        long id = Long.parseLong(feed.status.mid);

        ResultSubscriber subscriber = new ResultSubscriber() {
            @Override
            protected boolean onFailed(ApiException e) {
                // Cleared first so the user can tap again after an error. The network toast shows
                // only when the base handler returns false and the device is offline.
                actionIsGoing = false;
                if (!super.onFailed(e) && !NetworkUtil.isConnected(CameraApplication.gContext)) {
                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                }
                return true;
            }

            @Override
            protected void onSuccess(Result result) {
                // like_count is parsed with NumberUtil.parseInt, as in showLike().
                int num = NumberUtil.parseInt(feed.status.like_count);
                // The count is adjusted locally, not reloaded. Liking from "7" stores "8" and puts
                // the current user first in likeUsers. Unliking from "7" stores "6" and removes
                // every user whose id equals the logged-in user's id.
                if (actionToLike) {
                    feed.status.setLike(true);
                    feed.status.like_count = "" + (++num);
                    feed.likeUsers.add(0, LoginManager.getUser());
                } else {
                    feed.status.setLike(false);
                    feed.status.like_count = "" + (--num);
                    // An explicit iterator allows removing entries while looping over the list.
                    for (Iterator it = feed.likeUsers.iterator(); it.hasNext(); ) {
                        User u = (User) it.next();
                        if (u.id.equals(LoginManager.getUserId())) {
                            it.remove();
                        }
                    }
                }
                showLike();
                actionIsGoing = false;
            }
        };

        if (actionToLike) {
            ApiManager.getService().addToLike(id).compose(RxUtil.io_main()).subscribe(subscriber);
        } else {
            ApiManager.getService().cancelLike(id).compose(RxUtil.io_main()).subscribe(subscriber);
        }
    }

    /**
     * Redraws the heart, like count, like list and comment count from feed.status. Counts at or
     * below zero show "0"; others go through fixNum, so 15000 shows "1.5万".
     */
    private void showLike() {
        if (feed.status.isLike()) {
            likeIcon.setImageResource(R.drawable.heart3);
        } else {
            likeIcon.setImageResource(R.drawable.heart2);
        }
        int num = NumberUtil.parseInt(feed.status.like_count);
        if (num > 0) {
            likeText.setText(fixNum(num));
        } else {
            likeText.setText("0");
        }

        // The like list is refreshed on every call, including right after a like toggle.
        likeListView.update(feed.status.mid, feed.likeUsers, num);

        num = NumberUtil.parseInt(feed.status.comment_count);
        if (num > 0) {
            commentText.setText(fixNum(num));
        } else {
            commentText.setText("0");
        }
    }

    /**
     * Opens the share dialog for the current feed and ignores repeat taps within the fast-click
     * window.
     */
    private void showMoreDialog() {
        if (Utils.isFastClick()) {
            return;
        }
        ShareDialog dialog = new ShareDialog((Activity) mContext);
        dialog.setToShareFeed(feed);
        dialog.show();
        StatisticsManager.onEvent(mContext, "881", null);
    }

    public Feed getFeed() {
        return feed;
    }

    /**
     * Binds a Feed to the card. A null feed, status or user hides the whole card, but the field is
     * still replaced, so getFeed returns the new value. Media decides the rest: video feeds hide
     * the preview and overlay, feeds without pictures hide both, and picture feeds show the
     * preview and set the overlay from the danmu setting.
     */
    public void update(Feed feed) {
        this.feed = feed;
        if (feed == null || feed.status == null || feed.status.user == null) {
            setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);

        this.feed = feed;

        headerView.update(feed.status);
        if (TextUtils.isEmpty(feed.status.loc_desc)) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.GONE);
        }

        // The title goes through PatternUtils and gets a link movement method so its spans respond
        // to taps; the more icon follows the same detail-page rule as initView.
        if (!TextUtils.isEmpty(feed.status.title)) {
            SpannableString ss = new SpannableString(PatternUtils.setPattern(feed.status.title, mContext));
            contentView.setText(ss);
            contentView.setVisibility(View.VISIBLE);
            contentMoreView.setVisibility(isFeedDetailPage() ? View.GONE : View.VISIBLE);
            contentView.setMovementMethod(AtLinkMovementClickMethod.getInstance());
        } else {
            contentMoreView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }

        showLike();
        // An empty like_count counts as 0.
        int likeCount = !TextUtils.isEmpty(feed.status.like_count) ? Integer.parseInt(feed.status.like_count) : 0;
        if (isFeedDetailPage()) {
            likeListView.update(feed.status.mid, feed.likeUsers, likeCount);
            if (feed.comments != null && feed.comments.size() > 0) {
                // On the detail page, comments become deletable when the logged-in user is the
                // feed's author.
                String uid = feed.status.user.id;
                if (LoginManager.getUser() != null && uid != null && uid.equals(LoginManager.getUserId())) {
                    for (Comment comment : feed.comments) {
                        comment.canDelete = true;
                    }
                }
            }
        }

        if (feed.status.videos != null && feed.status.videos.size() > 0) {
            picView.setVisibility(GONE);
            commentShower.setVisibility(GONE);
            return;
        }
        if (feed.status.pics != null && feed.status.pics.size() > 0) {
            picView.setVisibility(VISIBLE);
        } else {
            picView.setVisibility(GONE);
            commentShower.setVisibility(GONE);
            return;
        }
        picView.setBackgroundDrawable(null);
        picView.update(feed.status);
        // With danmu display off, the overlay is INVISIBLE rather than GONE, so it keeps its
        // layout space. With it on, the overlay shows only when hot comments are already stored on
        // the Feed.
        boolean isShowDanmu = SettingsLocalValue.getShowDanmuState();
        if (isShowDanmu) {
            List<Comment> list = feed.getHotComment();
            if (list != null && list.size() > 0) {
                commentShower.setVisibility(View.VISIBLE);
            } else {
                commentShower.setVisibility(View.GONE);
            }
        } else {
            commentShower.setVisibility(View.INVISIBLE);
        }
    }

}
