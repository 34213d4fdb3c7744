/*
 * Full-screen compose screen for sharing a video feed to Weibo with optional text. The feed and a
 * uuid arrive as intent extras. The text field accepts emotions and @-mentions, taken from a
 * friend picker opened by a button or by typing "@". mInputState tracks whether the keyboard, the
 * emotion panel or neither is active, and is coordinated through the keyboard observer callbacks
 * and short delayed posts. mActivityState decides whether onResume and onPause post a
 * VideoPauseEvent for the uuid. Sending checks the network and the text length, hands the text to
 * FeedActions, and finishes shortly afterwards.
 */
package com.sina.weibocamera.ui.activity.video;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.KeyboardObserver;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.TextLengthUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.VideoPauseEvent;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.utils.FeedActions;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;

/**
 * 视频feed分享微博页
 */
public class VideoFeedShareWBActivity extends BaseActivity implements KeyboardObserver.KeyboardListener {
    /**
     * Active input panel: none, soft keyboard, or emotion panel. It starts as WORDS because
     * onCreate opens the keyboard.
     */
    private static final int INPUT_STATE_NONE = 0;
    private static final int INPUT_STATE_WORDS = 1;
    private static final int INPUT_STATE_EMOTION = 2;
    private int mInputState = INPUT_STATE_WORDS;

    /**
     * STATE_INIT marks the first onResume. STATE_FINISH is set before closing so onPause skips its
     * event. STATE_NORMAL covers every other pause or resume.
     */
    private static final int STATE_INIT = 257;
    private static final int STATE_NORMAL = 258;
    private static final int STATE_FINISH = 259;
    private int mActivityState = STATE_INIT;

    public static final String TAG_FEED = "tag_feed";
    public static final String TAG_UUID = "tag_uuid";

    /**
     * Picker opened by the @ button, or by typing "@". onActivityResult adds an "@" prefix only
     * for the button code.
     */
    private static final int REQUEST_AT_CODE = 9001;
    private static final int REQUEST_INPUT_AT_CODE = 9002;
    @BindView(R.id.input_root)
    View mRootView;
    @BindView(R.id.share_edit)
    EditText mEditText;
    @BindView(R.id.send_btn)
    TextView mSendButton;
    @BindView(R.id.emotion_btn)
    ImageView mEmotionButton;
    @BindView(R.id.at_btn)
    ImageView mAtButton;
    @BindView(R.id.input_toolbar_layout)
    LinearLayout mInputToolBar;
    @BindView(R.id.emotion_view)
    EmotionView mEmotionView;
    @BindView(R.id.bottom_layout)
    LinearLayout mBottomLayout;
    private KeyboardObserver mKeyboardWatcher;
    /**
     * While true, a text change cannot open the picker. It is set around programmatic edits and
     * cleared by the next change that is not a plain growth.
     */
    private boolean noAutoJump;
    private Feed mFeed;
    private String mJumpUUID;

