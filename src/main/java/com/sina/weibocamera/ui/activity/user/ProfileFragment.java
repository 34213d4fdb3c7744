/*
 * Profile tab page for the signed-in user, built on BaseUserFragment, with getUser supplying
 * UserManager's current user. initView pads the root for the status bar and the bottom bar, then
 * turns the toolbar's back and more buttons into launchers for settings and messages. A successful
 * LoginEvent rereads the user and refreshes the page. An empty result of type 3 shows a guide
 * overlay once. updateMsgNum keeps a count badge on the message button.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.PreferenceUtils;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.ui.activity.message.MessageActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息页面
 *
 */
public class ProfileFragment extends BaseUserFragment {

    /**
     * Preference key whose stored true value means the guide overlay has already been shown;
     * showGuide both reads and sets it.
     */
    private static final String KEY_PROFILE_GUIDE_SHOWED = "KEY_NO_VIDEO_GUIDE";
    private Badge mBadge;

    public ProfileFragment() {
        mPageId = "10000568";
    }

    @Override
    protected User getUser() {
        return UserManager.getCurrentUser();
    }

    @Override
    public void initView(View inflate) {
        // The top padding is the status bar height and the bottom padding is the main bottom bar
        // height, so the content sits between the two.
        inflate.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, getResources().getDimensionPixelSize(R.dimen.main_bottom_height));
        super.initView(inflate);
        // The title is set only when a user is present; the login event fills it in later.
        if (null != mUser) {
            mToolbarTitle.setText(mUser.name);
        }
        mToolbarBack.setImageResource(R.drawable.titlebar_setting);
        mToolbarBack.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, SettingsActivity.class);
            startActivity(intent);
        });
        mToolbarMore.setImageResource(R.drawable.titlebar_message);
        mToolbarMore.setOnClickListener(view -> {
            startActivity(new Intent(getContext(), MessageActivity.class));
        });
    }

    @Override
    protected void showVideoEmpty(int type) {
        // The base empty state is drawn first, and the guide is added on top of it only for type
        // 3.
        super.showVideoEmpty(type);

        if (type == 3) {
            showGuide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Only a successful login acts here: the user is reread, the toolbar background and title
        // are set fully transparent, and onRefresh reloads the page.
        if (event.state == LoginEvent.LoginState.LOGIN_SUCCEED) {
            mUser = getUser();
            mToolbarTitle.setText(mUser.name);
            mToolbarBg.setAlpha(0f);
            mToolbarTitle.setAlpha(0f);
            onRefresh();
        }
    }

    private void showGuide() {
        if (!PreferenceUtils.getBoolean(KEY_PROFILE_GUIDE_SHOWED)
                && mContentView instanceof ViewGroup) {
            // The flag is saved before the overlay is added, so the guide appears at most once,
            // even if the user never taps it.
            PreferenceUtils.putBoolean(KEY_PROFILE_GUIDE_SHOWED, true);
            final ViewGroup root = (ViewGroup) mContentView;
            final View view = getLayoutInflater().inflate(R.layout.vw_profile_guide, root, false);
            // A tap anywhere on the overlay just removes it.
            view.setOnClickListener(v -> root.removeView(view));
            // A tap on the guide image opens the camera route with key_no_select_bar set to true,
            // then removes the overlay.
            view.findViewById(R.id.profile_guide_image).setOnClickListener(v -> {
                ARouter.getInstance()
                        .build("/camera/camera")
                        .withBoolean("key_no_select_bar", true)
                        .navigation(getContext());
                root.removeView(view);
            });
            root.addView(view);
        }
    }

    public void updateMsgNum(int count) {
        // The badge is built on the first call that has a context and is bound to the message
        // button; while there is no context, nothing is shown.
        if (mBadge == null && mContext != null) {
            mBadge = new QBadgeView(mContext)
                    .bindTarget(mToolbarMore)
                    .setBadgeBackgroundColor(0xFFFF5F5F)
                    .setBadgeTextSize(10f, true)
                    .setBadgeTextColor(0xFFFFFFFF)
                    .a(true)
                    .setGravityOffset(5f, 5f, true)
                    .setBadgeGravity(Gravity.TOP | Gravity.END);
        }
        if (mBadge != null) {
            // A positive count is shown on the badge; zero or a negative count takes the other
            // call.
            if (count > 0) {
                mBadge.setBadgeNumber(count);
            } else {
                mBadge.b(false);
            }
        }
    }
}
