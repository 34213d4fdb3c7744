/*
 * Full-screen comment composer that opens with the keyboard up and lets the user type text, insert
 * emotions from an EmotionView panel, and add @-mentions picked through the /main/at_friends
 * route, then hands the text back to its caller. Every edit is mirrored into the passed Feed's
 * tempComments, and a non-empty tempComments is loaded back into the field in onCreate. The
 * noAutoJump flag has to be set around programmatic edits so the text watcher does not treat an
 * inserted '@' as a request to open the friend picker. mActivityState decides which
 * VideoPauseEvent onResume and onPause post, and close sets it so that finishing posts none.
 */
package com.sina.weibocamera.ui.activity.comment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.sina.weibocamera.common.util.TextLengthUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.VideoPauseEvent;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;
import com.sina.weibocamera.utils.span.SpanUtils;

public class PostCommentActivity extends BaseActivity implements KeyboardObserver.KeyboardListener {
    /**
     * Request code for a picker opened by typing '@'; REQUEST_AT_CODE is used by the @ button.
     * onActivityResult prefixes '@' to the name only on the button path, since a typed '@' is
     * already in the text.
     */
    private static final int REQUEST_INPUT_AT_CODE = 9002;
    /**
     * Lifecycle states for video events: STATE_INIT until the first onResume, STATE_NORMAL
     * afterwards, and STATE_NO_PAUSE_VIDEO once close has run.
     */
    private static final int STATE_INIT = 0x101;
    private static final int STATE_NORMAL = 0x102;
    private static final int STATE_NO_PAUSE_VIDEO = 0x103;

    public static final String TAG_FEED = "tag_feed";

    public static final String REPLY_HINT = "reply_hint";
    public static final String KEY_UUID = "key_uuid";

    /**
     * Which input is active: none yet, the soft keyboard, or the emotion panel. onKeyboardClose
     * reads it to decide whether to show the panel.
     */
    private static final int INPUT_STATE_NONE = 0;
    private static final int INPUT_STATE_WORDS = 1;
    private static final int INPUT_STATE_EMOTION = 2;
    public static final int REQUEST_CODE = 10001;
    private static final int REQUEST_AT_CODE = 9001;
    @BindView(R.id.input_root)
    View mRootView;
    @BindView(R.id.reply_edit)
    EditText mEditText;
    @BindView(R.id.send_btn)
    TextView mSendButton;
    @BindView(R.id.input_layout)
    RelativeLayout mInputLayout;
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
    private Feed mFeed;

    private int mInputState = INPUT_STATE_NONE;
    private int mActivityState = STATE_INIT;
    private String mReplyName;
    private String mJumpUUID;

