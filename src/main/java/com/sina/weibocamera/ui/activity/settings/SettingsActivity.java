/*
 * Main settings screen. Its rows open the push, feedback, blacklist, about, privacy and video mode
 * screens, and it keeps four switches in step with AppSettings. It shows the cache size and clears
 * the cache after confirmation in a bottom sheet. It also logs the user out after a second
 * confirmation sheet. The video mode label is set both in initView and in onResume, so it reflects
 * a change made in the video mode screen when the user returns.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.view.dialog.BottomSheetDialog;
import com.sina.weibocamera.manager.CacheManager;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.weibo.common.widget.toggle.SwitchButton;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.video_mode)
    TextView mVideoMode;
    @BindView(R.id.privacy)
    TextView mPrivacy;
    @BindView(R.id.cache)
    TextView mCache;
    @BindView(R.id.blacklist)
    TextView mBlacklist;
    @BindView(R.id.push_setting)
    TextView mPushSetting;
    @BindView(R.id.cache_size)
    TextView mCacheSize;
    @BindView(R.id.danmuku_check_box)
    SwitchButton mDanmukuCheckBox;
    @BindView(R.id.check_box)
    SwitchButton mCheckbox;
    @BindView(R.id.check_box_pic)
    SwitchButton mCheckBoxPicture;
    @BindView(R.id.watermark_checkbox)
    SwitchButton mWatermarkCheckbox;

    @BindView(R.id.feedback)
    TextView mFeedback;
    @BindView(R.id.about)
    TextView mAbout;

    @BindView(R.id.exit)
    TextView mExit;

    @BindView(R.id.mode_text)
    TextView mModeText;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setTitle(R.string.settings);
        // This must run after ButterKnife.bind, since it uses the bound views.
        initView();
    }

    private void initView() {
        mVideoMode.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mCache.setOnClickListener(this);
        mBlacklist.setOnClickListener(this);
        mPushSetting.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        // Each switch is set from its stored value before its listener is attached, so restoring
        // it does not write back to AppSettings.
        mDanmukuCheckBox.setChecked(AppSettings.isShowDanmaku());
        mDanmukuCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setShowDanmaku(isChecked);
        });
        mCheckbox.setChecked(AppSettings.isTakePhotoSound());
        mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setTakePhotoSound(isChecked);
        });
        mCheckBoxPicture.setChecked(AppSettings.isSaveToAlbum());
        mCheckBoxPicture.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setSaveToAlbum(isChecked);
        });
        // Fills the cache size label from a background computation; the label is set when the
        // result arrives.
        calculateCacheSize(false);
        mWatermarkCheckbox.setChecked(AppSettings.isWatermarkEnabled());
        mWatermarkCheckbox.setOnCheckedChangeListener((button, checked) -> AppSettings.setWatermarkEnabled(checked));
        // Any stored mode other than LIST_MODE is shown as fullscreen.
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
            mModeText.setText(R.string.list_mode);
        } else {
            mModeText.setText(R.string.fullscreen_mode);
        }
    }

    /**
     * With clear false, emits the current cache size. With clear true, emits "0K" before clearing
     * the cache, so the label update does not wait for the clearing. The work runs on an io thread
     * and the text is set on the main thread.
     */
    @SuppressWarnings("unchecked")
    private void calculateCacheSize(boolean clear) {
        // Each subscription emits a single item, so the DROP strategy has no effect on what
        // reaches the label.
        Flowable.<String>create(emitter -> {
            if (clear) {
                emitter.onNext("0K");
                CacheManager.clearCache(SettingsActivity.this);
            } else {
                emitter.onNext(CacheManager.getCacheSize(SettingsActivity.this));
            }
            emitter.onComplete();
        }, BackpressureStrategy.DROP).compose(SchedulerTransformers.ioToMain())
            .subscribe(s -> {
                // Runs on the main thread after ioToMain, so the view can be updated here.
                mCacheSize.setText(s);
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redone on every resume because the video mode screen may have changed the stored mode.
        if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
            mModeText.setText(R.string.list_mode);
        } else {
            mModeText.setText(R.string.fullscreen_mode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_setting:
                // Each row opens its sub-screen on top of this one, and this screen stays open
                // underneath.
                startActivity(new Intent(this, SettingPushActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.blacklist:
                startActivity(new Intent(this, SettingsBlackListActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, SettingsAboutActivity.class));
                break;
            case R.id.privacy:
                startActivity(new Intent(this, SettingPrivacyActivity.class));
                break;
            case R.id.exit: {
                BottomSheetDialog dialog = new BottomSheetDialog(this);
                // Position 0 is taken as the confirmation set here; any other position is ignored.
                dialog.setColoredItem(getResources().getString(R.string.value_logout_dialog_confirm), ContextCompat.getColor(this, R.color.common_highlight));
                dialog
                        .setOnItemClickListener((parent, view, position, id) -> {
                            switch (position) {
                                case 0:
                                    logout();
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        })
                        .show();
                break;
            }
            case R.id.cache: {
                BottomSheetDialog dialog = new BottomSheetDialog(this);
                dialog.setColoredItem(getString(R.string.value_clear_cache_dialog_confirm), ContextCompat.getColor(this, R.color.common_highlight));
                dialog
                        .setOnItemClickListener((parent, view, position, id) -> {
                            switch (position) {
                                case 0:
                                    // Clearing goes through calculateCacheSize, which also resets
                                    // the size label.
                                    calculateCacheSize(true);
                                    break;
                                default:
                                    break;
                            }
                        })
                        .show();
                break;
            }
            case R.id.video_mode:
                startActivity(new Intent(this, SettingVideoModeActivity.class));
                break;
            default:
                break;
        }
    }

    private void logout() {
        // The server is told first, while the request still carries the session. The local
        // session is cleared and the screens are finished once it answers, or at once when
        // offline, so the user is logged out locally even when the request fails.
        if (NetworkUtils.isNetworkAvailable(this)) {
            UserApiHolder
                    .getService()
                    .logout()
                    .compose(SchedulerTransformers.ioToMain())
                    .doFinally(this::clearSession)
                    .subscribe(ResultSubscriber.emptySubscriber());
        } else {
            clearSession();
        }
    }

    /**
     * Reached from both the online and the offline logout path. The session is cleared first, and
     * MainActivity is started last, after finishAllActivities has been called.
     */
    private void clearSession() {
        UserSession.logout();
        //关闭应用内的所有界面
        CameraApplication.sInstance.finishAllActivities();
        // The event is logged under page id 30000009 with login set to no.
        ArrayMap<String, String> mStatisticsMap = new ArrayMap<String, String>();
        mStatisticsMap.put("login", "no");
        DataCollectionManager.onEventWithParams("30000009", "2247", mStatisticsMap);
        startActivity(new Intent(this, MainActivity.class));
    }
}
