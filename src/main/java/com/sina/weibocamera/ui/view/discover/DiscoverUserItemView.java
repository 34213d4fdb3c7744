/*
 * A recommended-user row. setUser fills the portrait, name and description from the item's
 * JsonUser, and when the follow button is shown it marks the button to match the follow state. A
 * tap on the button sends an unfollow request if the user is followed, or a follow request
 * otherwise, through a new BModel whose callback is the hosting Context. Nothing here changes the
 * button after the tap; that waits for the next setUser.
 */
package com.sina.weibocamera.ui.view.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTypeRecommendUser;
import com.sina.weibocamera.model.request.RUserAddFollow;
import com.sina.weibocamera.model.request.RUserDelFollow;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.speeder.BModel;

/**
 * One row of the recommended-users list: the user's portrait, name and description, and a
 * follow button that shows whether the user is followed. A tap on the button follows or unfollows
 * the user through the older request layer; the screen, as the request's callback, takes the answer.
 */
public class DiscoverUserItemView extends LinearLayout implements View.OnClickListener {

    private UserHeadRoundedImageView mPortrait;
    private TextView mName;
    private TextView mDescription;
    private TextView mFocusButton;

    private boolean mShowFocusButton;
    private JsonUser mUser;

    public DiscoverUserItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_discover_user_item, this);
        mPortrait = (UserHeadRoundedImageView) findViewById(R.id.user_portrait);
        mName = (TextView) findViewById(R.id.user_name);
        mDescription = (TextView) findViewById(R.id.user_description);
        mFocusButton = (TextView) findViewById(R.id.focus_button);
        mFocusButton.setOnClickListener(this);
    }

    /**
     * Clears the text and button state but keeps mUser and the portrait, so a tap before the next
     * setUser still acts on the old user.
     */
    public void reset() {
        mName.setText("");
        mDescription.setText("");
        mFocusButton.setSelected(false);
    }

    /**
     * Call this before setUser, because the button text and state are filled only when this flag
     * is already true.
     */
    public void setShowFocusButton(boolean show) {
        mShowFocusButton = show;
        mFocusButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setUser(JsonDiscoverTypeRecommendUser item) {
        JsonUser user = item.getUser();
        mUser = user;
        // With no user the views keep their previous content, and taps do nothing because onClick
        // checks mUser.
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

    @Override
    public void onClick(View v) {
        if (mUser == null) {
            return;
        }
        BModel model = new BModel(getContext());
        // The cast throws ClassCastException if the hosting Context does not implement
        // BModel.IModelCallback.
        model.setCallback((BModel.IModelCallback) getContext());
        model.performRequest(mUser.getFollowing() ? RUserDelFollow.build(mUser) : RUserAddFollow.build(mUser));
    }
}
