/*
 * Full-screen text editor for sticker text, in either a text-watermark mode or a frame mode,
 * chosen by the type in the bundle extra. initData sets the character limit and the starting text.
 * Frame mode takes both from the sticker's frame edit info; watermark mode uses a fixed 140 and
 * the passed text. A text watcher keeps a weighted length and a counter label up to date. The
 * overridden finish is the single exit: it returns the edited text, or the updated sticker in
 * frame mode, as RESULT_OK. If the weighted length is over the limit it shows a toast and stays
 * open.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ToastUtils;

public class StickerTextInputActivity extends BaseActivity {

    @BindView(R.id.count)
    TextView mCountTextView;
    @BindView(R.id.max_count)
    TextView mMaxCountTextView;
    @BindView(R.id.edit)
    EditText mEditText;
    @BindView(R.id.text_input_root)
    RelativeLayout mRootView;

    private JsonSticker mJsonSticker;

    private String mText;
    /**
     * Opaque value from the caller's bundle, returned unchanged in watermark mode.
     */
    private int mTag;
    /**
     * Limit compared against the weighted length. It stays 0 when the type is neither 1 nor 2, or
     * when frame mode has an empty max length.
     */
    private int mTextCount;

    public static final int MAX_INPUT_COUNT = 140;

    public static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_TAG = "EXTRA_TAG";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String EXTRA_STICKER = "STICKER";

    private int mType;//区分文字水印（1）和边框（2）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_text_input);
        ButterKnife.bind(this);

        // initView runs first so the watcher is attached before initData sets the starting text;
        // that setText fires the watcher and fills the counter and mRealLength.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        if (bundle == null) {
            return;
        }
        mType = bundle.getInt(EXTRA_TYPE);

        if (mType == 2) {
            mJsonSticker = (JsonSticker) bundle.getSerializable(EXTRA_STICKER);
            if (mJsonSticker != null && mJsonSticker.getFrameEditInfo() != null) {
                JsonSticker.FrameEditInfo info = mJsonSticker.getFrameEditInfo();
                // An empty max length gives a limit of 0; otherwise the string is parsed with
                // NumberUtil2.
                mTextCount = TextUtils.isEmpty(info.getTextMaxLen()) ? 0 : NumberUtil2.parseInt(info.getTextMaxLen());
                mText = info.getTextDefault();
            }
        } else if (mType == 1) {
            mTextCount = MAX_INPUT_COUNT;
            mTag = bundle.getInt(EXTRA_TAG, 0);
            mText = bundle.getString(EXTRA_TEXT);
        }

        if (!TextUtils.isEmpty(mText)) {
            mEditText.setText(mText);
            mEditText.setSelection(mText.length());
        }
        // Shows the limit as the denominator, e.g. "/140", next to the live count.
        mMaxCountTextView.setText("/" + mTextCount);
    }

    private void initView() {
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.requestFocus();

        mRootView.setOnClickListener(view -> {
            // This goes through the overridden finish, so tapping outside only closes when the
            // text is within the limit.
            KeyboardUtils.hideKeyboard(this);
            finish();
        });

        // Closes when the layout grows back, i.e. the soft keyboard was hidden
        mRootView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Zero bottoms are skipped so the first layout pass, where oldBottom is 0, does not
            // close the screen.
            if (oldBottom != 0 && bottom != 0 && bottom > oldBottom) {
                finish();
            }
        });
    }

    /**
     * Weighted length of the latest text, written by the watcher and checked by finish.
     */
    float mRealLength = 0;
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = mEditText.getText().toString();

            // Characters from 0x0391 to 0xFFE5 count 1 and characters up to 0x00FF count 0.5;
            // anything else counts nothing. For example "ab" plus one CJK character gives 0.5 +
            // 0.5 + 1 = 2.
            float realLength = 0;
            char[] charArray = text.toCharArray();
            for (char c : charArray) {
                if (c >= 0x0391 && c <= 0xFFE5) { // 如果是中文
                    realLength += 1.0;
                } else if (c <= 0x00FF) {
                    realLength += 0.5;
                }
            }
            mRealLength = realLength;
            mText = text;
            // The counter shows the floored value, so a length of 2.5 is shown as 2.
            String count = "" + (int) Math.floor(realLength);

            mCountTextView.setText(count);
        }
    };

    @Override
    public void finish() {
        // The cast truncates, so 140.5 against a limit of 140 still passes. Going over the limit
        // skips super.finish, and every close path here stays open until the text is shortened.
        if ((int) mRealLength > mTextCount) {
            ToastUtils.showToast(String.format(getString(R.string.input_text_limit), mTextCount + ""));
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TYPE, mType);
            if (mType == 1) {
                intent.putExtra(EXTRA_TAG, mTag);
                intent.putExtra(EXTRA_TEXT, mText);
            } else if (mType == 2 && mJsonSticker != null && mJsonSticker.getFrameEditInfo() != null) {
                // The edited text is written into the sticker's frame edit info, and the whole
                // sticker is sent back inside a bundle under EXTRA_BUNDLE.
                mJsonSticker.getFrameEditInfo().setTextDefault(mText);
                Bundle bundle = new Bundle();
                bundle.putSerializable(EXTRA_STICKER, mJsonSticker);
                intent.putExtra(EXTRA_BUNDLE, bundle);
            }
            setResult(RESULT_OK, intent);
            super.finish();
        }
    }
}