    private boolean mIsHasRecord;
    private boolean isShowInputLayout = false;
    private int mTextHeight;
    /**
     * True while code changes the text. The next onTextChanged that does not open the picker
     * resets it, so it suppresses at most one change.
     */
    private boolean noAutoJump;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_post_comment);
        // Views must be bound before initView, which puts listeners on them.
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);
        // initView runs before the draft is restored because it computes mTextHeight, which
        // faceableContent receives.
        initView();
        mFeed = (Feed) getIntent().getSerializableExtra(TAG_FEED);
        mReplyName = getIntent().getStringExtra(REPLY_HINT);
        mJumpUUID = getIntent().getStringExtra(KEY_UUID);
        // A saved draft takes priority over the reply hint. noAutoJump is set so that an '@' in
        // the restored text does not open the picker when setText fires the watcher.
        if (mFeed != null && !TextUtils.isEmpty(mFeed.tempComments)) {
            noAutoJump = true;
            mEditText.setHint(getString(R.string.comment_hint));
            SpannableString string = new SpannableString(mFeed.tempComments);
            SpanUtils.faceableContent(this, string, mTextHeight);
            mEditText.setText(string);
            mEditText.setSelection(string.length());
        } else if (mReplyName != null) {
            mEditText.setHint("回复 @" + mReplyName);
        }

        // Registered here and unregistered in onDestroy; it drives onKeyboardOpen and
        // onKeyboardClose.
        mKeyboardWatcher = new KeyboardObserver(this, mRootView);
        mKeyboardWatcher.register(this);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public String getPageId() {
        return "30000005";
    }

    private void initView() {
        // The pen icon is put on the field when it loses focus and removed when it gains focus.
        // Bounds are set once here because setCompoundDrawables draws using the drawable's own
        // bounds.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.pen);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        mEditText.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mInputToolBar.setVisibility(View.VISIBLE);
                mEditText.setCompoundDrawables(null, null, null, null);
                if (mReplyName != null) {
                    mEditText.setHint("回复 @" + mReplyName);
                } else {
                    mEditText.setHint(getString(R.string.comment_hint));
                }

            } else {
                mInputToolBar.setVisibility(View.VISIBLE);
                mEditText.setCompoundDrawables(drawable, null, null, null);
                if (mReplyName != null) {
                    mEditText.setHint("回复 @" + mReplyName);
                } else {
                    mEditText.setHint(getString(R.string.comment_hint));
                }
            }
        });
        // Touching the field switches back to keyboard input and hides the emotion panel.
        // Returning false lets the EditText still handle the touch, for example to place the
        // cursor.
        mEditText.setOnTouchListener((view, motionEvent) -> {
            mEditText.requestFocus();
            mInputToolBar.setVisibility(View.VISIBLE);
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
                // A typed '@' opens the friend picker unless the text was inserted programmatically
                if (count > before && !noAutoJump
                        && ('@' == s.toString().charAt(start + count - 1)
                        || s.toString().substring(start, start + count).contains("@"))) {
                    // Example: typing '@' at offset 5 gives start 5, before 0 and count 1; the
                    // char at 5 is '@', so the picker opens. Pasting "a@b" matches through the
                    // substring check. Deletions have count <= before and never trigger it.
                    mActivityState = STATE_NORMAL;
                    KeyboardUtils.hideKeyboard(PostCommentActivity.this);
                    ARouter.getInstance().build("/main/at_friends")
                            .navigation(PostCommentActivity.this,
                                    REQUEST_INPUT_AT_CODE);
                } else {
                    noAutoJump = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps mFeed.tempComments equal to the field after every change, so the Feed
                // carries the current draft.
                if (mFeed != null) {
                    if (mEditText.getText() != null) {
                        mFeed.tempComments = mEditText.getText().toString();
                    } else {
                        mFeed.tempComments = "";
                    }
                }
            }
        });


        mSendButton.setOnClickListener(view -> {
            // Blank or whitespace-only text shows a toast and the activity stays open. Text longer
            // than 280 as measured by TextLengthUtils.getLength is rejected with a toast; that
            // helper's measure may differ from String.length.
            if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                if (280 < TextLengthUtils.getLength(mEditText.getText().toString())) {
                    ToastUtils.showToast(R.string.delete_content_to_limit_number);
                    return;
                }
                KeyboardUtils.hideKeyboard(PostCommentActivity.this);
                // If the emotion panel is open, it and the toolbar are collapsed before finishing.
                if (mInputState == INPUT_STATE_EMOTION) {
                    mEmotionView.setVisibility(View.GONE);
                    mInputToolBar.setVisibility(View.GONE);
                    mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
                }
                if (mFeed != null) {
                    mFeed.tempComments = mEditText.getText().toString();
                }
                close(true);
            } else {
                ToastUtils.showToast(R.string.comment_no_data);
            }
        });

        mAtButton.setOnClickListener(view -> {
            // The keyboard is hidden before the picker opens; the pick comes back to
            // onActivityResult under REQUEST_AT_CODE.
            mActivityState = STATE_NORMAL;
            KeyboardUtils.hideKeyboard(this);
            ARouter.getInstance().build("/main/at_friends")
                    .navigation(PostCommentActivity.this, REQUEST_AT_CODE);
        });

        mEmotionButton.setOnClickListener(view -> {
            // If the panel is open, it is hidden, the keyboard is shown 100 ms later, and the
            // state becomes WORDS. If the panel is closed, the keyboard is hidden and the state
            // becomes EMOTION; onKeyboardClose then shows the panel once the keyboard has gone.
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                    KeyboardUtils.showKeyboard(mEditText);
                    mInputState = INPUT_STATE_WORDS;
                }, 100);
                mEmotionButton.setImageResource(R.drawable.input_icon_emotion);

            } else {
                KeyboardUtils.hideKeyboard(PostCommentActivity.this);
                mInputState = INPUT_STATE_EMOTION;
                mEmotionButton.setImageResource(R.drawable.keyboard_normal);
            }
        });
        Paint.FontMetrics fontMetrics = mEditText.getPaint().getFontMetrics();
        // top is negative, so descent - top spans the full glyph height. For example, descent 9.5
        // and top -38.2 give 47.7, ceil gives 48, and adding 2 gives 50 px. This height is passed
        // to the emotion span builders.
        mTextHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
        mEmotionView.setListener(new EmotionView.OnEmotionClickListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                // noAutoJump wraps the insert so the emotion's text cannot open the picker. A
                // cursor inside the text inserts the emotion there; a cursor at the end, or no
                // selection (-1), appends it.
                noAutoJump = true;
                int start = mEditText.getSelectionStart();
                SpannableString string = LocalEmotionRepo.addEmotion(PostCommentActivity.this, emotion, mTextHeight);
                Editable editable =  mEditText.getText();
                if (start >= 0 && start < editable.length()) {
                    editable.insert(start, string);
                } else {
                    editable.append(string);
                }
                noAutoJump = false;
            }

            @Override
            public void onDeleteClick() {
                noAutoJump = true;
                // Dispatches only the ACTION_DOWN of a delete key, which makes the EditText remove
                // text before the cursor as a backspace would.
                mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

                noAutoJump = false;
            }
        });
        // The empty click listener makes the bottom layout clickable, so taps on it are consumed
        // rather than passed to views behind it.
        mBottomLayout.setOnClickListener(view -> {});
        mBottomLayout.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);
        mBottomLayout.setOnClickListener(view -> {});
        // A touch on the scroll content outside the input closes without sending; returning true
        // consumes the touch.
        findViewById(R.id.scroll_content).setOnTouchListener((view1, motionEvent) -> {
            close(false);
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsHasRecord) {
            mIsHasRecord = true;
        }
        mInputLayout.setVisibility(View.VISIBLE);
        if (!isShowInputLayout) {
            mInputToolBar.setVisibility(View.VISIBLE);
        }
        // The first resume posts nothing. Later resumes, such as returning from the friend picker,
        // post a VideoPauseEvent with true.
        if (mActivityState != STATE_INIT) {
            EventBusUtils.postEvent(new VideoPauseEvent(mJumpUUID, true));
        }
        mActivityState = STATE_NORMAL;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved so that onResume can tell whether the toolbar was visible when the activity was
        // left.
        isShowInputLayout = mInputToolBar.getVisibility() == View.VISIBLE;

        // Each pause posts a VideoPauseEvent with false except one that follows close, which sets
        // STATE_NO_PAUSE_VIDEO before finish.
        if (mActivityState != STATE_NO_PAUSE_VIDEO) {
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
        // Both picker paths share this handling. A cancelled pick still shows the keyboard again
        // unless the emotion panel is up.
        if (requestCode == REQUEST_AT_CODE || requestCode == REQUEST_INPUT_AT_CODE) {
            if (resultCode == RESULT_OK) {
                // Set before the insert so the name, which may start with '@', does not reopen the
                // picker. Picking alice through the @ button inserts "@alice "; picking through a
                // typed '@' inserts "alice " after the '@' already present.
                noAutoJump = true;
                if (data != null) {
                    String name = data.getStringExtra("key_result_name");
                    String type = data.getStringExtra("key_result_type");
                    if (TagItem.TagType.user.toString().equals(type)) {
                        if (!name.startsWith("@") && requestCode != REQUEST_INPUT_AT_CODE) {
                            name = "@" + name;
                        }
                        int index = mEditText.getSelectionStart();
                        mEditText.getText().insert(index, name + " ");
                    }
                    mEditText.setSelection(mEditText.getText().length());
                }
            }
            if (mEmotionView.getVisibility() != View.VISIBLE) {
                KeyboardUtils.showKeyboard(mEditText);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without sending; close finishes the activity, and super still receives the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyboardUtils.hideKeyboard(this);
            close(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every exit returns RESULT_OK with the current text, the send flag and the feed's status mid,
     * so the caller reads "send" to decide whether to post. mActivityState is set first so that
     * the following onPause posts no video event.
     */
    private void close(boolean send) {
        mActivityState = STATE_NO_PAUSE_VIDEO;
        Intent intent = new Intent();
        intent.putExtra("comment", mEditText.getText().toString());
        intent.putExtra("send", send);
        intent.putExtra("mid", mFeed.status.mid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onKeyboardOpen(int keyboardHeight) {
        // If the keyboard opens while the emotion panel is showing, it is hidden again so the
        // panel stays. Otherwise the keyboard wins and the panel is closed.
        if (mEmotionView.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(this);
            mInputToolBar.setVisibility(View.VISIBLE);
        } else {
            mEditText.requestFocus();
            mEmotionView.setVisibility(View.GONE);
            mInputToolBar.setVisibility(View.VISIBLE);
            mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        }
    }

    @Override
    public void onKeyboardClose() {
        if (mReplyName != null) {
            mEditText.setHint("回复 @" + mReplyName);
        } else {
            mEditText.setHint(R.string.comment_hint);
        }
        // The 50 ms delay lets the keyboard finish closing first. With state EMOTION the panel and
        // toolbar are shown; in any other state the toolbar is hidden.
        mInputToolBar.postDelayed(() -> {
            if (mInputState == INPUT_STATE_EMOTION) {
                mEmotionView.setVisibility(View.VISIBLE);
                mEmotionButton.setImageResource(R.drawable.keyboard_normal);
                mInputToolBar.setVisibility(View.VISIBLE);
            } else {
                mInputToolBar.setVisibility(View.GONE);
            }
        }, 50);
    }
}
