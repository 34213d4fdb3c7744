/*
 * Binds one row of a user list to the user's name, avatar, description and follow button. A click
 * anywhere on the row is forwarded to the avatar view. The follow button can be suppressed through
 * setShowFocusButton, which is read on each bindItem.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserAvatarView;

public class UserItem implements AdapterItem<User> {

    @BindView(R.id.content)
    TextView mContent;

    @BindView(R.id.user_head)
    UserAvatarView mUserHead;

    @BindView(R.id.name)
    TextView mUserName;

    @BindView(R.id.focus_button)
    FocusButton mFocusButton;

    /**
     * Defaults to showing the follow button.
     */
    private boolean mShowFocusButton = true;

    /**
     * The context argument is not used.
     */
    public UserItem(Context context) {
    }

    /**
     * Must be set before bindItem to take effect for that bind.
     */
    public void setShowFocusButton(boolean mShowFocusButton) {
        this.mShowFocusButton = mShowFocusButton;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_user;
    }

    @Override
    public void bindView(View rootView, ItemCreator<User> itemCreator) {
        ButterKnife.bind(this, rootView);
        // A row click triggers the avatar's own click handling through performClick, so the row
        // and the avatar act the same.
        rootView.setOnClickListener((v) -> {
            mUserHead.performClick();
        });
    }

    @Override
    public void bindItem(final User user, int position) {
        // A null user returns early and leaves whatever the recycled row last showed.
        if (user == null) {
            return;
        }

        // Empty or null text is replaced by "" so a recycled row does not keep the previous user's
        // text.
        if (!TextUtils.isEmpty(user.name)) {
            mUserName.setText(user.name);
        } else {
            mUserName.setText("");
        }

        mUserHead.updateView(user);


        if (!TextUtils.isEmpty(user.description)) {
            mContent.setText(user.description);
        } else {
            mContent.setText("");
        }

        // This method only ever sets the button to GONE; in the other branch its visibility is
        // left to FocusButton.bindUser.
        if (mShowFocusButton) {
            mFocusButton.bindUser(user);
        } else {
            mFocusButton.setVisibility(View.GONE);
        }
    }
}
