/*
 * Holds the views of one people-list row, filled in by ViewBinders.bind from the @BindView ids. A
 * tap anywhere on the row acts as a tap on the avatar.
 */
package com.sina.weibocamera.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.speeder.ViewBinders;

public class PeopleListItemViewHolder {
    @BindView(R.id.user_head)
    public UserHeadRoundedImageView mUserHead;

    @BindView(R.id.name)
    public TextView mUserName;

    @BindView(R.id.time)
    public TextView mTime;

    @BindView(R.id.content)
    public TextView mContent;

    @BindView(R.id.focus_button)
    public FocusButton mFocusButton;

    public PeopleListItemViewHolder(View view) {
        ViewBinders.bind(this, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs whatever click handling the avatar has, so row taps and avatar taps behave
                // the same. mUserHead is read at tap time, after binding has set it.
                mUserHead.performClick();
            }
        });
    }
}
