/*
 * Shows one comment in a list row: the author's avatar, a verified badge, the nickname, a
 * formatted time and linkified body text. The adapter calls getLayoutId to inflate the row and
 * bindView once to attach the views, then bindData for each comment shown. bindData also sets the
 * comment's canDelete flag from the logged-in user and registers this object as the body's touch
 * listener. onTouch then turns taps on link spans into clicks.
 */
package com.sina.weibocamera.ui.view.item;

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
import com.sina.weibocamera.common.base.adapter.AdapterItemBinder;
import com.sina.weibocamera.common.base.adapter.ItemEventListener;
import com.sina.weibocamera.common.util.TimeFormatUtils;
import com.sina.weibocamera.common.util.NumberUtil;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.utils.TextLinkUtils;

public class CommentItem implements View.OnTouchListener, AdapterItem<Comment> {

    /**
     * Used for image loading, time formatting, link creation and launching the user page.
     */
    private Context context;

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

    /**
     * The Context is kept for the lifetime of the item and used on every bind.
     */
    public CommentItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment;
    }

    @Override
    public void bindView(View rootView) {
        // Must run before bindData, since it fills the @BindView fields that bindData writes to.
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void bindData(Comment item, int position) {
        // A missing comment or author blanks every view, so a reused row does not keep an earlier
        // comment's text. The avatar is made INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if (item == null || item.user == null) {
            mHeaderVip.setVisibility(View.GONE);
            mHeader.setVisibility(View.INVISIBLE);
            mNickname.setText("");
            mContent.setText("");
            mTime.setText("");
            return;
        }
        User user = item.user;

        // When no one is logged in, canDelete is left as it was. Otherwise it is true only when
        // the author's id equals the current user's id.
        if (UserManager.isLoggedIn()) {
            item.canDelete = user.id.equals(UserManager.getUserId());
        }

        // head
        mHeader.setVisibility(View.VISIBLE);
        // The default head drawable is shown until the profile image has loaded.
        ImageLoader2.load(user.profileImageUrl).placeholder(R.drawable.def_head_150).into(mHeader);

        // vip
        if (NumberUtil.parseIntOrDefault(user.verifiedType, -1).intValue() == 0) {
            mHeaderVip.setVisibility(View.VISIBLE);
            mHeaderVip.setImageResource(R.drawable.level_v_32);
        } else {
            mHeaderVip.setVisibility(View.GONE);
        }

        // nickname
        mNickname.setText(user.screenName);

        // time
        mTime.setText(TimeFormatUtils.formatTime(context, item.created));

        // content
        String content = item.text;
        SpannableString spannableString = new SpannableString(content);
        // Link spans are added to the string in place, so it must be a Spannable before the call.
        TextLinkUtils.addLinks(context, spannableString, null);
        mContent.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without this listener, the ClickableSpans in the body would not react, because no
        // movement method is set on the TextView.
        mContent.setOnTouchListener(this);

        // open user page
        View.OnClickListener onClickListener = v -> {
            UserActivity.launch(context, user);
        };
        mHeader.setOnClickListener(onClickListener);
        mNickname.setOnClickListener(onClickListener);
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        boolean ret = false;
        TextView tv = (TextView) widget;
        CharSequence text = tv.getText();
        // Plain text is wrapped so that getSpans and Selection can work on it.
        Spannable stext = text instanceof Spannable ? (Spannable) text
                : Spannable.Factory.getInstance().newSpannable(text);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns view coordinates into layout coordinates. For example, a touch at x=50 with
            // 10px of left padding and scrollX 0 gives layout x=40.
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();
            x += tv.getScrollX();
            y += tv.getScrollY();
            Layout layout = tv.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns every ClickableSpan that covers the character under the
            // finger.
            ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                ret = true;
                // DOWN only highlights the link's range. The click fires on UP, and only the first
                // span found is used.
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(tv);
                } else {
                    Selection.setSelection(stext, stext.getSpanStart(link[0]), stext.getSpanEnd(link[0]));
                }
            } else
                Selection.removeSelection(stext);
        }
        return ret;
    }

    @Override
    public void attachAdapter(ItemEventListener itemEventListener) {
        AdapterItemBinder.attachAdapter(this, itemEventListener);
    }

}
