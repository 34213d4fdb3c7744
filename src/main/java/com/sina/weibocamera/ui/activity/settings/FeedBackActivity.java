/*
 * Takes free-text feedback and keeps a remaining-characters counter and the commit button in step
 * with the text. On commit it sends the trimmed text with the device model through the API
 * service. The text watcher calls updateCounter after every edit, and onCreate calls it once so
 * the counter and button are right before any typing. A successful send shows a toast and closes
 * the screen; other outcomes are handled by ResultSubscriber.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.manager.api.ApiProvider;

/**
 * Sends the user's feedback with the phone model to the server. The layout limits the text to
 * MAX_LENGTH characters, and the counter shows how many are left.
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * The counter subtracts the current length from this value, so it matches the text field's
     * limit only while both hold the same number.
     */
    private static final int MAX_LENGTH = 300;

    @BindView(R.id.toolbar_commit)
    TextView mCommitBtn;
    @BindView(R.id.feedback_counter)
    TextView mCounter;
    @BindView(R.id.feedback_edit_text)
    EditText mEditText;
    @BindView(R.id.feedback_tip)
    TextView mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });
        updateCounter();
    }

    private void updateCounter() {
        // Example: with 12 characters typed the counter shows 288 left. The button is enabled on
        // the raw length, so text made only of spaces enables it, and the commit check below then
        // stops it.
        mCounter.setText(getString(R.string.format_camera_upload_edit_words, MAX_LENGTH - mEditText.length()));
        mCommitBtn.setEnabled(mEditText.length() > 0);
    }

    @OnClick(R.id.toolbar_commit)
    void onCommitClick() {
        // The text is trimmed before the empty test, so whitespace-only text gets the
        // empty-feedback toast and sends no request.
        String content = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(R.string.feedback_empty);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        } else {
            // The request runs on an IO thread and its result comes back on the main thread, where
            // the toast and finish run.
            ApiProvider
                .getService()
                .sendFeedback(content, Build.MODEL)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        ToastUtils.showToast(R.string.feed_success);
                        finish();
                    }
                });
        }
    }

    @OnClick(R.id.toolbar_back)
    void onBackClick() {
        finish();
    }
}
