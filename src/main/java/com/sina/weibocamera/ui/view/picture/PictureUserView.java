/*
 * Draws the author row of a post: avatar with a verification badge, screen name, and a time line
 * whose extra text depends on the post's feed_type. bindStatus builds that time line and an
 * optional click action, then hands both to bindUser. bindUser fills the views and makes tapping
 * the avatar or name open the user's page. ButterKnife fills the annotated view fields during
 * initView, before the listeners there are set.
 */
package com.sina.weibocamera.ui.view.picture;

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
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.TimeFormatter;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.UserTypeExtInfo;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.utils.TextSpanParser;

public class PictureUserView extends LinearLayout {
    /**
     * Author last passed to bindUser. The avatar and name clicks read it at tap time and do
     * nothing while it is null.
     */
    private User user;
    private Context context;

    @BindView(R.id.portrait)
    RoundedImageView portrait;
    @BindView(R.id.portrait_mask)
    ImageView mask;
    @BindView(R.id.screen_name)
    TextView nick;
    @BindView(R.id.time_from)
    TextView time_from;


    public PictureUserView(Context context) {
        super(context);
        initView(context);
    }

    public PictureUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.vw_picture_user_header, this);
        // inflate with this as parent returns this view, so the binding looks up the four ids
        // inside the inflated layout.
        ButterKnife.bind(root);

        portrait.setOnClickListener(v -> {
            if (user != null) {
                UserActivity.launch(this.context, user);
            }
        });
        nick.setOnClickListener(v -> {
            if (user != null) {
                UserActivity.launch(this.context, user);
            }
        });
    }

    public void bindStatus(Status status) {
        if (status == null) {
            return;
        }
        User user = status.user;
        // Type "1" shows the time plus a praised label built from the first non-null type_extinfo
        // entry. The label appears only when the author is missing or not followed.
        if ("1".equals(status.feed_type)) {
            OnClickListener action = null;
            String timeString = TimeFormatter.formatDateString(context, status.created);
            String typeString = "";

            if (status.type_extinfo != null && status.type_extinfo.size() > 0) {
                for (UserTypeExtInfo ext : status.type_extinfo) {
                    if (ext != null) {
                        typeString = (status.user == null || !status.user.isFollowing() ?
                                String.format(getContext().getString(R.string.format_feed_praised), ext.name) : "");
                        break;
                    }
                }
            }
            bindUser(user, timeString + " " + typeString, action);
        } else if ("2".equals(status.feed_type)) {

            OnClickListener action = null;

            // Type "2" starts with the recommend label and uses the first non-null entry to clear
            // it and to set a click action.
            String timeString = TimeFormatter.formatDateString(context, status.created);
            String typeString = getContext().getString(R.string.value_feed_type_recommend);

            if (status.type_extinfo != null && status.type_extinfo.size() > 0) {
                for (UserTypeExtInfo ext : status.type_extinfo) {
                    if (ext != null) {
                        // && binds tighter than ||, so the label is cleared when the entry's
                        // display name equals the fixed text, or when the author is followed.
                        if (!TextUtils.isEmpty(ext.display_name) && ext.display_name.equals("来自好友") ||
                                status.user != null && status.user.isFollowing()) {
                            typeString = "";
                        }
                        // A non-empty scheme becomes an ACTION_VIEW intent, started when the time
                        // line's click action fires.
                        if (!TextUtils.isEmpty(ext.scheme)) {
                            action = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(ext.scheme));
                                    getContext().startActivity(intent);
                                }
                            };
                        }
                        break;
                    }
                }
            }
            bindUser(user, timeString + " " + typeString, action);
        } else {
            // Any other type shows the time, plus a source suffix unless status.source is one of
            // the two listed names.
            String timeString = TimeFormatter.formatDateString(context, status.created);
            String from = status.source;
            if (!"微博相机".equals(from) && !"随手拍".equals(from)) {
                timeString += "  来自微博";
            }
            bindUser(user, timeString, null);
        }
    }

    /**
     * A null user changes no views, so the previous author stays shown, but avatar and name taps
     * stop working because user is now null.
     */
    public void bindUser(User u, String timeText, OnClickListener lis) {
        this.user = u;
        if (this.user != null) {

            // Unparseable values fall back to -1. A value of 0 shows the yellow badge, 1 to 7 the
            // blue one, and anything else hides the badge.
            int verifiedType = NumberUtil2.parseIntOrDefault(this.user.verifiedType, -1);
            if (verifiedType == 0) {
                mask.setVisibility(VISIBLE);
                mask.setImageResource(R.drawable.level_v_yellow);
            } else if (verifiedType > 0 && verifiedType < 8) {
                mask.setVisibility(VISIBLE);
                mask.setImageResource(R.drawable.level_v_blue);
            } else {
                mask.setVisibility(GONE);
            }

            nick.setText(this.user.screenName);
            time_from.setText(timeText);
            // Cleared first so a reused view does not keep the previous post's action.
            time_from.setOnClickListener(null);
            if (!TextUtils.isEmpty(timeText)) {
                SpannableString spanText = new SpannableString(timeText);
                // lis is not attached directly. It is set on time_from only when the span parser's
                // callback fires, and only when an action exists.
                TextSpanParser.parseSpans(getContext(), spanText, v -> {
                    if (null != lis) {
                        time_from.setOnClickListener(lis);
                    }
                });
                time_from.setText(spanText);
                time_from.setMovementMethod(LinkMovementMethod.getInstance());
            }
            ImageLoader2.load(u.profileImageUrl).placeholder(R.drawable.default_header).into(portrait);
        }
    }
}
