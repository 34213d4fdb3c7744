/*
 * Turns a list of Message items into list rows and routes taps on links inside each row's text to
 * that link's handler. getItemView reuses the holder stored in a row's tag and fills name, avatar,
 * relative time, linkified content and an optional image. It also registers this adapter as the
 * text view's touch listener. onTouch then maps a touch point to a character offset and acts on
 * the ClickableSpan found there. Item storage and paging come from BaseLoadMoreAdapter, which
 * supplies getItem.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.BaseLoadMoreAdapter;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.DateUtil;
import com.sina.weibocamera.common.utils.UIHelper;
import com.sina.weibocamera.model.entity.Message;
import com.sina.weibocamera.ui.view.PictureView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.PatternUtils;

public class MessageAdapter extends BaseLoadMoreAdapter<Message> implements View.OnTouchListener{

    /**
     * Kept for inflating rows, formatting times and building the linkified text.
     */
    private Context mContext;

    public MessageAdapter(Context context, AbsListView absListView) {
        super(context, absListView);
        this.mContext = context;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
        // A recycled row carries its holder in its tag, so view lookups run only when a row is
        // first inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (MessageViewHolder) convertView.getTag();
        } else {
            convertView = UIHelper.inflate(mContext, R.layout.item_message_list, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        }

        Message item = getItem(position);
        // item.user is used without a check, so every Message shown here needs a user.
        User user = item.user;

        holder.mUserName.setText(user.name);
        holder.mUserHead.updateView(user);
        holder.mUserHead.setShowVip(false);

        holder.mTime.setText(DateUtil.formatDateComment(mContext, item.createTime));

        // The content is wrapped in a SpannableString so PatternUtils.matcher can mark it up.
        // BufferType.SPANNABLE keeps the shown text a Spannable, which lets onTouch read spans
        // from it directly instead of building a copy.
        SpannableString spannableString = new SpannableString(item.content);
        PatternUtils.matcher(mContext, spannableString, null);
        holder.mTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        holder.mTextView.setOnTouchListener(this);
        holder.mTextView.setTag(item);

        // This row type never shows the unread dot.
        holder.mDotIcon.setVisibility(View.GONE);
        // holder is assigned in two branches and so is not effectively final; this copy lets the
        // lambda capture it. A tap on the name is forwarded to the avatar through
        // performClickNoSound.
        MessageViewHolder viewHolder = holder;
        holder.mUserName.setOnClickListener(v -> viewHolder.mUserHead.performClickNoSound());

        // Both branches set visibility because a recycled row may still show the previous item's
        // image. A non-empty image also shows the play icon over it.
        if (!TextUtils.isEmpty(item.image)) {
            ImageLoader2.load(item.image).into(holder.mPic0);
            holder.mPic0.setVisibility(View.VISIBLE);
            holder.mVideoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mPic0.setVisibility(View.GONE);
            holder.mVideoIcon.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        TextView textView = (TextView) widget;
        Spannable spannable = textView.getText() instanceof Spannable ? (Spannable) textView.getText()
                : android.text.Spannable.Factory.getInstance().newSpannable(textView.getText());
        ClickableSpan[] links;

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates. With 10px total left padding and
            // no scroll, a touch at x = 50 becomes x = 40 before the offset lookup.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width query range returns the spans covering offset off. When several links
            // overlap, only the first is used.
            links = spannable.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {

                    links[0].onClick(textView);
                } else if (action == MotionEvent.ACTION_DOWN) {

                    // On press the link is highlighted by selecting its range; the click itself
                    // fires on release.
                    android.text.Selection.setSelection(spannable,
                            spannable.getSpanStart(links[0]),
                            spannable.getSpanEnd(links[0]));
                }

                return true;
            } else {
                // A touch on plain text clears any highlight left by an earlier press.
                android.text.Selection.removeSelection(spannable);
            }
        }
        return false;
    }

    class MessageViewHolder {

        @BindView(R.id.content)
        TextView mTextView;
        @BindView(R.id.user_head)
        UserHeadRoundedImageView mUserHead;
        @BindView(R.id.name)
        TextView mUserName;
        @BindView(R.id.time) //时间
        TextView mTime;
        @BindView(R.id.image_pic_0)
        PictureView mPic0;
        @BindView(R.id.dot_icon)
        ImageView mDotIcon;
        @BindView(R.id.video_play_btn)
        ImageView mVideoIcon;

        MessageViewHolder(View view) {
            // Fills the fields below through MessageAdapter$MessageViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }
    }

}
