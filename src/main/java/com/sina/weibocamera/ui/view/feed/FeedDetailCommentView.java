/*
 * Shows one comment under a feed (avatar with a verification badge, screen name, time and
 * linkified text) and sends taps to the commenter's profile or to the feed detail screen. initView
 * inflates the layout, binds the child views and installs the avatar and name click handlers once.
 * bindComment then fills the views from a JsonComment and replaces the row-level click and
 * long-click handlers, so one view can be rebound to another comment or to none. The handlers read
 * the user and comment fields at tap time, and context is cast to Activity whenever they navigate.
 */
package com.sina.weibocamera.ui.view.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.model.json.JsonComment;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.ui.activity.feed.FeedDetailActivity;
import com.sina.weibocamera.ui.activity.profile.ProfileActivity;
import com.sina.weibocamera.ui.view.RoundedImageView;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.PageNameUtils;
import com.sina.weibocamera.utils.SpanLinkifier;
import com.sina.weibocamera.utils.TimeFormatter;
import com.sina.weibocamera.utils.span.CommonClickListener;

public class FeedDetailCommentView extends RelativeLayout {

    @BindView(R.id.root_layout)
    View mRootView;

    @BindView(R.id.portrait)
    RoundedImageView portrait;

    @BindView(R.id.portrait_mask)
    ImageView mask;

