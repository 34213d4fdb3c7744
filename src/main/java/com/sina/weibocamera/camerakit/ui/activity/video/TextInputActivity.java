package com.sina.weibocamera.camerakit.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;
import com.sina.weibocamera.camerakit.ui.view.colorpick.ColorSeekView;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.KeyboardUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Text input with a colour strip, for text stickers. It opens with KEY_WORDS and KEY_COLOR when
 * given and, when closed by a tap outside the text or by hiding the keyboard, returns the text and
 * colour under the same keys.
 */
public class TextInputActivity extends BaseActivity {
    public static final String KEY_WORDS = "KEY_WORDS";
    public static final String KEY_COLOR = "KEY_COLOR";

    @BindView(R.id.edit_text)
    LimitEditText mEdit;
    @BindView(R.id.color_seek_bar)
    ColorSeekView mColorSeek;
    @BindView(R.id.text_input_root)
    RelativeLayout mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String words = intent.getStringExtra(KEY_WORDS);
        mColorSeek.setColor(intent.getIntExtra(KEY_COLOR, mColorSeek.getColor()));
        mEdit.setTextColor(mColorSeek.getColor());
        if (!TextUtils.isEmpty(words)) {
            mEdit.setText(words);
            mEdit.setSelection(words.length());
        }
        mEdit.requestFocus();
        mColorSeek.setOnColorChangedListener(color -> mEdit.setTextColor(color));

        mRootView.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(this);
            finish();
        });
        // Closes when the layout grows back, i.e. the soft keyboard was hidden.
        mRootView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (oldBottom != 0 && bottom != 0 && bottom > oldBottom) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra(KEY_WORDS, mEdit.getText().toString());
        result.putExtra(KEY_COLOR, mColorSeek.getColor());
        setResult(RESULT_OK, result);
        super.finish();
    }
}
