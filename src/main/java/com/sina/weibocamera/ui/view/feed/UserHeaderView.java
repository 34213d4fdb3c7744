/*
 * Shows the author row of a feed card: avatar with a verification badge, screen name and a
 * time-and-origin line. update(Status) builds the origin text from feed_type and type_extinfo,
 * then passes it with an optional click listener to update(User, String, OnClickListener), which
 * fills the views and loads the avatar. ButterKnife binds the fields in initView, and taps on the
 * avatar or name open the user page for the user last set.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.DateUtil;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.utils.PageIdUtil;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.UserTypeExtInfo;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.utils.PatternUtils;
import com.sina.weibocamera.utils.Utils;

public class UserHeaderView extends LinearLayout {

    @BindView(R.id.portrait) RoundedImageView portrait;
    @BindView(R.id.portrait_mask) ImageView mask;
    @BindView(R.id.screen_name) TextView nick;
    @BindView(R.id.time_from) TextView time_from;
    /**
     * Package-visible so FeedItemView can attach its more-dialog listener; initView makes it
     * INVISIBLE, so it keeps its space.
     */
    @BindView(R.id.header_more_btn) ImageView mHeaderMoreBtn;

    /**
     * User from the last update; until it is set, avatar and name taps do nothing.
     */
    private User user;
    private Context mContext;

    public UserHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.feed_item_header, this);

        // inflate with a non-null root returns that root, so v is this view and bind fills its
        // @BindView fields.
        ButterKnife.bind(v);
        mHeaderMoreBtn.setVisibility(INVISIBLE);
        portrait.setOnClickListener(v1 -> {
            if (Utils.isFastClick()) {
                return;
            }
            if (user != null) {
                UserActivity.launch(mContext, user);
                StatisticsManager.onEvent(PageIdUtil.getPageIdByActivityName
                        (mContext, mContext.getClass().getName()), "1068");
            }
        });

        nick.setOnClickListener(v1 -> {
            if (Utils.isFastClick()) {
                return;
            }
            if (user != null) {
                UserActivity.launch(mContext, user);
                StatisticsManager.onEvent(PageIdUtil.getPageIdByActivityName
                        (mContext, mContext.getClass().getName()), "1068");
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null user is stored and the method returns without touching any view.
     */
    public void update(User user, String fromStr, OnClickListener l) {
        this.user = user;
        if (this.user == null) {
            return;
        }
        // verifiedType falls back to -1 when parsing fails. 0 gets the level_v_32 badge, 1 to 7
        // get the blue one, and anything else, including -1 or 8, hides the mask.
        int type = NumberUtil2.parseIntOrDefault(this.user.verifiedType, -1);
        if (type == 0) { // 个人认证
            mask.setVisibility(View.VISIBLE);
            mask.setImageResource(R.drawable.level_v_32);
        } else if (type > 0 && type < 8) { // 企业认证
            mask.setVisibility(View.VISIBLE);
            mask.setImageResource(R.drawable.level_v_blue);
        } else {
            mask.setVisibility(View.GONE);
        }
        nick.setText(this.user.screenName);
        time_from.setText(fromStr);
        // Any earlier listener is removed first. It is set again only from the PatternUtils
        // callback, and only when a listener was passed in.
        time_from.setOnClickListener(null);

        if (!TextUtils.isEmpty(fromStr)) {
            SpannableString ss = new SpannableString(fromStr);
            PatternUtils.matcher(getContext(), ss, (v) -> {
                if (null != l) {
                    time_from.setOnClickListener(l);
                }
            });
            time_from.setText(ss);
            // The link movement method makes the matched spans respond to taps.
            time_from.setMovementMethod(LinkMovementMethod.getInstance());
        }
        ImageLoader2.load(user.profileImageUrl).placeholder(R.drawable.default_header).into(portrait);
    }

    /**
     * feed_type "1" appends a praised-by text unless the author is followed. "2" appends a
     * recommend label unless the ext info has one specific display name or the author is followed,
     * and turns its scheme into a tap listener. Any other type appends a fixed origin suffix
     * unless the source is one of the two listed names.
     */
    public void update(Status status) {
        if (status == null) {
            return;
        }
        User u = status.user;
        String fromStr;
        if ("1".equals(status.feed_type)) {
            fromStr = DateUtil.formatDateTimeLine(mContext, status.created);
            String userName = "";
            if (status.type_extinfo != null && status.type_extinfo.size() > 0) {
                // Only the first non-null entry is used; the loop breaks after it.
                for (UserTypeExtInfo userTypeExtInfo : status.type_extinfo) {
                    if (userTypeExtInfo == null) {
                        continue;
                    }
                    if (status.user != null && status.user.isFollowing()) {
                        userName = "";
                    } else {
                        userName = String.format(getContext().getString(R.string.format_feed_praised), userTypeExtInfo.name);
                    }
                    break;
                }
            }
            fromStr = fromStr + " " + userName;
        } else if ("2".equals(status.feed_type)) {
            fromStr = DateUtil.formatDateTimeLine(mContext, status.created);
            String recommend = getContext().getString(R.string.value_feed_type_recommend);
            String data = null;
            if (status.type_extinfo != null && status.type_extinfo.size() > 0) {
                for (UserTypeExtInfo userTypeExtInfo : status.type_extinfo) {
                    if (userTypeExtInfo == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(userTypeExtInfo.display_name) && userTypeExtInfo
                            .display_name.equals("来自好友")) {
                        recommend = "";
                    }

                    if (status.user != null && status.user.isFollowing()) {
                        recommend = "";
                    }
                    if (!TextUtils.isEmpty(userTypeExtInfo.scheme)) {
                        data = userTypeExtInfo.scheme;
                    }
                    break;
                }
            }
            fromStr = fromStr + " " + recommend;
            OnClickListener listener = null;
            if (data != null) {
                final String finalData = data;
                // Opens the scheme string as a URI through an ACTION_VIEW intent.
                listener = v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(finalData));
                    getContext().startActivity(intent);
                };
            }
            // Returns here so this branch passes its own listener instead of the null used below.
            update(u, fromStr, listener);
            return;
        } else {
            fromStr = DateUtil.formatDateTimeLine(mContext, status.created);
            String source = status.source;
            if (!"微博相机".equals(source) && !"随手拍".equals(source)) {
                fromStr += "  来自微博";
            }
        }
        update(u, fromStr, null);
    }

}
