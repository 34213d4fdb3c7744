package com.sina.weibocamera.ui.activity.search;

import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.ui.view.UserAvatarView;

/**
 * A user row of the @friend pickers (AtSearchActivity and SearchActivity in picker mode): avatar,
 * name and description, with no follow button; the list's item click returns the user.
 */
public class SearchUserItem implements AdapterItem<User> {

    private UserAvatarView mUserHead;
    private TextView mUserName;
    private TextView mContent;

    @Override
    public int getLayoutRes() {
        return R.layout.item_user;
    }

    @Override
    public void bindView(View root, ItemCreator<User> creator) {
        mUserHead = (UserAvatarView) root.findViewById(R.id.user_head);
        mUserName = (TextView) root.findViewById(R.id.name);
        mContent = (TextView) root.findViewById(R.id.content);
        root.findViewById(R.id.focus_button).setVisibility(View.GONE);
    }

    @Override
    public void bindItem(User user, int position) {
        if (user == null) {
            return;
        }
        mUserHead.updateView(user);
        mUserName.setText(user.screenName);
        mContent.setText(user.description);
    }
}
