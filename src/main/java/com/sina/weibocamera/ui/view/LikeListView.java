/*
 * Shows a row of round avatars for users who liked an item, followed by a text label with the
 * total like count; the whole row is hidden when no users are given. initView inflates the layout
 * and works out how many avatars fit across the screen. setLikeData then formats the count, trims
 * the user list to fit, reuses cached avatar views and wires the click handlers. Tapping an avatar
 * opens that user, and tapping the label opens the full list of likers for the given id.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.activity.user.UserListActivity;
import com.sina.weibocamera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeListView extends RelativeLayout {
    /**
     * Avatar edge length in dp. The capacity calculation in initView also uses it, adding 8 dp per
     * slot to allow for the gap between avatars.
     */
    private static int avatarSize = 22;

    private Context mContext;
    private LinearLayout usersLayout;
    private TextView moreView;
    /**
     * Stays at 5 when ScreenUtil reports a density of zero or less, because initView only
     * recomputes it for a positive density.
     */
    private int maxAvatarCount = 5;
    /**
     * Avatar views are kept across setLikeData calls and reused by position. The list only grows
     * and is never cleared.
     */
    private List<RoundedImageView> avatarViews = new ArrayList<>();

    public LikeListView(Context context) {
        super(context);
        initView(context);
    }

    public LikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.vw_like_list, this);
        usersLayout = (LinearLayout) findViewById(R.id.like_users);
        moreView = (TextView) findViewById(R.id.like_more);
        if (ScreenUtil.getDensity() > 0) {
            // Number of avatar slots across the screen, minus two. For example, a width of 1080 at
            // density 3 gives 1080 / (3 * 30) = 12 slots, so 10 avatars.
            maxAvatarCount = (int) (ScreenUtil.getScreenWidth() / (ScreenUtil.getDensity() * (avatarSize + 8))) - 2;
        }
    }

    public void setLikeData(String id, List<User> userList, int likeCount) {
        // A null or empty user list hides the whole view and leaves the label and avatars
        // untouched.
        if (userList == null || userList.size() <= 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            String likeCountString = "";
            // Counts above 100,000,000 become "1亿+", and counts of 100,000 or more become whole
            // units of 万 (ten thousand), so 123456 becomes "12万".
            if (likeCount > 100000000) {
                likeCountString = "1亿+";
            } else if (likeCount >= 100000) {
                likeCountString = (likeCount / 10000) + "万";
            } else if (likeCount >= 10000) {
                // Counts from 10,000 to 99,999 keep one truncated decimal. 23456 gives w=2, f=3
                // and "2.3万", while 20500 gives f=0 and just "2万".
                int w = likeCount / 10000;
                int f = (likeCount - w * 10000) / 1000;
                likeCountString = w + "";
                if (f > 0) likeCountString += "." + f;
                likeCountString += "万";
            } else if (likeCount > 8) {
                likeCountString = likeCount + "";
            }
            int count = maxAvatarCount;
            // A label longer than 3 display units gives up one avatar slot, so the avatars and the
            // count still fit on one row.
            if (CommonUtils.getDisplayLength(likeCountString) > 3) {
                count--;
            }
            // The list is trimmed by copying the first count users into a new list, so the
            // caller's list is never modified.
            if (userList.size() > count) {
                List<User> newList = userList;
                userList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    userList.add(newList.get(i));
                }
            }
            // Cached views must be detached before they are added again below, because adding a
            // view that still has a parent throws IllegalStateException.
            usersLayout.removeAllViews();
            for (int i = 0; i < userList.size(); i++) {
                final User user = userList.get(i);
                RoundedImageView imageView;
                if (avatarViews.size() <= i) {
                    imageView = new RoundedImageView(mContext);
                    imageView.setOval(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    avatarViews.add(imageView);
                } else {
                    imageView = avatarViews.get(i);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(avatarSize), DensityUtil.dpToPx(avatarSize));
                params.setMargins(DensityUtil.dpToPx(6.0F), 0, 0, 0);
                usersLayout.addView(imageView, params);
                // The default image is reset first so a reused view does not keep showing the
                // previous user's avatar. A null user or a null small-image URL keeps the default.
                imageView.setImageResource(R.drawable.default_header);
                // user is a fresh final local on each iteration, so each avatar's listener opens
                // its own user.
                imageView.setOnClickListener(v -> UserActivity.launch(mContext, user));
                if (user != null && user.profileSImageUrl != null) {
                    ImageLoader2.load(user.profileSImageUrl)
                            .placeholder(R.drawable.default_header)
                            .into(imageView);
                }
            }
            LayoutParams layoutParams = (LayoutParams) moreView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            // The count label sits directly to the right of the avatar row, 10 dp away. Its layout
            // params are reapplied on every call.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.like_users);
            layoutParams.setMargins(DensityUtil.dpToPx(10.0F), 0, 0, 0);
            moreView.setLayoutParams(layoutParams);
            moreView.setText(likeCountString);
            moreView.setVisibility(VISIBLE);
            moreView.setOnClickListener(v -> {
                UserListActivity.launchLike(mContext, id);
            });
        }
    }
}
