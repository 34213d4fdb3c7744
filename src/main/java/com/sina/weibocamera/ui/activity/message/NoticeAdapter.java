/*
 * Renders Notice items into the same row layout as messages and routes taps on links in each row's
 * text to their handlers. getItemView reuses the holder kept in a row's tag and fills name,
 * avatar, relative time and linkified content. It then shows the unread dot per item and picks a
 * thumbnail: the first picture of the item's status, with the first video's cover loaded over it
 * when the status has videos. onTouch maps a touch to a character offset and acts on the
 * ClickableSpan there. Items and paging come from BaseLoadMoreAdapter.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.sina.weibocamera.model.entity.Notice;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.ui.view.PictureView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.PatternUtils;

import java.util.List;

public class NoticeAdapter extends BaseLoadMoreAdapter<Notice> implements View.OnTouchListener{

    private Context mContext;

    public NoticeAdapter(Context context, AbsListView absListView) {
        super(context, absListView);
        this.mContext = context;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
        // A recycled row keeps its holder in its tag; only a row without one is inflated and
        // tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (MessageViewHolder) convertView.getTag();
        } else {
            convertView = UIHelper.inflate(mContext, R.layout.item_message_list, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        }

        Notice item = getItem(position);
        // item.user here and item.status further down are used without checks, so each Notice
        // needs both.
        User user = item.user;
        
        holder.mUserName.setText(user.name);
        holder.mUserHead.updateView(user);
        holder.mUserHead.setShowVip(false);

        holder.mTime.setText(DateUtil.formatDateComment(mContext, item.createTime));

        // Wrapping the content in a SpannableString lets PatternUtils.matcher mark it up. The
        // SPANNABLE buffer type keeps the shown text Spannable for onTouch's span lookup.
        SpannableString spannableString = new SpannableString(item.content);
        PatternUtils.matcher(mContext, spannableString, null);
        holder.mTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        holder.mTextView.setOnTouchListener(this);
        holder.mTextView.setTag(item);

        // The thumbnail is reset first because the row may be recycled from an item that had one.
        // It stays hidden and untagged unless a picture or video below shows it.
        holder.mPic0.setVisibility(View.GONE);
        holder.mPic0.setTag(null);
        
        // Unlike message rows, notice rows show the dot while the item is unread.
        if (item.isUnread()) {
            holder.mDotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mDotIcon.setVisibility(View.GONE);
        }
        // holder is not effectively final, so this copy is what the anonymous listener captures. A
        // tap on the name is forwarded to the avatar via performClickNoSound.
        MessageViewHolder viewHolder = holder;
        holder.mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.mUserHead.performClickNoSound();//防止默认音效
            }
        });

        Status status = item.status;
        // The loop ends after its first pass, so only status.pics.get(0) is shown, and mPic0's tag
        // then holds the Notice.
        if (status.pics != null && status.pics.size() > 0) {
            int index = 0;
            for(Pic pic : status.pics) {
                if (index == 0) {
                    holder.mPic0.setVisibility(View.VISIBLE);
                    holder.mPic0.updateView(status, pic);
                    holder.mPic0.setTag(item);
                }
                if (index == 0) {
                    break;
                }
                index++;
            }
        }

        // The video check runs after the pictures. With both present, the first video's cover is
        // loaded into mPic0 after the picture was set, and the play icon is shown.
        holder.mVideoIcon.setVisibility(View.GONE);
        List<Video> videos = status.videos;
        if (videos != null && videos.size() > 0) {
            ImageLoader2.load(videos.get(0).imageUrl).into(holder.mPic0);
            holder.mPic0.setVisibility(View.VISIBLE);
            holder.mVideoIcon.setVisibility(View.VISIBLE);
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

            // Moves the point into layout space. With total top padding 12 and scrollY 30, a touch
            // at y = 100 becomes 100 - 12 + 30 = 118.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Querying the range off..off yields the spans covering that character; only the first
            // match acts.
            links = spannable.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {

                    links[0].onClick(textView);
                } else if (action == MotionEvent.ACTION_DOWN) {

                    // A press highlights the link's range as a selection, and the release fires
                    // its onClick.
                    android.text.Selection.setSelection(spannable,
                            spannable.getSpanStart(links[0]),
                            spannable.getSpanEnd(links[0]));
                }

                return true;
            } else {
                // A touch on plain text drops any highlight from an earlier press.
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
            // Populates the fields through NoticeAdapter$MessageViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }
    }

}
