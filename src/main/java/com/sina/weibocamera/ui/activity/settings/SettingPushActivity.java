/*
 * Lets the user turn three push switches on or off, named like, comment and at. The switches start
 * from AppSettings. When a user is logged in and online, they are refreshed from the server's
 * PushSet. Toggling a switch only logs a statistics event, and only when it is turned off. In
 * onStop the switch states are compared with AppSettings, and any difference is stored and sent to
 * the server.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.HttpResultSubscriberExt;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.PushSet;
import com.weibo.common.widget.toggle.SwitchButton;

import java.util.Map;

public class SettingPushActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.like_checkbox)
    SwitchButton mLikeCheckbox;

    @BindView(R.id.comment_checkbox)
    SwitchButton mCommentCheckbox;

    @BindView(R.id.at_checkbox)
    SwitchButton mAtCheckbox;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public String getPageId() {
        return "30000006";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_push);
        ButterKnife.bind(this);
        setTitle(R.string.push_setting);

        initView();
        getPushSetting();
    }

    /**
     * Listeners are detached around setChecked so that restoring stored values cannot reach
     * onCheckedChanged and log an event the user did not cause. The method is called again after
     * the server reply, so it has to stay free of such side effects.
     */
    private void initView() {
        mLikeCheckbox.setOnCheckedChangeListener(null);
        mCommentCheckbox.setOnCheckedChangeListener(null);
        mAtCheckbox.setOnCheckedChangeListener(null);
        mLikeCheckbox.setChecked(AppSettings.isPushLikeEnabled());
        mCommentCheckbox.setChecked(AppSettings.isPushCommentEnabled());
        mAtCheckbox.setChecked(AppSettings.isPushAtEnabled());

        mLikeCheckbox.setOnCheckedChangeListener(this);
        mCommentCheckbox.setOnCheckedChangeListener(this);
        mAtCheckbox.setOnCheckedChangeListener(this);
    }

    private void getPushSetting() {
        // Without a login or a network, the switches keep the locally stored values.
        if (!UserSession.isLoggedIn() || !NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        ApiProvider
            .getService()
            .getPushSetting(NumberUtil2.parseLong(UserSession.getCurrentUserId()))
            .compose(SchedulerTransformers.ioToMain())
            .subscribe(new HttpResultSubscriberExt<PushSet>(this, "push_setting") {
                @Override
                protected void onSuccess(PushSet pushSet) {
                    // The server's remind, comment and praise fields are stored as the at, comment
                    // and like settings. initView then redraws the switches from those stored
                    // values.
                    if (pushSet != null) {
                        AppSettings.setPushAtEnabled(pushSet.remind);
                        AppSettings.setPushCommentEnabled(pushSet.comment);
                        AppSettings.setPushLikeEnabled(pushSet.praise);
                        initView();
                    }
                }
            });
    }

    @Override
    protected void onStop() {
        // A request is made only when some switch differs from its stored value; for example,
        // turning like off and back on sends nothing.
        if (mLikeCheckbox.isChecked() != AppSettings.isPushLikeEnabled()
                    || mCommentCheckbox.isChecked() != AppSettings.isPushCommentEnabled()
                    || mAtCheckbox.isChecked() != AppSettings.isPushAtEnabled()) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // When offline, the change is neither sent nor stored, so the screen opens with
                // the earlier values next time.
                ToastUtils.showToast(R.string.network_error);
            } else {
                setPushSetting(mLikeCheckbox.isChecked(), mCommentCheckbox.isChecked(), mAtCheckbox.isChecked());
            }
        }
        super.onStop();
    }

    private void setPushSetting(boolean like, boolean comment, boolean at) {
        // Values are stored locally before the request, and nothing here handles the reply, so
        // AppSettings holds the new values even if the update fails.
        AppSettings.setPushLikeEnabled(like);
        AppSettings.setPushCommentEnabled(comment);
        AppSettings.setPushAtEnabled(at);
        ApiProvider
            .getService()
            .updatePushSetting(
                    NumberUtil2.parseLong(UserSession.getCurrentUserId()),
                    like, comment, at
            )
            .compose(SchedulerTransformers.ioToMain())
            .subscribe(ResultSubscriber.emptySubscriber());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The parameter names the switch that was turned off: like maps to type attitude, comment
        // to comment, and at to at. Turning a switch on logs nothing.
        Map<String, String> map = new ArrayMap<>();
        switch (buttonView.getId()) {
            case R.id.like_checkbox:
                if (!isChecked) {
                    map.put("type", "attitude");
                }
                break;
            case R.id.comment_checkbox:
                if (!isChecked) {
                    map.put("type", "comment");
                }
                break;
            case R.id.at_checkbox:
                if (!isChecked) {
                    map.put("type", "at");
                }
                break;
            default:
                break;
        }
        if (!isChecked) {
            DataCollectionManager.onEventWithParams(getPageId(), "1089", map);
        }
    }
}
