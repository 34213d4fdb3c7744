/*
 * Connects a MessageItem to one inflated row. The constructor finds the eight required views by
 * id, checks each one's type and stores it in the item's fields, and unbind sets them to null. A
 * row layout missing any of these ids fails at bind time, not later when bindItem uses the field.
 */
package com.sina.weibocamera.ui.activity.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.PictureView;

public class MessageItem_ViewBinding implements Unbinder {
    private MessageItem target;

    public MessageItem_ViewBinding(MessageItem target, View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mTextView'", TextView.class);
        target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHead'", UserHeadRoundedImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserName'", TextView.class);
        target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
        target.mPictureView = Utils.findRequiredViewAsType(source, R.id.picture_view, "field 'mPictureView'", PictureView.class);
        target.mDotIcon = Utils.findRequiredViewAsType(source, R.id.dot_icon, "field 'mDotIcon'", ImageView.class);
        target.mVideoIcon = Utils.findRequiredViewAsType(source, R.id.video_play_btn, "field 'mVideoIcon'", ImageView.class);
        target.mTopicBtn = Utils.findRequiredViewAsType(source, R.id.message_topic_btn, "field 'mTopicBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        MessageItem target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of touching
        // an already released item.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mUserHead = null;
        target.mUserName = null;
        target.mTime = null;
        target.mPictureView = null;
        target.mDotIcon = null;
        target.mVideoIcon = null;
        target.mTopicBtn = null;
    }
}