    @BindView(R.id.screen_name)
    TextView nick;

    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.comment)
    TextView content;

    /**
     * Shared by avatar, name, text and the row; bindComment attaches it only when the comment can
     * be deleted, so comment is set whenever it fires.
     */
    View.OnLongClickListener commentLongClickListener;

    /**
     * Set by bindComment and cleared to null when it is given no usable comment; the avatar and
     * name handlers check this for null.
     */
    private JsonUser user;
    private JsonComment comment;

    private Context context;

    /**
     * Constructor for inflation from XML: it only builds the view, and content arrives later
     * through bindComment.
     */
    public FeedDetailCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * Binds right after building; a null comment, or one without a user, leaves the row in its
     * grey empty state.
     */
    public FeedDetailCommentView(Context context, JsonComment comment) {
        super(context);
        initView(context);
        bindComment(comment);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as the parent attaches the children and returns this, so root is the
        // view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.feed_detail_comment, this);
        // Must run before the listeners below, because portrait and nick stay null until bound.
        ButterKnife.bind(root);
        commentLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent("comment_broadcast");
                intent.putExtra("comment_operation", 2);
                intent.putExtra("comment_id", comment.getId());// 评论id
                // The broadcast carries operation 2 and the comment id; whatever handles the
                // comment_broadcast action decides what to do with them.
                context.sendBroadcast(intent);
                return true;
            }
        };

        portrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap in quick succession is dropped.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // After an empty bind user is null, so the tap does nothing.
                if (user != null) {
                    EventLogger.onEvent(context, "1068", null);
                    ProfileActivity.jumpToThisByUser((Activity) FeedDetailCommentView.this.context, null, user);
                }
            }
        });

        nick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if (user != null) {
                    EventLogger.onEvent(context, "1068", null);
                    ProfileActivity.jumpToThisByUser((Activity) FeedDetailCommentView.this.context, null, user);
                }
            }
        });

    }

    public void bindComment(final JsonComment comment) {
        // A comment without a user is handled exactly like a missing comment.
        if ((comment != null) && (comment.getUser() != null)) {
            final JsonUser user = comment.getUser();
            this.comment = comment;
            this.user = user;
            // The result is written back onto the comment object: true only when the commenter's
            // id equals the current user's uid.
            comment.canDelete = user.getId().equals(CameraApplication.instance.getUid());

            // 按认证类型显示角标
            int v_type = CommonUtils.parseInt(user.getVerifiedType(), -1);
            // parseInt falls back to -1 when the value is missing or unreadable. For example "0"
            // shows level_v_32, "3" shows the blue badge, and "8" or -1 hide the badge.
            if (v_type == 0) {
                mask.setVisibility(View.VISIBLE);
                mask.setImageResource(R.drawable.level_v_32);
            } else if ((v_type > 0) && (v_type < 8)) {
                mask.setVisibility(View.VISIBLE);
                mask.setImageResource(R.drawable.level_v_blue);
            } else {
                mask.setVisibility(View.GONE);
            }

            nick.setText(user.getScreen_name());
            String comment_text = comment.getText();
            if (comment.getReply_comment() != null) {
                // For a reply to Ann whose text is "hi", the text becomes "回复 @Ann: hi". The
                // prefix is part of the string passed to the linkifier.
                comment_text = "回复 @" + comment.getReply_comment().getUser().getScreen_name() + ": " + comment_text;
            }
            final SpannableString spannable = new SpannableString(comment_text);
            SpanLinkifier.linkify(context, spannable, new CommonClickListener() {
                @Override
                public void onSpanClick(final View v) {
                    int[] location = new int[2];
                    // The bottom edge of this row in window coordinates is passed on. For example,
                    // a top at y=400 with a height of 120 gives a limit of 520.
                    getLocationInWindow(location);
                    int commentY = location[1];
                    int titleHeight = getHeight();
                    int mBottomLimit = commentY + titleHeight;
                    FeedDetailActivity.jumpToThis((Activity) context, null, null, comment, mBottomLimit);
                }
            });

            content.setText(spannable);
            // Without LinkMovementMethod the spans set by the linkifier would not react to taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            time.setText(TimeFormatter.format(context, comment.getCreate_at()));

            ImageLoader2.load(user.profile_image_url).placeholder(R.drawable.def_head_150).into(portrait);

            // Each bind replaces the previous row click handler, so the handler always captures
            // the current comment.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // measure(0, 0) uses UNSPECIFIED specs, so the height is the content's natural
                    // height, which can differ from the laid-out height used by the span path
                    // above.
                    view.measure(0, 0);
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int commentY = location[1];
                    int titleHeight = view.getMeasuredHeight();
                    int mBottomLimit = commentY + titleHeight;
                    EventLogger.onEvent(PageNameUtils.getPageName(context, context.getClass().getName()), "1097", null);
                    FeedDetailActivity.jumpToThis((Activity) context, null, null, comment, mBottomLimit);
                }
            });

            /*可删除时拦截长按事件，发送评论操作广播*/
            if (comment.canDelete) {
                portrait.setLongClickable(true);
                portrait.setOnLongClickListener(commentLongClickListener);
                nick.setLongClickable(true);
                nick.setOnLongClickListener(commentLongClickListener);
                content.setLongClickable(true);
                content.setOnLongClickListener(commentLongClickListener);
                this.setLongClickable(true);
                this.setOnLongClickListener(commentLongClickListener);
            } else {
                // When the comment cannot be deleted, the handlers are removed so a rebound view
                // does not keep the long-click of an earlier deletable comment.
                portrait.setOnLongClickListener(null);
                nick.setOnLongClickListener(null);
                content.setOnLongClickListener(null);
                this.setOnLongClickListener(null);
            }
            portrait.setVisibility(View.VISIBLE);
            // White replaces the grey that an earlier empty bind may have set on the inner root.
            mRootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            // INVISIBLE, unlike GONE, keeps the avatar's space in the layout.
            portrait.setVisibility(View.INVISIBLE);
            mask.setVisibility(View.GONE);
            this.user = null;
            this.comment = null;
            this.setOnClickListener(null);
            this.setOnLongClickListener(null);
            portrait.setOnLongClickListener(null);
            nick.setOnLongClickListener(null);
            content.setOnLongClickListener(null);
            nick.setText("");
            content.setText("");
            time.setText("");
            // Grey marks the empty state and is applied both to the inflated root and to this
            // view.
            mRootView.setBackgroundColor(Color.parseColor("#F0F0F0"));
            setBackgroundColor(Color.parseColor("#F0F0F0"));
        }
    }
}
