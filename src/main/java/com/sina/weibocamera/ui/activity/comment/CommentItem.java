/*
 * Shows one Comment in a list row. bindView fills the annotated view fields and must run before
 * bindItem, which then fills them for each position. A row with no comment or no author is cleared
 * instead. bindItem also makes this object the touch listener for the comment text, so links
 * parsed into spans respond to taps. Taps on the avatar or nickname open the author's profile.
 */
package com.sina.weibocamera.ui.activity.comment;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.TimeFormatter;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.utils.TextSpanParser;

public class CommentItem implements View.OnTouchListener, AdapterItem<Comment> {
    /**
     * Used to format the time, parse text spans and launch the profile screen.
     */
    private Context mContext;
    @BindView(R.id.comment_item_header)
    RoundedImageView mHeader;
    @BindView(R.id.comment_item_header_mask)
    ImageView mHeaderVip;
    @BindView(R.id.comment_item_name)
    TextView mNickname;
    @BindView(R.id.comment_item_time)
    TextView mTime;
    @BindView(R.id.comment_item_content)
    TextView mContent;

    public CommentItem(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_comment;
    }

    @Override
    public void bindView(View view, ItemCreator<Comment> creator) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindItem(Comment item, int position) {
        if (item != null && item.user != null) {
            User user = item.user;
            // canDelete is written only when logged in; otherwise the item keeps whatever value it
            // already had.
            if (UserSession.isLoggedIn()) {
                item.canDelete = user.id.equals(UserSession.getCurrentUserId());
            }

            mHeader.setVisibility(View.VISIBLE);
            ImageLoader2.load(user.profileImageUrl).placeholder(R.drawable.def_head_150).into(mHeader);
            // The badge shows only when the parsed value is 0; -1 is the fallback passed to the
            // parser.
            int mUserV = NumberUtil2.parseIntOrDefault(user.verifiedType, -1);
            if (mUserV == 0) {
                mHeaderVip.setVisibility(View.VISIBLE);
                mHeaderVip.setImageResource(R.drawable.level_v_yellow);
            } else {
                mHeaderVip.setVisibility(View.GONE);
            }
            mNickname.setText(user.screenName);
            mTime.setText(TimeFormatter.formatDateString(mContext, item.created));

            String commentText = item.text;
            // The spans are added in place to this string before it is handed to the TextView.
            SpannableString spannableString = new SpannableString(commentText);
            TextSpanParser.parseSpans(mContext, spannableString, null);
            // The SPANNABLE buffer type lets onTouch take its cast branch and change selection on
            // the text actually shown.
            mContent.setText(spannableString, TextView.BufferType.SPANNABLE);
            mContent.setOnTouchListener(this);

            // The lambda captures this row's user, so the header and nickname open the author of
            // the comment bound at that moment.
            View.OnClickListener listener = (v) -> {
                UserActivity.launch(mContext, user);
            };
            mHeader.setOnClickListener(listener);
            mNickname.setOnClickListener(listener);

        } else {
            // The row may show a previous comment, so each view is reset; INVISIBLE keeps the
            // avatar's space in the layout.
            mHeaderVip.setVisibility(View.GONE);
            mHeader.setVisibility(View.INVISIBLE);
            mNickname.setText("");
            mContent.setText("");
            mTime.setText("");
        }
    }

    // Forwards taps on the comment text to the ClickableSpan under the touch point.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        // With a non-Spannable text, the selection is set on a copy and does not change what is
        // displayed.
        Spannable buffer = widget.getText() instanceof Spannable ? (Spannable) widget.getText()
                : Spannable.Factory.getInstance().newSpannable(widget.getText());

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: for example, a touch at x=50 with
            // 16px left padding and scrollX 0 gives x=34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // Finds the character offset nearest the touch on the line under it.
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns every ClickableSpan covering that character; only the
            // first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // Consuming ACTION_DOWN makes the matching ACTION_UP arrive here, so the link is
                // highlighted on press and clicked on release.
                return true;
            } else {
                // A touch away from any link clears the highlight and returns false, so the
                // TextView handles it normally.
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
