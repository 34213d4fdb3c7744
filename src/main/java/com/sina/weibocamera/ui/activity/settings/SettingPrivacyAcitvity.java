/*
 * Edits two privacy switches for the signed-in user: whether good photos are shown, as a checkbox,
 * and who may comment, as a text row that opens a two-choice dialog. On open, it requests the
 * server values, and on success it writes them to PrivacyPrefs and the views. If the request fails
 * or errors, it falls back to the values stored in PrivacyPrefs. Toggling the checkbox sends both
 * switches to the server at once, taking the comment value from PrivacyPrefs. After a successful
 * set, the comment text and preference are updated from currentValue.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonSwitches;
import com.sina.weibocamera.model.request.RGetPrivateSwitches;
import com.sina.weibocamera.model.request.RSetPrivateSwitches;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BActivity;
import com.sina.weibocamera.utils.speeder.BRequest;

import org.json.JSONObject;

/**
 * @Description 个人评论隐私设置页
 */
public class SettingPrivacyAcitvity extends BActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private CheckBox checkBox;
    private TextView detailsText;
    private String[] choices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_privacy_activity);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        detailsText = (TextView) findViewById(R.id.details2);
        detailsText.setOnClickListener(this);
        // The array must hold at least two entries, because choices[0] and choices[1] are indexed
        // directly below.
        choices = getResources().getStringArray(R.array.comment_choice_list);
        // Whenever a setChecked call below changes the box, including calls that apply stored
        // values, onCheckedChanged runs and sends RSetPrivateSwitches.
        checkBox.setOnCheckedChangeListener(this);
        getModel().performRequest(RGetPrivateSwitches.build());
    }

    private void showChoiceDialog() {
        //自定义item
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(null);
        // The items listed in the dialog come from the same array that labels detailsText.
        builder.setItems(choices, new CommentChoiceListener(this));
        builder.setNegativeButton(R.string.value_com_cancel, new CancelClickListener(this));
        builder.create().show();
    }

    /**
     * The comment value sent with the pending set request, as a string. After a successful set it
     * is compared only with "0" and "1". Any other value, or null, leaves the text and preference
     * unchanged.
     */
    String currentValue;

    /**
     * Rebuilds the views from PrivacyPrefs. Only comment settings 0 and 1 change the text. Any
     * other stored value leaves detailsText as it was.
     */
    void refreshSwitchState() {
        checkBox.setChecked(PrivacyPrefs.isShowGoodPhoto(this));
        switch (PrivacyPrefs.getCommentSetting(this)) {

            case 0:

                detailsText.setText(choices[0]);
                break;

            case 1:

                detailsText.setText(choices[1]);
                break;

        }
    }

    @Override
    public void onResponseError(BRequest request, Exception exception) {
        super.onResponseError(request, exception);
        refreshSwitchState();
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject json) {
        super.onResponseFailed(request, json);
        refreshSwitchState();
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject json) {
        super.onResponseSuccess(request, json);

        if (request instanceof RGetPrivateSwitches) {
            JsonSwitches successResponse = (JsonSwitches) request.getSuccessResponse();
            if (successResponse == null) {
                refreshSwitchState();
                return;
            }

            // The listener is detached while the server value is applied, so the change does not
            // send an RSetPrivateSwitches request back to the server. It is attached again right
            // after.
            checkBox.setOnCheckedChangeListener(null);
            // parseInt throws NumberFormatException if the field is missing or not a number. Any
            // value other than 0, for example "2", checks the box.
            if (Integer.parseInt(successResponse.has_show_good_photo) ==0)
                checkBox.setChecked(false);
            else
                checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(this);
            // Written after setChecked, so the preference matches exactly what the box now shows.
            PrivacyPrefs.setShowGoodPhoto(this, checkBox.isChecked());

            int feedAllComment = Integer.parseInt(successResponse.feed_all_comment);
            PrivacyPrefs.setCommentSetting(this, feedAllComment);
            // Only 1 selects the second label. 0 and any other value, for example 2, show
            // choices[0], while the raw number is still stored in prefs.
            switch (feedAllComment) {
                case 1:
                    detailsText.setText(choices[1]);
                    break;
                default:
                    detailsText.setText(choices[0]);
                    break;
            }
        } else if (request instanceof RSetPrivateSwitches) {
            // The response is dereferenced directly, so this branch depends on the set request
            // always providing a success response.
            DSimpleResponse response = (DSimpleResponse) request.getSuccessResponse();
            /**
             * 设置成功
             */
            if (response.isSuccess()) {
                if ("0".equals(currentValue)) {
                    detailsText.setText(choices[0]);
                    PrivacyPrefs.setCommentSetting(this, 0);
                } else if ("1".equals(currentValue)) {
                    detailsText.setText(choices[1]);
                    PrivacyPrefs.setCommentSetting(this, 1);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox:
                // The server gets the switch as the string "1" or "0". The comment setting is sent
                // at its current stored value so that it is not changed along the way.
                String has_show_good_photo = "0";
                if (isChecked) {
                    has_show_good_photo = "1";
                }
                String feed_all_comment = String.valueOf(PrivacyPrefs.getCommentSetting(this));
                getModel().performRequest(RSetPrivateSwitches.build(has_show_good_photo, feed_all_comment));
                // The preference is updated as soon as the request is sent, not when the server
                // answers. If the set request fails, onResponseFailed or onResponseError calls
                // refreshSwitchState, which reads this already-updated value.
                PrivacyPrefs.setShowGoodPhoto(this, isChecked);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.details2:
                showChoiceDialog();
                break;
        }
    }
}
