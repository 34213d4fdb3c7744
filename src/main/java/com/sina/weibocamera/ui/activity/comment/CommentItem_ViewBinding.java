/*
 * Finds the five row views of a CommentItem by id and stores them in its fields; unbind sets those
 * fields back to null. findRequiredViewAsType fails when a view is missing or has the wrong type.
 * The quoted field name labels that error.
 */
package com.sina.weibocamera.ui.activity.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.RoundedImageView;

public class CommentItem_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind; that null is what marks the bindings as cleared.
     */
    private CommentItem target;

    public CommentItem_ViewBinding(CommentItem target, View source) {
        this.target = target;

        target.mHeader = Utils.findRequiredViewAsType(source, R.id.comment_item_header, "field 'mHeader'", RoundedImageView.class);
        target.mHeaderVip = Utils.findRequiredViewAsType(source, R.id.comment_item_header_mask, "field 'mHeaderVip'", ImageView.class);
        target.mNickname = Utils.findRequiredViewAsType(source, R.id.comment_item_name, "field 'mNickname'", TextView.class);
        target.mTime = Utils.findRequiredViewAsType(source, R.id.comment_item_time, "field 'mTime'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.comment_item_content, "field 'mContent'", TextView.class);
    }

    @Override
    public void unbind() {
        CommentItem target = this.target;
        // A second unbind throws, so each binding can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeader = null;
        target.mHeaderVip = null;
        target.mNickname = null;
        target.mTime = null;
        target.mContent = null;
    }
}
