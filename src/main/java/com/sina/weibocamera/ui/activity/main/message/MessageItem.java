/*
 * Renders one Notice as a list row. bindView must be called first: it binds the views and keeps
 * the row. bindItem then fills the avatar, name, time and unread dot. It picks a tip, content and
 * thumbnail from whichever body block matches the notice type, and shows the right column only
 * when it has something to show. Taps on links in the content go through onTouch, which fires the
 * span under the finger. loadingListener removes the thumbnail placeholder once a load completes.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.util.TimeFormatter;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.view.SquareImageView;
import com.sina.weibocamera.model.entity.Notice;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.TextSpanParser;
import com.garlavik.library.image.ImageLoader2;

public class MessageItem implements View.OnTouchListener, AdapterItem<Notice> {
    @BindView(R.id.msg_avatar)
    UserAvatarView mAvatar;
    @BindView(R.id.msg_name)
    TextView mName;
    @BindView(R.id.msg_tip)
    TextView mTip;
    @BindView(R.id.msg_content)
    TextView mTextView;
    @BindView(R.id.msg_time)
    TextView mTime;
    @BindView(R.id.msg_right_layout)
    View mRightLayout;
    @BindView(R.id.msg_image_view)
    SquareImageView mImage;
    @BindView(R.id.msg_dot_icon)
    ImageView mDotIcon;
    @BindView(R.id.msg_topic_btn)
    ImageView mTopicBtn;

    /**
     * Used for resource strings, time formatting and launching the video list from a thumbnail.
     */
    private Context context;
    /**
     * Row view saved by bindView. A thumbnail with no owner id forwards its taps to it.
     */
    private View itemView;

    public MessageItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_message;
    }

    @Override
    public void bindView(View view, ItemCreator<Notice> itemCreator) {
        // This must run before bindItem, which uses every bound field. The row view is kept so an
        // image with no owner id can pass its tap to the whole row.
        ButterKnife.bind(this, view);
        itemView = view;
    }

    @Override
    public void bindItem(Notice message, int i) {
        // A null notice returns without touching any view.
        if (message != null) {
            User user = message.user;
            // The avatar and name are only updated when the notice has a user.
            if (user != null) {
                mAvatar.updateView(user);
                mName.setText(CommonUtils.ellipsize(user.name, 8.0F));
                // A tap on the name does the same as a tap on the avatar, through
                // mAvatar.onClick().
                mName.setOnClickListener(v -> {
                    mAvatar.onClick();
                });
            }

            // 时间
            mTime.setText(TimeFormatter.formatDateString(context, message.createTime));
            // GONE, not INVISIBLE, so a read notice takes no space for the dot.
            mDotIcon.setVisibility(message.isUnread() ? View.VISIBLE : View.GONE);

            // 内容
            mTopicBtn.setVisibility(View.GONE);
            Notice.Body bodyMessage = message.body;
            if (bodyMessage != null) {
                String tips = null;
                String content = null;
                String image = null;
                // Decides what a thumbnail tap does: with an id it opens the video list for it,
                // without one it taps the row.
                String ownerId = null;
                // Types 1 and 2 read the comment block, 3 and 4 the at block, 5 the feedback (no
                // tip), and 6 the push (no tip). Any other type leaves tips, content and image
                // null, which hides the tip, the content and the image.
                switch (message.type) {
                    case Notice.TYPE_COMMENT:
                        tips = context.getString(R.string.comment_tips);
                        if (bodyMessage.comment != null) {
                            content = bodyMessage.comment.content;
                            image = bodyMessage.comment.image;
                            ownerId = bodyMessage.comment.mid;
                        }
                        break;
                    case Notice.TYPE_COMMENT_REPLY:
                        tips = context.getString(R.string.reply_tips);
                        if (bodyMessage.comment != null) {
                            content = bodyMessage.comment.content;
                            image = bodyMessage.comment.image;
                            ownerId = bodyMessage.comment.mid;
                        }
                        break;
                    case Notice.TYPE_AT:
                    case Notice.TYPE_AT_COMMENT:
                        tips = context.getString(R.string.at_tips);
                        if (bodyMessage.at != null) {
                            content = bodyMessage.at.content;
                            image = bodyMessage.at.image;
                            ownerId = bodyMessage.at.mid;
                        }
                        break;
                    case Notice.TYPE_FEEDBACK:
                        if (bodyMessage.feedback != null) {
                            content = bodyMessage.feedback.content;
                        }
                        break;
                    case Notice.TYPE_PUSH:
                        if (bodyMessage.push != null) {
                            content = bodyMessage.push.content;
                            image = bodyMessage.push.image;
                            String scheme = bodyMessage.push.scheme;
                            // The topic button needs all three checks to pass: a push of
                            // TYPE_TOPIC, a scheme that SchemeUtils accepts, and a parsed host
                            // equal to "topic". Calling equals on the literal also copes with a
                            // null host.
                            if (Notice.Push.TYPE_TOPIC == bodyMessage.push.type) {
                                if (SchemeUtils.isSchemeUri(scheme)) {
                                    Uri uri = Uri.parse(scheme);
                                    String hostName = uri.getHost();
                                    if ("topic".equals(hostName)) {
                                        mTopicBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        break;
                }

                // Feedback and push notices never set tips, so they always end up here with the
                // tip GONE.
                if (!TextUtils.isEmpty(tips)) {
                    mTip.setText(tips);
                    mTip.setVisibility(View.VISIBLE);
                } else {
                    mTip.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(content)) {
                    // The text is wrapped in a SpannableString so TextSpanParser can attach spans
                    // to it in place. BufferType.SPANNABLE keeps the TextView's text spannable, so
                    // onTouch can read the spans and set a selection on them.
                    SpannableString string = new SpannableString(content);
                    TextSpanParser.parseSpans(context, string, null);
                    mTextView.setText(string, TextView.BufferType.SPANNABLE);
                    // Link taps in the content are resolved by onTouch below rather than by the
                    // TextView itself.
                    mTextView.setOnTouchListener(this);
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mTextView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(image)) {
                    mImage.setVisibility(View.VISIBLE);
                    // The old drawable is cleared and a placeholder icon and background are shown
                    // until the load completes. If the load never completes, the placeholder
                    // stays.
                    mImage.setImageDrawable(null);
                    mImage.setIcon(R.drawable.icon_default);
                    mImage.setBackground(R.color.list_item_default_bg);
                    ImageLoader2.load(image).listener(loadingListener).into(mImage);

                    if (!TextUtils.isEmpty(ownerId)) {
                        // ownerId is assigned in several branches, so it is not effectively final.
                        // The lambda therefore needs this one-time copy.
                        String mid = ownerId;
                        mImage.setOnClickListener(v -> VideoListActivity.launch(context, mid));
                    } else {
                        mImage.setOnClickListener((v) -> itemView.performClick());
                    }
                } else {
                    mImage.setVisibility(View.GONE);
                }

                // The right column holds the image and the topic button. It is hidden only when
                // both are hidden; for example, a feedback notice with no image collapses it.
                if (mImage.getVisibility() == View.VISIBLE || mTopicBtn.getVisibility() == View.VISIBLE) {
                    mRightLayout.setVisibility(View.VISIBLE);
                } else {
                    mRightLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * One listener serves every load made by this item. On completion it removes the placeholder
     * icon and background set in bindItem, then defers to the default handling.
     */
    private SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mImage.setIcon(null);
            mImage.setBackground(null);
            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    };

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        TextView textView = (TextView) widget;
        Spannable buffer = textView.getText() instanceof Spannable ? (Spannable) textView.getText()
                : Spannable.Factory.getInstance().newSpannable(textView.getText());
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // These two steps convert view coordinates into layout coordinates. For example, a tap
            // at x=50 with 10 px of left padding and scrollX 0 lands at x=40 in the layout.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that offset. When several overlap,
            // only the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(textView);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                return true;
            } else {
                // Clears any highlight left by an earlier ACTION_DOWN that hit a link.
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
