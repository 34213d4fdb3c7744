/*
 * Header shown above a feed's comments: author avatar and name, the title with parsed links, like
 * and comment counts, and the list of users who liked. bindFeed fills every view from the Feed,
 * and refreshCounts redraws the heart and the counts from feed.status. The like button runs
 * toggleLike directly when the user is logged in, and goes through a login dialog otherwise.
 * toggleLike sends a like or unlike request; on success it edits the shared Feed in place, posts a
 * LikeEvent and redraws. The likeRequesting flag lets only one request run at a time.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.EventBusHelper;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil;
import com.sina.weibocamera.common.util.TabLayoutUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.manager.CommentConfirmDialogListener;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.dialog.CommentDialog;
import com.sina.weibocamera.manager.api.ApiClient;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.utils.TextLinkUtils;
import com.sina.weibocamera.utils.span.AtLinkMovementClickMethod;

import java.util.Iterator;

public class CommentHeaderView extends LinearLayout {

    private Context context;
    private UserHeadRoundedImageView userHeadView;
    private TextView userNameView;
    private TextView contentView;
    private ImageView likeIconView;
    private TextView likeCountView;
    private TextView commentCountView;
    private LikeListView likeListView;
    /**
     * Feed currently shown; it is handed to the share dialog and changed in place by a successful
     * like or unlike.
     */
    private Feed feed;

    /**
     * Layout-inflated form: the views are built but stay empty until bindFeed is called.
     */
    public CommentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Builds the views and binds the feed at once.
     */
    public CommentHeaderView(Context context, Feed feed) {
        super(context);
        this.feed = feed;
        initViews(context);
        bindFeed(feed);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflates the header layout into this view; every findViewById below depends on its ids.
        TabLayoutUtil.inflate(context, R.layout.vw_video_comment_header, this);

        userHeadView = (UserHeadRoundedImageView) findViewById(R.id.home_comment_user_icon);
        userNameView = (TextView) findViewById(R.id.home_comment_user_name);
        contentView = (TextView) findViewById(R.id.home_comment_content);
        likeIconView = (ImageView) findViewById(R.id.home_comment_icon_like);
        likeCountView = (TextView) findViewById(R.id.home_comment_text_like);
        findViewById(R.id.home_comment_btn_like).setOnClickListener(v -> {
            if (!UserManager.isLoggedIn()) {
                // The context is cast to Activity here, so a logged-out tap needs this view to
                // have been created from an Activity.
                final CommentDialog dialog = new CommentDialog((Activity) context);
                dialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {

                    @Override
                    public void onLoginFailure() {
                        dialog.hide();
                    }

                    @Override
                    public void onLoginCancel() {
                        dialog.hide();
                    }

                    @Override
                    public void onLoginSuccess() {
                        //登录完成后继续点赞
                        dialog.setOnDismissListener(di -> toggleLike());
                        dialog.hide();
                    }
                });
                dialog.show();
            } else {
                toggleLike();
            }
        });
        likeListView = (LikeListView) findViewById(R.id.home_comment_like_list);
        commentCountView = (TextView) findViewById(R.id.home_comment_text_comment);
        findViewById(R.id.home_comment_btn_more).setOnClickListener(v-> showShareDialog());
    }

    public void setCommentClickListener(View.OnClickListener l) {
        findViewById(R.id.home_comment_btn_comment).setOnClickListener(l);
    }

    private void showShareDialog() {
        // Sharing needs a BaseActivity context; with any other context the tap does nothing.
        if (context instanceof BaseActivity) {
            ShareDialog dialog = new ShareDialog((BaseActivity) context);
            dialog.setFeed(feed);
            dialog.show();
        }
    }

    public void bindFeed(Feed feed) {
        this.feed = feed;
        // Both the status and its user are required; a feed missing either hides the whole header
        // with GONE.
        if (feed != null && feed.status != null && feed.status.user != null) {
            setVisibility(VISIBLE);
            this.feed = feed;
            userNameView.setText(feed.status.user.screenName);
            userHeadView.updateView(feed.status.user);
            // An empty title hides the content line; otherwise the links in it are parsed and made
            // clickable through AtLinkMovementClickMethod.
            if (!TextUtils.isEmpty(feed.status.title)) {
                contentView.setText(TextLinkUtils.parseLinks(feed.status.title, context));
                contentView.setVisibility(VISIBLE);
                contentView.setMovementMethod(AtLinkMovementClickMethod.getInstance());
            } else {
                contentView.setVisibility(GONE);
            }

            refreshCounts();
            // The like list is set again here with a count read by Integer.parseInt; an empty
            // like_count counts as 0.
            int likesCount = 0;
            if (!TextUtils.isEmpty(feed.status.like_count)) {
                likesCount = Integer.parseInt(feed.status.like_count);
            }
            likeListView.setData(feed.status.mid, feed.likeUsers, likesCount);

            if (feed.comments != null && feed.comments.size() > 0) {
                String userId = feed.status.user.id;
                // When the current user wrote the feed, every loaded comment is marked deletable;
                // otherwise the comments keep the flag they already had.
                if (UserManager.getCurrentUser() != null && userId != null && userId.equals(UserManager.getCurrentUserId()))
                    for (Comment comment : feed.comments) {
                        comment.canDelete = true;
                    }
            }
        } else {
            setVisibility(GONE);
        }

    }

    public Feed getFeed() {
        return feed;
    }

    /**
     * Redraws the heart and both counts from feed.status, so feed and its status must be non-null.
     * The heart3 image marks a liked feed. A count of zero or below shows "0", and anything higher
     * goes through formatCount.
     */
    private void refreshCounts() {
        if (feed.status.isLike()) {
            likeIconView.setImageResource(R.drawable.heart3);
        } else {
            likeIconView.setImageResource(R.drawable.heart2);
        }
        int likes = NumberUtil.parseInt(feed.status.like_count);
        if (likes > 0) {
            likeCountView.setText(formatCount(likes));
        } else {
            likeCountView.setText("0");
        }

        likeListView.setData(feed.status.mid, feed.likeUsers, likes);

        int comments = NumberUtil.parseInt(feed.status.comment_count);
        if (comments > 0) {
            commentCountView.setText(formatCount(comments));
        } else {
            commentCountView.setText("0");
        }
    }

    /**
     * True while a like or unlike request is in flight; toggleLike ignores taps until onSuccess or
     * onFailure clears it.
     */
    private boolean likeRequesting = false;
    /**
     * Direction of the running request, true for like; onSuccess reads it back to decide how to
     * edit the feed.
     */
    private boolean wantLike = false;

    private void toggleLike() {
        // A tap while offline shows the network toast and sends nothing.
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.sInstance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        if (feed == null || feed.status == null || likeRequesting) {
            return;
        } else {
            likeRequesting = true;
        }

        // The request asks for the opposite of the current state; mid must parse as a long.
        wantLike = !feed.status.isLike();
        final long mid = Long.parseLong(feed.status.mid);
        ResultSubscriber<ApiResponse> subscriber = new ResultSubscriber<ApiResponse>(ListUtils.from(context)) {
            @Override
            protected void onSuccess(ApiResponse response) {
                likeRequesting = false;
                int likes = NumberUtil.parseInt(feed.status.like_count);
                if (wantLike) {
                    feed.status.setLike(true);
                    feed.status.like_count = "" + (likes + 1);
                    if (feed.likeUsers != null) {
                        feed.likeUsers.add(0, UserManager.getCurrentUser());
                    }
                } else {
                    feed.status.setLike(false);
                    feed.status.like_count = "" + (likes - 1);
                    if (feed.likeUsers != null) {
                        for (Iterator<User> iterator = feed.likeUsers.iterator();
                                iterator.hasNext();
                                ) {
                            User user = iterator.next();
                            if (user.id.equals(UserManager.getCurrentUserId())) {
                                iterator.remove();
                            }
                        }
                    }
                }
                // Other screens learn of the change through LikeEvent, and then this header
                // redraws from the edited feed.
                EventBusHelper.post(new LikeEvent(feed, true));
                refreshCounts();
            }

            @Override
            protected boolean onFailure(ApiException e) {
                // Clears the flag so the user can retry. If the base handler did not take the
                // error and the device is offline, the network toast is shown; returning true
                // marks the failure as handled.
                likeRequesting = false;
                if (!super.onFailure(e)) {
                    if (!NetworkUtils.isNetworkAvailable(CameraApplication.sInstance)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        };
        // Sends to the like or the unlike endpoint according to wantLike, with the same subscriber
        // and the same RxSchedulers setup for both.
        if (wantLike) {
            ApiClient.getInstance()
                    .like(mid)
                    .compose(RxSchedulers.applySchedulers()).subscribe(subscriber);
        } else {
            ApiClient.getInstance()
                    .unlike(mid)
                    .compose(RxSchedulers.applySchedulers()).subscribe(subscriber);
        }

    }

    /**
     * Short text for a count. Below 10000 it is the plain number. Below 100000 it is tenths of 万,
     * truncated: 12345 gives 12, then 1.2, then "1.2万", and 10000 gives "1.0万". Below 100000000 it
     * is whole 万, so 234567 gives "23万". Above that it is tenths of 亿, so 150000000 gives 15, then
     * "1.5亿".
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return "" + count;
        } else if (count < 100000) {
            return (count / 1000) * 1f / 10 + "万";
        } else if (count < 100000000) {
            return (count / 10000) + "万";
        } else {
            return (count / 10000000) * 1f / 10 + "亿";
        }
    }


}
