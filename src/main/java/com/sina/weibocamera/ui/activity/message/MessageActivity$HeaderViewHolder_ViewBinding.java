/*
 * Wires a MessageActivity.HeaderViewHolder to its header view. The constructor fills the two count
 * views and attaches debounced click listeners to the fan and notice rows; these listeners call
 * the holder's onFanClick and onNoticeClick. The two row views are kept in fields so unbind can
 * detach those listeners. unbind may run only once: a second call finds the target already cleared
 * and throws.
 */
package com.sina.weibocamera.ui.activity.message;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.NewsNumberTextView;

public class MessageActivity$HeaderViewHolder_ViewBinding implements Unbinder {
    private MessageActivity.HeaderViewHolder target;

    /**
     * Held only so unbind can remove the listener set on this row; the holder itself has no field
     * for this view.
     */
    private View fanView;
    private View noticeView;

    public MessageActivity$HeaderViewHolder_ViewBinding(final MessageActivity.HeaderViewHolder target, View source) {
        this.target = target;

        target.mNewFansCount = Utils.findRequiredViewAsType(source, R.id.message_new_fan_num, "field 'mNewFansCount'", NewsNumberTextView.class);
        target.mNewNoticeCount = Utils.findRequiredViewAsType(source, R.id.message_new_notice_num, "field 'mNewNoticeCount'", NewsNumberTextView.class);
        View view;
        fanView = view = Utils.findRequiredView(source, R.id.message_fan, "method 'onFanClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFanClick();
            }
        });
        noticeView = view = Utils.findRequiredView(source, R.id.message_notice, "method 'onNoticeClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNoticeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MessageActivity.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNewFansCount = null;
        target.mNewNoticeCount = null;

        fanView.setOnClickListener(null);
        fanView = null;
        noticeView.setOnClickListener(null);
        noticeView = null;
    }
}
