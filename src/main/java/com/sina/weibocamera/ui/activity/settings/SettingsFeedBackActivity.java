/*
 * Lets the user type up to 300 characters of feedback and sends it, prefixed with the device
 * model, to /setting/feedback. The activity watches its own edit field: beforeTextChanged saves
 * the old text so that afterTextChanged can restore it when the limit is passed. afterTextChanged
 * also updates the remaining-count label and the send button's colour. The next button and the
 * keyboard's send action both call submitFeedback, which builds a PostFeedBack for sendFeedback; a
 * success closes the screen after a short delay.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.StringRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.request.PostFeedBack;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.Map;

/**
 * @Description : 意见反馈
 */
public class SettingsFeedBackActivity extends BaseActivity implements TextWatcher, Runnable {

    @BindView(R.id.back)
    TextView mBackView;

    @BindView(R.id.next)
    TextView mNextView;

    @BindView(R.id.edit_counter)
    TextView mCounter;

    @BindView(R.id.edittext)
    EditText mEditText;

    /**
     * Holds the text before the current edit, so an edit that passes 300 characters can be undone.
     */
    private String mPreviousText;

    /**
     * Runs the delayed keyboard show and the delayed close after a successful send.
     */
    private DelayedHandler mHandler = new DelayedHandler();

    @Override
    public void afterTextChanged(Editable text) {
        int len = text.toString().length();
        if (len > 300) { // 超过300字时恢复为修改前的内容
            // setText fires this watcher again with the old text, which has at most 300
            // characters, so the nested call sets the counter. Example: 298 characters plus a
            // 5-character paste gives 303; the text goes back to 298 and the counter shows 2.
            mEditText.setText(mPreviousText);
            mEditText.setSelection(mEditText.getText().toString().length());
        } else {
            mCounter.setText(String.format(getResources().getString(R.string.format_camera_upload_edit_words), 300 - len));
        }

        // An empty field turns the send label grey and any text turns it red; initListeners sets
        // the same grey before any typing.
        if (len == 0) {
            mNextView.setTextColor(ContextCompat.getColor(this, R.color.emotion_text_normal));
        } else {
            mNextView.setTextColor(ContextCompat.getColor(this, R.color.camera_red));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Reads the field itself, before the change lands in it.
        mPreviousText = mEditText.getText().toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_feedback_act);
        ButterKnife.bind(this);
        initListeners();
    }

    private void initListeners() {
        // The counter starts at the full 300 before any text change.
        mCounter.setText(String.format(getResources().getString(R.string.format_camera_upload_edit_words), 300));
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(SettingsFeedBackActivity.this);
                finish();
            }
        });

        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        mNextView.setTextColor(ContextCompat.getColor(this, R.color.emotion_text_normal));

        mEditText.requestFocusFromTouch();
        mEditText.addTextChangedListener(this);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send action submits just like the next button. Returning true marks it
        // handled; other actions return false.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        submitFeedback();
                        flag = true;
                        break;
                }
                return flag;
            }
        });

        // 延迟弹出软键盘
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(mEditText);
            }
        }, 200);
    }

    @Override
    public void run() {
        // Shows the keyboard on the edit field, the same step the delayed task in initListeners
        // takes.
        KeyboardUtils.showKeyboard(mEditText);
    }

    private void sendFeedback(final PostFeedBack mPostFeedBack) {
        // With no network nothing is sent, and the text stays in the field.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
        } else {
            final String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/setting/feedback", null);
            // The URL is built without params; the body params come from getParams below.
            new StringRequest(1, url, null) {

                @Override
                protected void onResponse(ApiResponse<String> response) {
                    if (response.code == 0) {
                        ToastUtils.showShortIconToast( R.string.feed_success,  R.drawable.publish_toast_icon_success);
                        KeyboardUtils.hideKeyboard(SettingsFeedBackActivity.this);
                        // The toast and the hidden keyboard come first, and the screen closes 300
                        // ms later.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 300);
                    } else {
                        ToastUtils.showShortTextToast( R.string.feed_fail);
                    }
                }

                @Override
                protected void onError(Exception e) {
                    // On any failure the screen stays open with the text, so the user can send
                    // again.
                    ToastUtils.showShortTextToast( R.string.feed_fail);
                }

                @Override
                protected Map<String, String> getParams() {
                    return mPostFeedBack.getTextParams();
                }
            }.execute();
        }
    }

    /**
     * @Description: 提交意见反馈
     */
    private void submitFeedback() {
        String content = mEditText.getText().toString();
        // Empty text is refused before any request; text made only of spaces passes this check.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortTextToast( "反馈的内容不能为空");
        } else {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                // Example: device model X and text "hi" give "型号:X反馈内容:hi". With no model the text
                // is sent as typed. The prefix is added after the 300-character check, so the sent
                // text can exceed 300.
                content = "型号:" + model + "反馈内容:" + content;
            }
            PostFeedBack mPostFeedBack = new PostFeedBack(content);
            sendFeedback(mPostFeedBack);
        }
    }

    // 隐藏软键盘
    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, including when the screen closes after a send.
        KeyboardUtils.hideKeyboard(SettingsFeedBackActivity.this);

    }

}
