/*
 * Shows a row of round avatars of users who liked a status, followed by a count label that opens
 * the full like list. initView inflates the layout and sizes the avatar limit from the screen
 * width. update formats total into a short count string, gives up one avatar when that string is
 * long, trims the list to the limit and rebinds avatars, reusing RoundedImageViews kept from
 * earlier calls.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.PageIdUtil;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.activity.user.UserListActivity;
import com.sina.weibocamera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FeedItemLikeListView extends RelativeLayout {
    private LinearLayout mLikeListLayout;
    private TextView mMoreBtn;
    private Context mContext;

    /**
     * Grows to the largest avatar count seen and is reused by position across update calls; views
     * are never removed from it.
     */
    private List<RoundedImageView> mLikeListView = new ArrayList<>();

    private static int LIKE_USER_PIC_WIDTH = 22;    // 头像宽度 dp
    /**
     * Stays 5 unless initView finds a positive density.
     */
    private int mMaxCount;

    public FeedItemLikeListView(Context context) {
        super(context);
        mMaxCount = 5;
        initView(context);
    }

    public FeedItemLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxCount = 5;
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.feed_item_like_list, this);

        mLikeListLayout = (LinearLayout) findViewById(R.id.like_users);
        mMoreBtn = (TextView) findViewById(R.id.like_more);

        if (ScreenUtil.getDensity() > 0) {
            // Screen width in pixels divided by 30dp per avatar converted to pixels, minus 2; e.g.
            // 1080 px at density 3 gives 1080 / 90 = 12, so 10. A narrow screen can make this zero
            // or negative, and then update adds no avatars.
            mMaxCount = (int) (ScreenUtil.getScreenWidth() / ((LIKE_USER_PIC_WIDTH + 8) * ScreenUtil.getDensity())) - 2;
        }
    }

    public void update(final String statusId, final List<User> list, final int total) {
        if (list == null || list.size() <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String countStr = "";
        // Examples: 256789 gives 25万; 12345 gives 1.2万; 10400 gives 1万 because the thousands digit
        // is 0; 57 gives 57. Totals of 8 or less leave the label empty.
        if (total > 100000000) {
            countStr = "1亿+";
        } else if (total >= 100000) {
            countStr = (total / 10000) + "万";
        } else if (total >= 10000) {
            int wan = total / 10000;
            int qian = (total - (wan) * 10000) / 1000;
            countStr = (qian > 0) ? (wan + "." + qian) : wan + "";
            countStr += "万";
        } else if (total > 8) {
            countStr = total + "";
        }

        final int maxCount;
        // A longer count label takes room from the row, so one avatar slot is given up.
        if (Utils.calculateLength(countStr) > 3) {
            maxCount = mMaxCount - 1;
        } else {
            maxCount = mMaxCount;
        }

        List<User> tempList = list;
        // Keeps the first maxCount users in order and leaves the caller's list unchanged.
        if (list.size() > maxCount) {
            List<User> likeList = new ArrayList<>();
            for (int i = 0; i < maxCount; ++i) {
                likeList.add(list.get(i));
            }
            tempList = likeList;
        }

        final List<User> users = tempList;

        // Detaching first is needed because a cached view still attached from the last call cannot
        // be added to a parent again.
        mLikeListLayout.removeAllViews();
        for (int i = 0; i < users.size(); ++i) {
            final User user = users.get(i);
            RoundedImageView likeView;
            if (mLikeListView.size() <= i) {
                likeView = new RoundedImageView(mContext);
                likeView.setOval(true);
                likeView.setScaleType(ImageView.ScaleType.FIT_XY);
                mLikeListView.add(likeView);
            } else {
                likeView = mLikeListView.get(i);
            }
            LinearLayout.LayoutParams iamgeParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(LIKE_USER_PIC_WIDTH), DensityUtil.dpToPx(LIKE_USER_PIC_WIDTH));
            iamgeParams.setMargins(DensityUtil.dpToPx(6f), 0, 0, 0);
            mLikeListLayout.addView(likeView, iamgeParams);
            // The default header shows until the load finishes and stays when the user or URL is
            // null, so a reused view never keeps the previous user's avatar.
            likeView.setImageResource(R.drawable.default_header);

            // The listener is set on every bind so that a reused view opens the user it now shows.
            likeView.setOnClickListener(v -> {
                if (!Utils.isFastClick()) {
                    StatisticsManager.onEvent(PageIdUtil.getPageIdByActivityName(mContext, mContext.getClass().getName()),
                            "1068", null);
                    UserActivity.launch(mContext, user);
                }
            });

            if (user != null && user.profileSImageUrl != null) {
                ImageLoader2.load(user.profileSImageUrl)
                        .placeholder(R.drawable.default_header)
                        .into(likeView);
            }
        }

        // The cast is to RelativeLayout's LayoutParams because mMoreBtn is laid out by this
        // RelativeLayout; RIGHT_OF places it after the avatar row.
        LayoutParams moreParams = (LayoutParams) mMoreBtn.getLayoutParams();
        moreParams.width = LayoutParams.WRAP_CONTENT;
        moreParams.addRule(RelativeLayout.RIGHT_OF, R.id.like_users);
        moreParams.setMargins(DensityUtil.dpToPx(10f), 0, 0, 0);
        mMoreBtn.setLayoutParams(moreParams);

        // Shown even when countStr is empty, which happens for 8 likes or fewer.
        mMoreBtn.setText(countStr);
        mMoreBtn.setVisibility(VISIBLE);

        mMoreBtn.setOnClickListener(v -> {
            if (!Utils.isFastClick()) {
                UserListActivity.launchLike(mContext, statusId);
            }
        });
    }
}
