/*
 * A plain holder, not a RecyclerView.ViewHolder, whose public fields name the message row's views
 * by id through @BindView. The constructor hands itself and the row view to ViewBinders.bind so
 * those fields can be filled.
 */
package com.sina.weibocamera.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.PictureView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.speeder.ViewBinders;

public class MessageViewHolder {
    @BindView(R.id.content) public TextView mTextView;
    @BindView(R.id.user_head) public UserHeadRoundedImageView mUserHead;
    @BindView(R.id.name) public TextView mUserName;
    @BindView(R.id.time) public TextView mTime;
    @BindView(R.id.image_pic_0) public PictureView mPic0;
    @BindView(R.id.image_pic_1) public PictureView mPic1;
    @BindView(R.id.dot_icon) public ImageView mDotIcon;
    @BindView(R.id.divider) public View mDivider;

    public MessageViewHolder(View mView) {
        ViewBinders.bind(this, mView);
    }
}
