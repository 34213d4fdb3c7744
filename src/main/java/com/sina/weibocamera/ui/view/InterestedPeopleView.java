/*
 * Shows one suggested user as a row with a portrait, a verification badge, a name, a description
 * and a follow button. init inflates and binds the layout, then bindUser fills the views from a
 * JsonInterestedUser. Tapping the portrait or the name opens that user's profile. The follow
 * button only flips the local following flag and redraws the row through bindUser.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.feed.JsonInterestedUser;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.utils.speeder.ViewBinders;

public class InterestedPeopleView extends LinearLayout {

    @BindView(R.id.portrait)
    RoundedImageView portrait;

    @BindView(R.id.portrait_mask)
    ImageView mask;

    @BindView(R.id.screen_name)
    TextView nick;

    @BindView(R.id.reason)
    TextView reason;

    @BindView(R.id.attention)
    TextView attention;

    private Context context;

    private JsonInterestedUser user;

    public InterestedPeopleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InterestedPeopleView(Context context, JsonInterestedUser user) {
        super(context);
        init(context);
        bindUser(user);
    }

    /**
     * Binding must fill portrait and nick before the listeners below are attached, because both
     * are dereferenced right away. The listeners read the user field at click time, so they follow
     * whichever user was bound last, and they do nothing while it or its nested user is null.
     */
    private void init(Context context) {
        this.context = context;
        ViewBinders.bind(LayoutInflater.from(context).inflate(R.layout.feed_interested_people, this));

        portrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && user.getUser() != null) {
                    UserActivity.launchById(InterestedPeopleView.this.context, user.getUser().getId());
                }
            }
        });
        nick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && user.getUser() != null) {
                    UserActivity.launchById(InterestedPeopleView.this.context, user.getUser().getId());
                }
            }
        });
    }

    /**
     * The user is stored even when it is null, so later clicks see the new value. With a null user
     * or nested user, the views keep their previous contents.
     */
    public void bindUser(JsonInterestedUser user) {
        this.user = user;
        if (this.user == null || this.user.getUser() == null) {
            return;
        }

        // Only verified types "1" and "2" set a badge. Any other value clears the mask image.
        if ("1".equals(this.user.getUser().getVerifiedType())) {
            mask.setImageResource(R.drawable.level_v_32);
        } else if ("2".equals(this.user.getUser().getVerifiedType())) {
            mask.setImageResource(R.drawable.level_v_blue);
        } else {
            mask.setImageDrawable(null);
        }
        nick.setText(this.user.getUser().getScreen_name());
        reason.setText(this.user.getUser().getDescription());
        // Text, background, color and listener are swapped as a set: the red add button when not
        // following, the gray one when following. Each click flips the flag and calls bindUser
        // again, which installs the opposite listener. For example, a tap on the red button sets
        // following to true and the row redraws gray.
        if (!this.user.getUser().getFollowing()) {
            attention.setText(getResources().getString(R.string.add_attention));
            attention.setBackgroundResource(R.drawable.feed_item_btn_red);
            attention.setTextColor(getResources().getColor(R.color.red_orange));
            attention.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    user.getUser().setFollowing(true);
                    bindUser(user);
                }
            });
        } else {
            attention.setText(getResources().getString(R.string.attentioned));
            attention.setBackgroundResource(R.drawable.feed_item_btn_gray);
            attention.setTextColor(getResources().getColor(R.color.gray));
            attention.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    user.getUser().setFollowing(false);
                    bindUser(user);
                }
            });
        }
        // The placeholder shows until the profile image loads from its URL.
        ImageLoader2.load(user.getUser().profile_image_url).placeholder(R.drawable.def_head_150).into(portrait);
    }
}
