/*
 * Shows the app's version and channel and offers two actions: rating the app in a market app and
 * opening the official account's profile. onCreate binds the views, and setupViews fills in the
 * version text and routes both clicks to onClick, which dispatches by view id.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.BuildConfig;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.ChannelUtil;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.utils.speeder.ToastUtils;

public class SettingsAboutActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.actionbar)
    ActionBar mActionBar;
    @BindView(R.id.version)
    TextView mVersion;
    @BindView(R.id.score)
    TextView mScore;
    @BindView(R.id.official)
    TextView mOfficial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_about_act);
        ButterKnife.bind(this);
        setupViews();
    }
    
    private void setupViews() {
        // The format string receives one argument of the form name(channel), built from the
        // build's version name and the channel id.
        mVersion.setText(String.format(getResources().getString(R.string.format_about_version), 
                BuildConfig.VERSION_NAME + "(" + ChannelUtil.getChannelId() + ")"));
        mScore.setOnClickListener(this);
        mOfficial.setOnClickListener(this);
    }
    
    private void openMarket() {
        try {
            // If no installed app handles market links, startActivity throws, and the catch shows
            // a toast instead of letting the exception escape.
            Uri uri = Uri.parse("market://details?id=com.sina.weibocamera");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            ToastUtils.showShortTextToast("未找到可评分的应用商店客户端");
        }
    }
    
    private void openOfficialProfile() {
        // Opens the user page for this fixed id, then finishes this screen so it is removed from
        // the back stack.
        UserActivity.launchById(this, "1234567890");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score:
                openMarket();
                break;
            case R.id.official:
                openOfficialProfile();
                break;
            default:
                break;
        }
    }
    
    public void onActionBarLeftButtonClick(View view) {
        finish();
    }
}
