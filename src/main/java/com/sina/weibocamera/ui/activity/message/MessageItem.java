/*
 * Renders one Message row for both the message and the notice lists. bindView binds the view
 * fields once per row view, and bindItem then fills them for each message. The text goes through
 * TextSpanParser so it can carry clickable spans, and the item acts as the text view's touch
 * listener to dispatch taps on those spans itself. The thumbnail comes from the message image, the
 * first video's cover or the first picture, checked in that order.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.Context;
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

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.TimeFormatter;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.entity.Message;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.PictureView;
import com.sina.weibocamera.utils.TextSpanParser;

public class MessageItem implements View.OnTouchListener, AdapterItem<Message> {

    /**
     * Used for time formatting and span parsing; the activities pass themselves.
     */
    private Context context;
    @BindView(R.id.content)
    TextView mTextView;

    @BindView(R.id.user_head)
    UserHeadRoundedImageView mUserHead;

    @BindView(R.id.name)
    TextView mUserName;

    @BindView(R.id.time)
    TextView mTime;

    @BindView(R.id.picture_view)
    PictureView mPictureView;

    @BindView(R.id.dot_icon)
    ImageView mDotIcon;

    @BindView(R.id.video_play_btn)
    ImageView mVideoIcon;

    @BindView(R.id.message_topic_btn)
    TextView mTopicBtn;

    public MessageItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_message_list;
    }

    @Override
    public void bindView(View root, ItemCreator<Message> adapter) {
        ButterKnife.bind(this, root);
    }

    @Override
    public void bindItem(Message message, int tag) {
        // A null message leaves the row's previous contents in place.
        if (message == null) {
            return;
        }

        // user is used without a null check, so each message must carry a user.
        User user = message.user;
        mUserName.setText(user.name);
        mUserHead.updateView(user);
        mUserHead.setShowVip(false);
        mTime.setText(TimeFormatter.formatDateString(context, message.createTime));

        SpannableString spannableString = new SpannableString(message.content);
        TextSpanParser.parseSpans(context, spannableString, null);
        mTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        mTextView.setOnTouchListener(this);

        // Reset first because row views are reused; only the picture branch below sets a tag
        // again.
        mPictureView.setVisibility(View.GONE);
        mPictureView.setTag(null);

        if (message.isUnread()) {
            mDotIcon.setVisibility(View.VISIBLE);
        } else {
            mDotIcon.setVisibility(View.GONE);
        }

        // Tapping the name performs the avatar's click, so both lead to the same action.
        mUserName.setOnClickListener(v -> mUserHead.performClickNoSound());

        Status status = message.status;
        // The first match wins. Example: a message with an image and a status with pictures shows
        // the image with the video icon. The picture branch, the only one that tags the view with
        // the message, runs only when there is neither an image nor a video.
        if (!TextUtils.isEmpty(message.image)) {
            ImageLoader2.load(message.image)
                    .into(mPictureView);
            mPictureView.setVisibility(View.VISIBLE);
            mVideoIcon.setVisibility(View.VISIBLE);
        } else if (status != null && ListUtils.isNotEmpty(status.videos)) {
            ImageLoader2.load(status.videos.get(0).imageUrl)
                    .into(mPictureView);
            mPictureView.setVisibility(View.VISIBLE);
            mVideoIcon.setVisibility(View.VISIBLE);
        } else if (status != null && ListUtils.isNotEmpty(status.pics)) {
            Pic pic = status.pics.get(0);
            mPictureView.setVisibility(View.VISIBLE);
            mPictureView.updateView(status, pic);
            mPictureView.setTag(message);
            mVideoIcon.setVisibility(View.GONE);
        } else {
            mPictureView.setVisibility(View.GONE);
            mVideoIcon.setVisibility(View.GONE);
        }
        // Uri.parse is reached only for a non-empty schema, because the isEmpty check
        // short-circuits first.
        if (message.type == 5 || (!TextUtils.isEmpty(message.schema)
                && "topic".equals(Uri.parse(message.schema).getHost()))) {
            mTopicBtn.setVisibility(View.VISIBLE);
        } else {
            mTopicBtn.setVisibility(View.GONE);
        }
    }

    // Dispatches taps on clickable spans in the content text
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        Spannable buffer = widget.getText() instanceof Spannable ? (Spannable) widget.getText()
                : Spannable.Factory.getInstance().newSpannable(widget.getText());
        int action = event.getAction();

        // Only down and up events matter. The touch point is shifted by padding and scroll into
        // layout coordinates, then mapped to a line and a character offset.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // A span under the finger is highlighted on down and fires on up, and returning true
            // consumes the event. Off a span, the selection is cleared and false lets the view
            // handle the event.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }

}
