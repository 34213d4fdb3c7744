/*
 * Shows the signed-in user's own profile as a main-screen tab, built on the shared user fragment.
 * It takes its user from the current session and turns the toolbar buttons into shortcuts to
 * drafts and settings. It reloads when its tab is tapped again or when a login succeeds. When the
 * video list reports state 3, it overlays a one-time guide whose image opens the camera.
 */
package com.sina.weibocamera.ui.activity.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.model.event.TabClickEvent;
import com.sina.weibocamera.ui.activity.draft.DraftActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;
import com.sina.weibocamera.ui.activity.user.BaseUserFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseUserFragment {

    /**
     * Preference key for the one-time guide flag; once this flag is true, showGuide does nothing.
     */
    private static final String KEY_PROFILE_GUIDE_SHOWED = "key_no_video_guide";

    public MeFragment() {
        mPageId = "10000568";
    }

    @Override
    protected User getUser() {
        return UserSession.getCurrentUser();
    }

    @Override
    public void initView(View view) {
        // Padding is applied before super.initView, with the status bar height on top and the
        // main_bottom_height dimension at the bottom.
        view.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0,
                getResources().getDimensionPixelSize(R.dimen.main_bottom_height));
        super.initView(view);

        // mUser can be null here; in that case the title is only set when a LoginEvent reports
        // success.
        if (mUser != null) {
            mToolbarTitle.setText(mUser.name);
            updateHeaderView();
        }
        mToolbarBack.setImageResource(R.drawable.titlebar_draft);
        mToolbarBack.setOnClickListener(v -> startActivity(new Intent(mContext, DraftActivity.class)));
        mToolbarMore.setImageResource(R.drawable.titlebar_setting);
        mToolbarMore.setOnClickListener(v -> startActivity(new Intent(mContext, SettingsActivity.class)));
    }

    @Override
    protected void showVideoEmpty(int state) {
        super.showVideoEmpty(state);
        if (3 == state) {
            showGuide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TabClickEvent event) {
        // 4 is the ME entry's index in MainTab, so only taps on this tab trigger a reload.
        if (event.index == 4) {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.state == LoginEvent.LoginState.LOGIN_SUCCEED) {
            // The user is read again from the session because the one captured at initView may
            // have been null.
            mUser = getUser();
            mToolbarTitle.setText(mUser.name);
            mToolbarBg.setAlpha(0.0F);
            mToolbarTitle.setAlpha(0.0F);
            onRefresh();
        }
    }

    private void showGuide() {
        // The flag is written before the overlay is added, so the guide shows at most once even if
        // it is never dismissed. It also needs mContentView to be a ViewGroup that can host the
        // overlay.
        if (!PreferenceUtil2.getBoolean(KEY_PROFILE_GUIDE_SHOWED) && mContentView instanceof ViewGroup) {
            PreferenceUtil2.putBoolean(KEY_PROFILE_GUIDE_SHOWED, true);
            ViewGroup root = (ViewGroup) mContentView;
            // Inflated with attachToRoot set to false so its layout params come from root, then
            // added explicitly at the end.
            View guideView = getLayoutInflater().inflate(R.layout.vw_profile_guide, root, false);
            // Tapping anywhere on the overlay just removes it. Tapping the image first opens the
            // camera route with the no-select-bar flag set, then removes the overlay.
            guideView.setOnClickListener(v -> root.removeView(guideView));
            View cameraView = guideView.findViewById(R.id.profile_guide_image);
            cameraView.setOnClickListener(v -> {
                ARouter.getInstance().build("/camera/camera")
                        .withBoolean("key_no_select_bar", true)
                        .navigation(getContext());
                root.removeView(guideView);
            });
            root.addView(guideView);
        }
    }
}
