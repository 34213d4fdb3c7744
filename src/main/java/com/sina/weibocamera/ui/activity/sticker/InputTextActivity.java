/*
 * Full-screen text editor whose mode comes from EXTRA_TYPE inside "EXTRA_BUNDLE": type 1 edits
 * plain text with a tag and a 140 limit, and type 2 edits a sticker whose frame edit info gives
 * the limit and the default text. A TextWatcher keeps a weighted length and the current text. The
 * right action-bar button checks that length against the limit and returns extras shaped for the
 * mode, and the left button cancels.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.utils.speeder.ToastUtils;

public class InputTextActivity extends BaseActivity {
    private int type;

    @BindView(R.id.count)
    TextView mCountTextView;
    @BindView(R.id.edit)
    EditText mEditText;
    @BindView(R.id.max_count)
    TextView mMaxCountTextView;

    /**
     * Weighted length: characters 0x0391 to 0xFFE5 count 1, characters 0x00 to 0xFF count 0.5, and
     * the rest count 0.
     */
    float textLength = 0;
    private String text;

    private JsonSticker sticker;

    private int tag;

    private int maxLength;

    /**
     * Must run after binding, since it writes into mEditText and mMaxCountTextView; because the
     * watcher is already attached, setting preset text also initialises textLength, text and the
     * counter.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("EXTRA_BUNDLE");
            if (bundle != null) {
                type = bundle.getInt("EXTRA_TYPE");
                if (type == 2) {
                    sticker = (JsonSticker) bundle.getSerializable("STICKER");
                    if (sticker != null && sticker.getFrameEditInfo() != null) {
                        JsonSticker.FrameEditInfo frameEditInfo = sticker.getFrameEditInfo();
                        if (TextUtils.isEmpty(frameEditInfo.getTextMaxLen())) {
                            // An empty limit becomes 0, so any text weighing 1 or more is refused;
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // value.
                            maxLength = 0;
                        } else {
                            maxLength = Integer.parseInt(frameEditInfo.getTextMaxLen());
                        }
                        text = frameEditInfo.getTextDefault();
                    }
                } else if (type == 1) {
                    maxLength = 140;
                    tag = bundle.getInt("EXTRA_TAG", 0);
                    text = bundle.getString("EXTRA_TEXT");
                }
                if (!TextUtils.isEmpty(text)) {
                    mEditText.setText(text);
                    // The cursor is moved to the end of the preset text.
                    mEditText.setSelection(text.length());
                }
                // Shows the limit as, e.g., "/140".
                mMaxCountTextView.setText("/" + maxLength);
            }
        }
    }

    private void setupEditText() {
        mEditText.addTextChangedListener(textWatcher);
        mEditText.requestFocus();
    }

    public void onActionBarLeftButtonClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onActionBarRightButtonClick(View v) {
        // The truncated length is compared, so a weight of 140.5 passes a 140 limit while 141 does
        // not.
        if ((int)textLength > maxLength) {
            ToastUtils.showShortTextToast(String.format(getString(R.string.input_text_limit), maxLength));
        } else {
            Intent data = new Intent();
            data.putExtra("EXTRA_TYPE", type);
            if (type == 1) {
                data.putExtra("EXTRA_TAG", tag);
                // text holds the last value seen by the watcher; it is null when nothing was
                // preset or typed.
                data.putExtra("EXTRA_TEXT", text);
            } else if (type == 2) {
                if (sticker != null && sticker.getFrameEditInfo() != null) {
                    // The sticker is changed in place and then returned under the same "STICKER"
                    // key it arrived with.
                    sticker.getFrameEditInfo().setTextDefault(text);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("STICKER", sticker);
                data.putExtra("EXTRA_BUNDLE", bundle);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = mEditText.getText().toString();
            float strLength = 0;
            char[] strCharArr = editable.toCharArray();

            for (int i = 0; i < strCharArr.length; i++) {
                if (strCharArr[i] >= 0x0391 && strCharArr[i] <= 0xFFE5) {
                    strLength += 1;
                } else if (strCharArr[i] >= 0x0000 && strCharArr[i] <= 0x00FF) {
                    strLength += 0.5f;
                }
            }
            textLength = strLength;
            text = editable;

            // The counter shows the floored weight, e.g. "ab中" weighs 0.5 + 0.5 + 1 = 2.
            String str = "" + (int) Math.floor(strLength);
            mCountTextView.setText(str);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text);
        ButterKnife.bind(this);

        // The watcher is attached before the extras are loaded, so the preset text is counted.
        setupEditText();
        loadIntentExtras();
    }
}
