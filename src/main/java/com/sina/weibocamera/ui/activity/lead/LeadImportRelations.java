/*
 * Welcome screen that offers to import the user's friends. Confirming fires the import request and
 * routes onward through LeadImportInterestActivity.jumpByAccount without waiting for a reply. The
 * action bar's right button opens a bottom sheet, and its second item skips the import along the
 * same route. Back presses and gesture-back are both disabled. openNextPage is the static entry
 * point that decides whether an account sees this screen, the interest screen or MainActivity.
 */
package com.sina.weibocamera.ui.activity.lead;

import com.sina.weibocamera.common.base.BaseApplication;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.BodyParseRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.request.GetImportFriendShip;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.common.view.dialog.BottomSheetDialog;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.speeder.JumpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadImportRelations extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.confirm_btn)
    TextView mConfirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_import_welcome);
        ButterKnife.bind(this);

        mConfirmButton.setOnClickListener(this);
    }

    @Override
    protected boolean isSupportGestureBack(MotionEvent event) {
        // Returns false for every event, turning off the base activity's gesture-back on this
        // screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The request is started before the jump, and its callbacks do nothing, so its
                // outcome never affects navigation.
                importFriends(new GetImportFriendShip(true));
                LeadImportInterestActivity.jumpByAccount(this, BaseApplication.instance.getCurrentAccount());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onActionBarRightButtonClick(View v) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setItems(getResources().getString(R.string.value_lead_welcome_giveup_dialog_title),
                getResources().getString(R.string.value_lead_welcome_giveup_dialog_confirm));
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // Position 0 is the title entry and does nothing. Only position 1, the confirm
                    // entry, dismisses the sheet and moves on.
                    case 1:
                        dialog.dismiss();
                        LeadImportInterestActivity.jumpByAccount(LeadImportRelations.this, BaseApplication.instance.getCurrentAccount());
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
    }

    private void importFriends(final GetImportFriendShip requestParams) {
        // The GetImportFriendShip params are encoded into the url's query string.
        final String url = RequestBuilder.build(ApiConfig.BASE_URL + "/friendships/import", requestParams);

        new BodyParseRequest<String>(url) {

            @Override
            protected void onSuccess(ApiResponse<String> response) {
            }

            @Override
            protected void onFailure(Exception exception) {
            }

            @Override
            protected String parseBody(String body, JSONObject optJSONObject) throws JSONException {
                // The body is never parsed, so the response carries no data back.
                return null;
            }
        }.execute();
    }

    /**
     * Order matters here. An account that is both an old camera user and a first login is caught
     * by the first check and sees this page. From this page, jumpByAccount then sends either kind
     * to the interest screen.
     */
    public static void openNextPage(Activity activity, DAccount account) {

        if (account.isOldCameraUser()) {
            JumpUtils.jumpTo(activity, LeadImportRelations.class);
        } else if (account.isFirstLogin()) {
            JumpUtils.jumpTo(activity, LeadImportInterestActivity.class);
        } else {
            JumpUtils.jumpTo(activity, MainActivity.class);
        }
    }
}
