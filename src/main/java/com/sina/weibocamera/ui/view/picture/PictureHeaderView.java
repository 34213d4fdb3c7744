/*
 * Renders the header of a picture post: author row, picture, caption, like and comment counters, a
 * scrolling hot-comment shower and, on the detail screen, the like list. initView wires the child
 * views and click handlers once. bindFeed then fills them from a Feed and may be called again with
 * another Feed. toggleLike and loadHotComments send requests and update the stored feed when the
 * replies arrive. Whether the host context is PictureWeiboDetailActivity decides three things:
 * full or single-line caption, whether tapping the caption opens the detail screen, and whether
 * the like list shows.
 */
package com.sina.weibocamera.ui.view.picture;

import com.sina.weibocamera.common.base.BaseApplication;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.activity.picture.PictureWeiboDetailActivity;
import com.sina.weibocamera.ui.view.LikeListView;
import com.sina.weibocamera.ui.view.danmu.CommentShower;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.utils.TextSpanParser;
import com.sina.weibocamera.utils.span.AtLinkMovementClickMethod;

import java.util.Iterator;
import java.util.List;

public class PictureHeaderView extends LinearLayout {
    private Context context;
    private PictureUserView userView;
    private PictureView pictureView;
    private View locationView;
    private TextView contentView;
    private ImageView moreIcon;
    public CommentShower commentShower;

    private ImageView likeIcon;
    private TextView likeText;
    private TextView commentText;

    private LikeListView likeList;

    /**
     * Current post, null until bindFeed or the Feed constructor sets it. bindFeed stores it even
     * when it rejects it, so getFeed can return a feed whose status is null.
     */
    private Feed feed;

    // 点赞请求
    private boolean liking = false;
    /**
     * Direction of the request in flight, true to like. toggleLike sets it before sending and its
     * onSuccess reads it to choose increment or decrement. The liking flag above keeps a second
     * tap from overwriting it mid-request.
     */
    private boolean pendingLike = false;

    public PictureHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Binds the given feed right away; the attribute-set constructor leaves feed null until
     * bindFeed is called.
     */
    public PictureHeaderView(Context context, Feed feed) {
        super(context);
        this.feed = feed;
        initView(context);
        bindFeed(feed);
    }

