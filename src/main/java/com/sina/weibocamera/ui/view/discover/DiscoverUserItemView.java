package com.sina.weibocamera.ui.view.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTypeRecommendUser;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

/**
 * One row of the recommended-users list: the user's portrait, name and description, and a
 * follow button that shows whether the user is followed.
 */
public class DiscoverUserItemView extends LinearLayout {

    private UserHeadRoundedImageView mPortrait;
    private TextView mName;
    private TextView mDescription;
    private TextView mFocusButton;

    private boolean mShowFocusButton;

    public DiscoverUserItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_discover_user_item, this);
        mPortrait = (UserHeadRoundedImageView) findViewById(R.id.user_portrait);
        mName = (TextView) findViewById(R.id.user_name);
        mDescription = (TextView) findViewById(R.id.user_description);
        mFocusButton = (TextView) findViewById(R.id.focus_button);
    }

    public void reset() {
        mName.setText("");
        mDescription.setText("");
        mFocusButton.setSelected(false);
    }

    public void setShowFocusButton(boolean show) {
        mShowFocusButton = show;
        mFocusButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setUser(JsonDiscoverTypeRecommendUser item) {
        JsonUser user = item.getUser();
        if (user == null) {
            return;
        }
        mPortrait.setUser(user);
        mName.setText(user.getScreen_name());
        mDescription.setText(user.getDescription());
        if (mShowFocusButton) {
            mFocusButton.setSelected(user.getFollowing());
            mFocusButton.setText(user.getFollowing() ? R.string.attention : R.string.add_attention);
        }
    }
}
