/*
 * Logs in automatically. It builds a LeadPresenter with the current account's SDK info and
 * registers itself as that presenter's request callback. In the same onCreate it jumps to
 * MainActivity, passing on the launching intent's extras. A successful response or a request error
 * closes the activity. A failed RLogin whose failed response asks for a forced logout opens
 * LeaderActivity with the server's message. Every key press is swallowed.
 */
package com.sina.weibocamera.ui.activity.lead;

import com.sina.weibocamera.common.base.BaseApplication;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sina.weibocamera.model.json.RLogin;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.JumpUtils;

import org.json.JSONObject;

public class AutoLoginActivity extends BaseActivity implements BModel.IModelCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LeadPresenter presenter = new LeadPresenter(this);
        // The callback has to be set before init, so that responses to any request started by init
        // reach this activity.
        presenter.setModelCallback(this);
        presenter.init(BaseApplication.instance.getCurrentAccount().mSDKInfo);

        JumpUtils.jumpTo(this, null, MainActivity.class, getIntent().getExtras());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, back included, so the user cannot leave this screen
        // by key while the login runs.
        return true;
    }

    public void onActionBarLeftButtonClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestStart(BRequest request) {

    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        finish();
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        // Only RLogin failures are handled here. Any other failed request, and an RLogin failure
        // without a forced-logout flag, leaves the activity open.
        if (request instanceof RLogin) {
            RLogin rLogin = (RLogin) request;
            if (rLogin.getFailedResponse() != null && rLogin.getFailedResponse().isNeedForceLogOut()) {
                LeaderActivity.launchWithErrorMsg(this, rLogin.getFailedResponse().getMessage());
            }
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception exception) {
        finish();
    }
}