    private void initView(Context context) {
        // Must be set before the isDetailActivity calls below, since that check reads this field.
        this.context = context;
        LayoutUtils.inflate3(context, R.layout.vw_picture_header, this);

        userView = (PictureUserView) findViewById(R.id.feed_header);
        pictureView = (PictureView) findViewById(R.id.feed_pic);
        locationView = findViewById(R.id.feed_location);

        View contentLayout = findViewById(R.id.feed_content_layout);
        contentView = (TextView) findViewById(R.id.feed_content);
        moreIcon = (ImageView) findViewById(R.id.feed_content_more);
        // The detail screen shows the whole caption. Elsewhere it is cut to one line ending in an
        // ellipsis, and the more icon is shown beside it.
        if (isDetailActivity()) {
            moreIcon.setVisibility(View.GONE);
            contentView.setSingleLine(false);
            contentView.setEllipsize(null);
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            contentView.setSingleLine(true);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (!isDetailActivity()) {
            // Outside the detail screen, tapping the caption or its row opens the detail screen;
            // the cast requires the context to be an Activity. The lambda reads the feed field at
            // tap time, so it follows later bindFeed calls.
            OnClickListener lis = v -> {
                // 打开详情页
                PictureWeiboDetailActivity.launch((Activity) context, feed);
            };
            contentView.setOnClickListener(lis);
            contentLayout.setOnClickListener(lis);
        }

        likeIcon = (ImageView) findViewById(R.id.like_btn_icon);
        likeText = (TextView) findViewById(R.id.like_btn_text);
        findViewById(R.id.feed_btn_like).setOnClickListener(v -> {
            if (context instanceof BaseActivity) {
                // Resets the shared scheduler, queues a LoginRequiredAction and dispatches it,
                // with toggleLike as the callback. Taps are ignored when the host is not a
                // BaseActivity.
                TaskScheduler.getInstance().reset().enqueue(new LoginRequiredAction((BaseActivity) context))
                        .setCallback(() -> {
                            toggleLike();
                        }).dispatch();
            }
        });

        commentText = (TextView) findViewById(R.id.feed_btn_comment_text);
        commentShower = (CommentShower) findViewById(R.id.feed_comment_shower);
        // The shower asks for more hot comments here. A saved cursor of "0" stops further paging;
        // any other cursor is passed on and the reply is appended.
        commentShower.setGetMoreListener(() -> {
            if (!"0".equals(feed.mHotCommentCursor)) {
                loadHotComments(feed.mHotCommentCursor);
            }
        });

        findViewById(R.id.more_btn).setOnClickListener(v -> {
            showShareDialog();
            DataCollectionManager.onEvent("30000008", "881");
        });

        likeList = (LikeListView) findViewById(R.id.like_list);
        if (!isDetailActivity()) {
            likeList.setVisibility(GONE);
        }
    }

    public void setCommentClickListener(OnClickListener lis) {
        findViewById(R.id.feed_btn_comment).setOnClickListener(lis);
    }

    private void showShareDialog() {
        if (context instanceof BaseActivity) {
            ShareDialog dlg = new ShareDialog((BaseActivity) context);
            dlg.setFeed(feed);
            dlg.show();
        }
    }

    /**
     * Hides the whole header and returns early when the feed, its status or its author is missing;
     * every later step relies on status and user being non-null.
     */
    public void bindFeed(Feed feed) {
        this.feed = feed;
        if (feed == null || feed.status == null || feed.status.user == null) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);

        this.feed = feed;
        userView.bindStatus(feed.status);

        if (TextUtils.isEmpty(feed.status.loc_desc)) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feed.status.title)) {
            SpannableString title = new SpannableString(TextSpanParser.buildSpannableText(feed.status.title, context));
            contentView.setText(title);
            contentView.setVisibility(View.VISIBLE);
            contentView.setMovementMethod(AtLinkMovementClickMethod.getInstance());
        } else {
            moreIcon.setVisibility(GONE);
            contentView.setVisibility(GONE);
        }

        refreshCounts();

        int likeCount = 0;
        if (!TextUtils.isEmpty(feed.status.like_count)) {
            likeCount = NumberUtil2.parseInt(feed.status.like_count);
        }

        if (isDetailActivity()) {
            likeList.setLikeData(feed.status.mid, feed.likeUsers, likeCount);
            // Only on the detail screen: when the signed-in user wrote the post, every loaded
            // comment is flagged deletable. On other users' posts the flags are left as they are.
            if (feed.comments != null && feed.comments.size() > 0) {
                String authorId = feed.status.user.id;
                if (UserSession.getCurrentUser() != null &&
                        authorId != null && authorId.equals(UserSession.getCurrentUserId())) {
                    // 当前登录用户是本条 feed 作者，本条 feed 所有评论都可删除
                    for (Comment c : feed.comments) {
                        c.canDelete = true;
                    }
                }
            }
        }

        // Video posts hide both the picture and the comment shower, picture posts show the
        // picture, and posts with neither hide both.
        if (feed.status.videos != null && feed.status.videos.size() > 0) {
            pictureView.setVisibility(GONE);
            commentShower.setVisibility(GONE);
        } else if (feed.status.pics != null && feed.status.pics.size() > 0) { //显示图片
            pictureView.setVisibility(View.VISIBLE);
            pictureView.setBackground(null);
            pictureView.setStatus(feed.status);

            // With the danmaku setting off, the shower is INVISIBLE rather than GONE, so it keeps
            // its place in the layout. With the setting on, it shows only when the feed already
            // holds hot comments.
            if (AppSettings.isShowDanmaku()) {
                List<Comment> list = feed.getHotComment();
                if (list != null && list.size() > 0) {
                    commentShower.setVisibility(VISIBLE);
                } else {
                    commentShower.setVisibility(GONE);
                }
            } else {
                commentShower.setVisibility(INVISIBLE);
            }
        } else {
            pictureView.setVisibility(GONE);
            commentShower.setVisibility(GONE);
        }
    }

    public Feed getFeed() {
        return feed;
    }

    /**
     * Redraws the heart icon, both counters and the like list from feed.status, so feed and its
     * status must be non-null. bindFeed checks this before calling it, and toggleLike does too.
     */
    private void refreshCounts() {
        if (feed.status.isLike()) {
            likeIcon.setImageResource(R.drawable.heart3);
        } else {
            likeIcon.setImageResource(R.drawable.heart2);
        }

        int count;

        // A count of zero or below shows as "0"; positive counts go through formatCount.
        count = NumberUtil2.parseInt(feed.status.like_count);
        if (count > 0) {
            likeText.setText(formatCount(count));
        } else {
            likeText.setText("0");
        }

        // The like list gets the same parsed count, which keeps it in step after each toggle.
        likeList.setLikeData(feed.status.mid, feed.likeUsers, count);

        count = NumberUtil2.parseInt(feed.status.comment_count);
        if (count > 0) {
            commentText.setText(formatCount(count));
        } else {
            commentText.setText("0");
        }
    }

    /**
     * 点赞/取消点赞
     */
    private void toggleLike() {
        // Fails fast with a network toast before touching any state, so no request starts while
        // offline.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.appContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        // Returns while a previous like or unlike is still pending, so only one request runs at a
        // time.
        if (feed == null || feed.status == null || liking) {
            return;
        }

        liking = true;
        pendingLike = !feed.status.isLike();
        // Captures the feed so the reply updates the post that was tapped, even if bindFeed has
        // since switched to another one. The view is redrawn only when that post is still bound.
        final Feed likedFeed = feed;
        long weiboId = NumberUtil2.parseLong(feed.status.mid).longValue();
        ResultSubscriber subscriber = new ResultSubscriber(ListUtils.unwrap(getContext())) {
            @Override
            protected void onSuccess(BaseResult result) {
                // Updates the local copy instead of reloading. A like adds one and puts the
                // current user first in likeUsers. An unlike subtracts one and removes every entry
                // whose id equals the current user id. Example: a count of "9" becomes "10" on
                // like and "8" on unlike.
                int likeCount = NumberUtil2.parseInt(likedFeed.status.like_count);
                if (pendingLike) {
                    likedFeed.status.setLike(true);
                    likedFeed.status.like_count = "" + (++likeCount);
                    likedFeed.likeUsers.add(0, UserSession.getCurrentUser());
                } else {
                    likedFeed.status.setLike(false);
                    likedFeed.status.like_count = "" + (--likeCount);
                    for (Iterator<User> it = likedFeed.likeUsers.iterator(); it.hasNext(); ) {
                        User u = it.next();
                        if (u.id.equals(UserSession.getCurrentUserId())) {
                            it.remove();
                        }
                    }
                }
                if (likedFeed == feed) {
                    refreshCounts();
                }
                liking = false;
            }

            @Override
            protected boolean showError(ApiException e) {
                // Clears the busy flag on errors too, so the button works again. Returning true
                // marks the error as handled, and an offline toast is added only when the base
                // class showed nothing.
                liking = false;
                boolean ret = super.showError(e);
                if (!ret) {
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.appContext)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        };

        // pendingLike picks the endpoint: like when the post was not liked, unlike otherwise. Both
        // run on the io scheduler and deliver on the main thread.
        if (pendingLike) {
            ApiProvider.getService().like(weiboId)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(subscriber);
        } else {
            ApiProvider.getService().unlike(weiboId)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(subscriber);
        }
    }

    /**
     * 加载热门评论弹幕，cursor 为 "-1" 时重新加载
     */
    private void loadHotComments(String cursor) {
        // Requests 20 hot comments for the post from the given cursor. For "-1" the feed's list is
        // replaced and the shower reset; the shower stays hidden for video posts or an empty
        // result. Any other cursor appends to the list, advances mHotCommentCursor and adds the
        // comments to the shower.
        ApiProvider.getService().getHotComments(NumberUtil2.parseLong(feed.status.mid).longValue(), cursor, 20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<CommentListResponse>(ListUtils.unwrap(getContext())) {
                    @Override
                    protected void onSuccess(CommentListResponse commentListResponse) {
                        if ("-1".equals(cursor)) {
                            feed.setHotComment(commentListResponse.comments);
                            if (feed.getHotComment().size() > 0) {
                                if (feed.status.videos != null && feed.status.videos.size() > 0) {
                                    commentShower.setVisibility(GONE);
                                } else {
                                    commentShower.setVisibility(VISIBLE);
                                    commentShower.resetComments(commentListResponse.comments, true);
                                }
                            } else {
                                commentShower.setVisibility(GONE);
                            }
                        } else {
                            feed.getHotComment().addAll(commentListResponse.comments);
                            feed.mHotCommentCursor = commentListResponse.cursor;
                            commentShower.addComments(commentListResponse.comments);
                        }
                    }
                });
    }

    /**
     * 当前 activity 是否为详情页 PictureWeiboDetailActivity
     */
    private boolean isDetailActivity() {
        return context != null && context instanceof PictureWeiboDetailActivity;
    }

    /**
     * Shortens counts with the units 万 (ten thousand) and 亿 (hundred million), truncating instead
     * of rounding. Examples: 9999 stays "9999"; 12345 gives 12 / 10 = "1.2万"; 250000 gives "25万";
     * 123456789 gives 12 / 10 = "1.2亿". Whole tenths print as "1.0万" because the value is a float.
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return "" + count;
        } else if (count < 100000) {
            return (count / 1000) * 1.0f / 10 + "万";
        } else if (count < 100000000) {
            return (count / 10000) + "万";
        } else {
            return (count / 10000000) * 1.0f / 10 + "亿";
        }
    }
}