    public static final int REQUEST_CODE = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share_wb);
        //隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);
        mFeed = (Feed) getIntent().getSerializableExtra(TAG_FEED);
        mJumpUUID = getIntent().getStringExtra(TAG_UUID);

        initView();
        // Opens the keyboard at once, matching the initial WORDS state.
        KeyboardUtils.showKeyboard(mEditText);
        // Watches mRootView for keyboard open and close. The listener is removed in onDestroy.
        mKeyboardWatcher = new KeyboardObserver(this, mRootView);
        mKeyboardWatcher.register(this);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public String getPageId() {
        return "30000118";
    }

    private void initView() {
        // Reapplies the fullscreen flag on every focus change, since showing the keyboard may
        // bring the status bar back.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN));

        // Touching the field switches back to typing. Returning false lets the EditText still
        // handle the touch itself.
        mEditText.setOnTouchListener((v, event) -> {
            mEditText.requestFocus();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            mEmotionView.setVisibility(View.GONE);
            mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
            mInputState = INPUT_STATE_WORDS;
            return false;
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only growing edits are checked. For example, typing "@" at the end, or pasting
                // "hi @x", opens the picker. Deletions and replacements clear noAutoJump instead.
                // Because the text grew, count is at least 1, so the last typed character exists.
                if (count > before && !noAutoJump) {
                    if ((('@' == s.toString().charAt(start + count - 1)) ||
                            (s.toString().substring(start, start + count).contains("@")))) {
                        // Set to NORMAL rather than FINISH so onPause still posts its event while
                        // the picker is in front.
                        mActivityState = STATE_NORMAL;
                        KeyboardUtils.hideKeyboard(VideoFeedShareWBActivity.this);
                        ARouter.getInstance().build("/main/at_friends")
                                .navigation(VideoFeedShareWBActivity.this, REQUEST_INPUT_AT_CODE);
                    }
                } else {
                    noAutoJump = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSendButton.setOnClickListener(v -> {
            if (!NetworkUtils.isConnected(VideoFeedShareWBActivity.this)) {
                ToastUtils.showToast(R.string.network_error);
            } else if (TextLengthUtils.getWeiboLength(mEditText.getText().toString()) > 280) {
                ToastUtils.showToast(R.string.delete_content_to_limit_number);
            } else {
                // 点击分享
                mEmotionView.setVisibility(View.GONE);
                mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
                String input = null;
                // Empty text is passed as null to the share call.
                if (mEditText.getText() != null && !TextUtils.isEmpty(mEditText.getText().toString())) {
                    input = mEditText.getText().toString();
                }
                FeedActions.shareToWeiboWithText(this, mFeed, input);
                KeyboardUtils.hideKeyboard(VideoFeedShareWBActivity.this);
                // FINISH is set before closing so onPause posts no event.
                mActivityState = STATE_FINISH;
                // The finish waits 500 ms after the keyboard is hidden.
                mSendButton.postDelayed(VideoFeedShareWBActivity.this::finish, 500);
            }
        });

        mAtButton.setOnClickListener(v -> {
            mActivityState = STATE_NORMAL;
            KeyboardUtils.hideKeyboard(VideoFeedShareWBActivity.this);
            ARouter.getInstance().build("/main/at_friends")
                    .navigation(this, REQUEST_AT_CODE);
        });

        mEmotionButton.setOnClickListener(v -> {
            // Panel visible: hide it and reopen the keyboard 100 ms later. Panel hidden: set
            // EMOTION before hiding the keyboard, so onKeyboardClose also shows the panel.
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
                new Handler().postDelayed(() -> {
                    KeyboardUtils.showKeyboard(mEditText);
                    mInputState = INPUT_STATE_WORDS;
                }, 100);
            } else {
                KeyboardUtils.hideKeyboard(VideoFeedShareWBActivity.this);
                mInputState = INPUT_STATE_EMOTION;
                mInputToolBar.postDelayed(() -> {
                    mEmotionView.setVisibility(View.VISIBLE);
                    mEmotionButton.setImageResource(R.drawable.keyboard_normal);
                }, 100);
            }
        });
        Paint.FontMetrics fontMetrics = mEditText.getPaint().getFontMetrics();
        // Emotion size is the font height from top to descent, rounded up, plus 2. For example,
        // top -30.4 and descent 8.1 give 38.5, which rounds up to 39 and becomes 41.
        int emotionSize = 2 + (int) Math.ceil((fontMetrics.descent - fontMetrics.top));
        mEmotionView.setListener(new EmotionView.OnEmotionClickListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                // Blocks the picker for the insert's text change. onTextChanged clears the flag in
                // that branch, and it is cleared here again in any case.
                noAutoJump = true;
                int start = mEditText.getSelectionStart();
                SpannableString spannable = LocalEmotionRepo.addEmotion(VideoFeedShareWBActivity.this, emotion, emotionSize);
                Editable editable = mEditText.getText();
                // Inserts at the cursor when it lies inside the text; otherwise, at the end or
                // with no selection (-1), appends.
                if (start >= 0 && start < editable.length()) {
                    editable.insert(start, spannable);
                } else {
                    editable.append(spannable);
                }
                noAutoJump = false;
            }

            @Override
            public void onDeleteClick() {
                noAutoJump = true;
                // Deletes by sending a DEL key-down to the field, so removal follows the field's
                // normal backspace handling.
                mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                noAutoJump = false;
            }
        });
        // An empty click listener makes the bottom layout consume taps, so they don't fall through
        // to the scroll area's close handling.
        mBottomLayout.setOnClickListener(v -> {
        });
        // Tap release on the area outside the input. Empty text closes the screen. With text, the
        // first tap collapses all input to NONE and a second tap closes. Returning true consumes
        // the event.
        findViewById(R.id.scroll_content).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                    if (mInputState == INPUT_STATE_NONE) {
                        mActivityState = STATE_FINISH;
                        finish();
                    } else {
                        mEmotionView.setVisibility(View.GONE);
                        mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
                        KeyboardUtils.hideKeyboard(VideoFeedShareWBActivity.this);
                        mInputState = INPUT_STATE_NONE;
                    }
                } else {
                    mActivityState = STATE_FINISH;
                    finish();
                }
            }
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActivityState != STATE_INIT) {
            // Posted on every resume except the first, for example on returning from the picker.
            EventBusUtils.postEvent(new VideoPauseEvent(mJumpUUID, true));
        }
        mActivityState = STATE_NORMAL;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause that is not a finish posts the event with false.
        if (mActivityState != STATE_FINISH) {
            EventBusUtils.postEvent(new VideoPauseEvent(mJumpUUID, false));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKeyboardWatcher.unregister();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT_CODE || requestCode == REQUEST_INPUT_AT_CODE) {
            // Set before the result is inserted, so the inserted name cannot reopen the picker.
            noAutoJump = true;
            if (resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra("key_result_name");
                String type = data.getStringExtra("key_result_type");
                if (TagItem.TagType.user.toString().equals(type)) {
                    // Button picks get an "@" prefix if missing. Typed picks do not, because the
                    // text already holds the typed "@". For example, a button pick of "bob" with
                    // the cursor at 5 inserts "@bob " at 5.
                    if (!name.startsWith("@") && requestCode != REQUEST_INPUT_AT_CODE) {
                        name = "@" + name;
                    }
                    int idx = mEditText.getSelectionStart();
                    mEditText.getText().insert(idx, name + " ");
                }
                // After any OK result the cursor moves to the end of the text.
                mEditText.setSelection(mEditText.getText().length());
            }
            if (mEmotionView.getVisibility() != View.VISIBLE) {// emotion is invisible, show keyboard
                KeyboardUtils.showKeyboard(mEditText);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KeyboardUtils.hideKeyboard(VideoFeedShareWBActivity.this);
        // FINISH is set so onPause posts no event. finish() here runs the override with no
        // transition.
        mActivityState = STATE_FINISH;
        finish();
    }

    @Override
    public void onKeyboardOpen(int keyBoardHeight) {
        // A keyboard appearing while the emotion panel is shown is hidden again; otherwise input
        // switches to typing.
        if (mEmotionView.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(VideoFeedShareWBActivity.this);
        } else {
            mInputState = INPUT_STATE_WORDS;
            mEditText.requestFocus();
            mEmotionView.setVisibility(View.GONE);
            mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        }
    }

    @Override
    public void onKeyboardClose() {
        // Waits 50 ms, then shows the panel if EMOTION was chosen; otherwise marks that no input
        // is active.
        mInputToolBar.postDelayed(() -> {
            if (mInputState == INPUT_STATE_EMOTION) {
                mEmotionView.setVisibility(View.VISIBLE);
                mEmotionButton.setImageResource(R.drawable.keyboard_normal);
            } else {
                mInputState = INPUT_STATE_NONE;
            }
        }, 50);
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation. The send, back and outside-tap paths all close through this
        // override.
        overridePendingTransition(0, 0);
    }
}
