/*
 * Shows and changes one comment privacy choice, picked from two entries of a string array. On
 * creation it asks the server for the current value, stores it in AppSettings and shows the
 * matching entry. When offline or on a failed request, it shows the locally stored value instead.
 * Picking an entry from a bottom sheet sends it to the server, and only a successful reply writes
 * it to AppSettings. Every path then redraws the label from AppSettings, so the label shows the
 * last value that was stored.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.dialog.BottomSheetDialog;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.response.PrivacyResponse;

import java.util.ArrayList;

public class SettingPrivacyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values stored through AppSettings.setPrivacyFeedComment and sent to the server as decimal
     * text. ALL pairs with entry 0 of the choice array and FOLLOWED with entry 1.
     */
    public static final int ALL = 0;
    public static final int FOLLOWED = 1;

    @BindView(R.id.details)
    TextView mDetails;

    private String[] mDetailsArr;

    /**
     * The choice last picked in the sheet, which the item listener passes straight to
     * doSetPrivacy.
     */
    private int mCurrentComment;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public String getPageId() {
        return "30000212";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_privacy);
        ButterKnife.bind(this);
        setTitle(R.string.privacy);

        mDetails.setOnClickListener(this);
        mDetailsArr = getResources().getStringArray(R.array.comment_choice_list);
        doGetPrivacy();

    }

    /**
     * Sets the label from the stored value: 0 shows entry 0, 1 shows entry 1, and any other value
     * leaves the label unchanged.
     */
    void readLocalCache(){
        switch (AppSettings.getPrivacyFeedComment()){
            case ALL:
                mDetails.setText(mDetailsArr[0]);
                break;
            case FOLLOWED:
                mDetails.setText(mDetailsArr[1]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.details:
                ArrayList<BottomSheetDialog.SheetItem> items = new ArrayList<>();
                for (String str : mDetailsArr) {
                    BottomSheetDialog.SheetItem sheetItem = new BottomSheetDialog.SheetItem();
                    sheetItem.text = str;
                    sheetItem.textColor = Color.WHITE;
                    items.add(sheetItem);
                }
                new BottomSheetDialog(this)
                        .setItems(items)
                        .setOnItemClickListener((parent, view, position, id) -> {
                            // Starts from the stored value, so a position other than 0 or 1
                            // resends the current setting instead of an earlier pick.
                            mCurrentComment = AppSettings.getPrivacyFeedComment();
                            if (position == 0){
                                mCurrentComment = ALL;
                            } else if (position == 1){
                                mCurrentComment = FOLLOWED;
                            }
                            doSetPrivacy(mCurrentComment);
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    private void doGetPrivacy() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            readLocalCache();
        } else {
            ApiProvider
                .getService()
                .getPrivacy()
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<PrivacyResponse>(this) {
                        @Override
                        protected void onSuccess(PrivacyResponse response) {
                            // The server flag "1" is stored as FOLLOWED and shown as entry 1. Any
                            // other string, such as "0", is stored as ALL and shown as entry 0.
                            if (response.isAllowComment.equals("1")) {
                                AppSettings.setPrivacyFeedComment(FOLLOWED);
                                mDetails.setText(mDetailsArr[1]);
                            } else {
                                AppSettings.setPrivacyFeedComment(ALL);
                                mDetails.setText(mDetailsArr[0]);
                            }
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            readLocalCache();
                            return super.showError(e);
                        }
                });
        }
    }

    private void doSetPrivacy(int comment) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            readLocalCache();
        } else {
            ApiProvider
                .getService()
                .setPrivacy(String.valueOf(comment))
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(this){
                    @Override
                    protected void onSuccess(BaseResult result) {
                        // The stored value changes only once the server accepts it. Here comment
                        // is the parameter captured by this subscriber.
                        AppSettings.setPrivacyFeedComment(comment);
                        readLocalCache();
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        readLocalCache();
                        return super.showError(e);
                    }
                });
        }
    }
}
