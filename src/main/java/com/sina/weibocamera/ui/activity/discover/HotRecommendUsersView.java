/*
 * A header strip that shows a section title and up to three avatars of recommended users, and
 * handles clicks through a listener. It starts hidden and becomes visible only when setData
 * receives users. updateHeader uses the refresh flag and the users already held to decide whether
 * new users replace the shown ones. setTabName stores the tab name that trackTabClick reports.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.StatisticsController;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.utils.ActivityPageId;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.image.ImageOptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotRecommendUsersView extends LinearLayout {
    @BindView(R.id.line)
    View line;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.arrow)
    ImageView mArrow;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.image3)
    ImageView image3;
    @BindView(R.id.layout)
    RelativeLayout layout;

    String tabId = "";
    private String tabName = "";
    int position = 1;
    private ArrayList<JsonUser> userList = new ArrayList<>();

    public HotRecommendUsersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public HotRecommendUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HotRecommendUsersView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflating into this view with itself as root returns this view, so binding it fills this
     * view's own fields. The strip then stays hidden until users arrive.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_hot_recommend_users, this);
        ButterKnife.bind(view);
        setVisibility(GONE);
        setOnClickListener(new RecommendUsersClickListener(this));
    }

    /**
     * Each avatar shown is made visible and loaded with the default avatar options.
     */
    private void showUserImage(ImageView view, String url_img) {
        view.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(url_img, view, ImageOptionUtils.getOptions(0, ApiConstants.DEFAULT_AVATAR));
    }

    final void trackTabClick() {
        Map data = new HashMap();
        data.put("cat_name", tabName);
        StatisticsController.trackEvent(ActivityPageId.getPageId(this.getContext()), "1093", data);
    }

    /**
     * Fills avatars from the right: one user goes in image3, two users go in image2 and image3,
     * and three or more put the first three in image1 to image3. Any exception is printed and
     * leaves the views as they were at that point.
     */
    private void setData(ArrayList<JsonUser> userList) {
        this.userList = userList;
        try {
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            if (userList.size() == 1) {
                showUserImage(image3, userList.get(0).profile_image_url);
            } else if (userList.size() == 2) {
                showUserImage(image3, userList.get(1).profile_image_url);
                showUserImage(image2, userList.get(0).profile_image_url);
            } else if (userList.size() >= 3) {
                showUserImage(image3, userList.get(2).profile_image_url);
                showUserImage(image2, userList.get(1).profile_image_url);
                showUserImage(image1, userList.get(0).profile_image_url);
            }
            // Reached only when filling succeeds; the strip, its layout and its divider line are
            // then shown.
            setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTabInfo(String tabId, int position) {
        this.tabId = tabId;
        this.position = position;
    }

    public void updateHeader(boolean isRefresh, String sectionName, ArrayList<JsonUser> users) {
        // An empty or null section name falls back to a fixed default title.
        titleText.setText(TextUtils.isEmpty(sectionName) ? "推荐用户" : sectionName);
        // Non-empty users fill the strip when none are held yet; once users are held, a refresh
        // keeps them and only a non-refresh call replaces them. An empty list hides the layout and
        // line only when nothing was shown before.
        if (users != null && users.size() > 0) {
            if (userList.size() > 0) {
                if (!isRefresh)
                    setData(users);
            } else {
                setData(users);
            }
        } else if (userList.size() < 1) {
            layout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
