/*
 * Full-screen comment composer that restores the draft held in the passed Feed's tempComments,
 * writes every edit back into that draft, and hands the text to the caller through setResult with
 * a "send" flag and, when a Feed exists, its mid. Typing '@' or tapping the @ button hides the
 * keyboard and opens the friend picker through ARouter, and onActivityResult inserts the picked
 * user name at the cursor. The emotion panel and the soft keyboard trade places through
 * mInputState, which the delayed step in onKeyboardClose reads to decide whether to show the
 * panel. The noAutoJump flag marks edits made by code so they do not reopen the picker. The
 * mNeedPause flag makes onPause and onResume post a VideoListPauseEvent pair around each picker
 * trip.
 */
package com.sina.weibocamera.ui.activity.home;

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
import com.sina.weibocamera.camerakit.ui.view.tagview.Tag;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.EventBusHelper;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.util.KeyboardWatcher;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.VideoListPauseEvent;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;

/**
 * Implements KeyboardWatcher.Listener so that onKeyboardOpen and onKeyboardClose run as the soft
 * keyboard shows or hides over mRootView.
 */
public class PostCommentActivity extends BaseActivity implements KeyboardWatcher.Listener {
    @BindView(R.id.input_root) View mRootView;

    @BindView(R.id.reply_edit) EditText mEditText;

    @BindView(R.id.send_btn) TextView mSendButton;

    @BindView(R.id.input_layout) RelativeLayout mInputLayout;

    @BindView(R.id.emotion_btn) ImageView mEmotionButton;

    @BindView(R.id.at_btn) ImageView mAtButton;

    @BindView(R.id.input_toolbar_layout) LinearLayout mInputToolBar;

    @BindView(R.id.emotion_view) EmotionView mEmotionView;

    @BindView(R.id.bottom_layout) LinearLayout mBottomLayout;

    /**
     * Created in onCreate after initView and released in onDestroy.
     */
    private KeyboardWatcher mKeyboardWatcher;

    private boolean mIsHasRecord;

    /**
     * NONE until the first touch or mode switch, WORDS after the user touches the box or closes
     * the panel, and EMOTION after the emotion button hides the keyboard; onKeyboardClose shows
     * the panel only in EMOTION.
     */
    private static final int INPUT_STATE_NONE = 0;
    private static final int INPUT_STATE_WORDS = 1;
    private static final int INPUT_STATE_EMOTION = 2;

    /**
     * Both codes open the same picker; REQUEST_INPUT_AT_CODE marks a launch caused by a typed '@',
     * so onActivityResult does not put a second '@' before the name.
     */
    private static final int REQUEST_AT_CODE = 9001;
    private static final int REQUEST_INPUT_AT_CODE = 9002;

    private int mInputState = INPUT_STATE_NONE;

    /**
     * Set around edits made by code (emotion insert, delete key, picker result) so onTextChanged
     * skips the '@' check; the else branch there also clears it, so a set flag suppresses at most
     * one change.
     */
    private boolean noAutoJump;

    /**
     * True from a picker launch until the next onResume; onPause then posts
     * VideoListPauseEvent(true) and onResume posts VideoListPauseEvent(false).
     */
    private boolean mNeedPause = false;

    /**
     * Toolbar visibility recorded in onPause and read back in onResume.
     */
    private boolean isShowInputLayout = false;

    public static final int REQUEST_CODE = 10001;

    /**
     * Intent extra key for the Serializable Feed whose tempComments draft this screen edits.
     */
    public static final String TAG_FEED = "tag_feed";

    /**
     * May be null; the screen then keeps no draft, and every result carries send=false and no mid.
     */
    private Feed mFeed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_comment);
        ButterKnife.bind(this);

        setFullscreenSwipeBackEnable(false);

        mFeed = (Feed) getIntent().getSerializableExtra(TAG_FEED);

        // The draft is restored before initView attaches the TextWatcher, so this setText neither
        // runs the '@' check nor rewrites tempComments.
        if (mFeed != null) {
            if (!TextUtils.isEmpty(mFeed.tempComments)) {
                mEditText.setText(mFeed.tempComments);
            }
        }

        initView();

        mKeyboardWatcher = new KeyboardWatcher(this, mRootView);
        mKeyboardWatcher.setListener(this);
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
        // The pen icon appears left of the text only while the box lacks focus;
        // setCompoundDrawables draws with the drawable's own bounds, so they are set from its
        // minimum size first.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.pen);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        mEditText.setHint(getString(R.string.comment_hint));
        // Gaining focus clears the hint and the pen icon, and losing focus restores both.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mInputToolBar.setVisibility(View.VISIBLE);
                mEditText.setCompoundDrawables(null, null, null, null);
                mEditText.setHint("");
            } else {
                mInputToolBar.setVisibility(View.VISIBLE);
                mEditText.setCompoundDrawables(drawable, null, null, null);
                mEditText.setHint(getString(R.string.comment_hint));
            }
        });
        // A touch switches back to typing: it closes the panel, resets the emotion icon and
        // records WORDS; returning false lets the EditText still handle the touch itself.
        mEditText.setOnTouchListener((v, event) -> {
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
                // A typed '@' opens the friend picker
                if (count > before && !noAutoJump) {
                    // Opens the picker when the typed character is '@' or the inserted run holds
                    // one, e.g. pasting "a@b" mid-text.
                    if ('@' == s.toString().charAt(start + count - 1)
                            || s.toString().substring(start, start + count).contains("@")) {
                        // Flags the picker trip so that onPause and onResume post the
                        // VideoListPauseEvent pair.
                        mNeedPause = true;
                        KeyboardUtils.hideSoftInput(PostCommentActivity.this);
                        ARouter.getInstance().build("/main/at_friends").navigation(PostCommentActivity.this, REQUEST_INPUT_AT_CODE);
                    }
                } else {
                    // Reached on deletions, on changes that do not grow the text and on suppressed
                    // changes, each of which re-arms the '@' check.
                    noAutoJump = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors every edit into the Feed, so tempComments is current however the screen
                // later closes.
                if (mFeed != null) {
                    if (mEditText.getText() != null) {
                        mFeed.tempComments = mEditText.getText().toString();
                    } else {
                        mFeed.tempComments = "";
                    }
                }
            }
        });

        // Empty text only shows a toast; with no network the screen stays open with a toast;
        // otherwise it closes with RESULT_OK, and send is true only when a Feed was passed.
        mSendButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                if (!NetworkUtils.isNetworkAvailable(PostCommentActivity.this)) {
                    ToastUtils.showToast(R.string.network_error);
                } else {
                    KeyboardUtils.hideSoftInput(PostCommentActivity.this);
                    mEmotionView.setVisibility(View.GONE);
                    mEmotionButton.setImageResource(R.drawable.input_icon_emotion);

                    if (mFeed != null) {
                        mFeed.tempComments = mEditText.getText().toString();
                    }

                    // Without a feed there is no mid to comment on, so the text returns unsent.
                    Intent i = new Intent();
                    i.putExtra("comment", mEditText.getText().toString());
                    i.putExtra("send", mFeed != null);
                    if (mFeed != null) {
                        i.putExtra("mid", mFeed.status.mid);
                    }
                    setResult(RESULT_OK, i);
                    finish();
                }
            } else {
                ToastUtils.showToast(R.string.comment_no_data);
            }
        });

        // The @ button uses REQUEST_AT_CODE, so onActivityResult adds a leading '@' when the
        // returned name lacks one.
        mAtButton.setOnClickListener(v -> {
            mNeedPause = true;
            KeyboardUtils.hideSoftInput(PostCommentActivity.this);
            ARouter.getInstance().build("/main/at_friends").navigation(PostCommentActivity.this, REQUEST_AT_CODE);
        });

        // Hiding the panel reopens the keyboard after 100 ms and records WORDS; showing it only
        // hides the keyboard and records EMOTION, leaving onKeyboardClose to make the panel
        // visible.
        mEmotionButton.setOnClickListener(v -> {
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                    KeyboardUtils.showSoftInput(mEditText);
                    mInputState = INPUT_STATE_WORDS;
                }, 100);
                mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
            } else {
                KeyboardUtils.hideSoftInput(this);
                mInputState = INPUT_STATE_EMOTION;
                mEmotionButton.setImageResource(R.drawable.keyboard_normal);
            }
        });

        // Emotion icons are sized to the text line height
        Paint.FontMetrics fm = mEditText.getPaint().getFontMetrics();
        // Example: a descent of 8 and a top of -30 give ceil(8 - (-30)) + 2 = 40 pixels.
        final int emotionSize = (int) Math.ceil(fm.descent - fm.top) + 2;

        mEmotionView.setListener(new EmotionView.OnEmotionListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                // noAutoJump brackets the insert so the inserted span is not run through the '@'
                // check.
                noAutoJump = true;

                int index = mEditText.getSelectionStart();
                SpannableString input = LocalEmotionRepo.addEmotion(PostCommentActivity.this, emotion, emotionSize);
                Editable editable = mEditText.getText();
                // getSelectionStart gives -1 when the box has no cursor; that case and a cursor at
                // the end both append.
                if (index < 0 || index >= editable.length()) {
                    editable.append(input);
                } else {
                    editable.insert(index, input);
                }
                noAutoJump = false;
            }

            @Override
            public void onDelete() {
                noAutoJump = true;
                // Dispatches a DEL key press so the EditText's own key handling removes the text
                // before the cursor.
                mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                noAutoJump = false;
            }
        });

        // Setting a listener makes the layout clickable, so taps on it are consumed there.
        mBottomLayout.setOnClickListener(v -> {

        });
        mBottomLayout.setVisibility(View.VISIBLE);

        // The screen opens with focus and keyboard up so typing can start at once.
        mEditText.requestFocus();
        KeyboardUtils.showSoftInput(mEditText);

        mBottomLayout.setOnClickListener(v -> {

        });

        // Any touch on scroll_content closes the screen unsent, returning the current text with
        // send=false; returning true consumes the event.
        findViewById(R.id.scroll_content).setOnTouchListener((v, event) -> {
            Intent i = new Intent();
            i.putExtra("comment", mEditText.getText().toString());
            i.putExtra("send", false);
            if (mFeed != null) {
                i.putExtra("mid", mFeed.status.mid);
            }
            setResult(RESULT_OK, i);
            finish();

            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsHasRecord) {
            mIsHasRecord = true;
        }

        // When the toolbar was not visible at the last onPause, it is made visible again here.
        mInputLayout.setVisibility(View.VISIBLE);
        if (!isShowInputLayout) {
            mInputToolBar.setVisibility(View.VISIBLE);
        }

        // Posts the second event of the pair and then clears the flag, so a later resume without a
        // picker trip posts nothing.
        if (mNeedPause) {
            EventBusHelper.post(new VideoListPauseEvent(false));
        }
        mNeedPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isShowInputLayout = mInputToolBar.getVisibility() == View.VISIBLE;

        if (mNeedPause) {
            EventBusHelper.post(new VideoListPauseEvent(true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKeyboardWatcher.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker launches return here; noAutoJump is set before any insert so the name does
        // not reopen the picker.
        if (requestCode == REQUEST_AT_CODE || requestCode == REQUEST_INPUT_AT_CODE) {
            noAutoJump = true;
            if (resultCode == RESULT_OK && data != null) {
                String nameStr = data.getStringExtra("key_result_name");
                String type = data.getStringExtra("key_result_type");
                if (Tag.TagType.user.toString().equals(type)) {
                    // Example: picking "alice" from the @ button inserts "@alice "; after a typed
                    // '@' it inserts "alice " after that '@'. Results whose type is not user
                    // insert nothing, but the cursor still moves to the end.
                    if (!nameStr.startsWith("@") && requestCode != REQUEST_INPUT_AT_CODE) {
                        nameStr = "@" + nameStr;
                    }
                    int index = mEditText.getSelectionStart();
                    mEditText.getText().insert(index, nameStr + " ");
                }
                mEditText.setSelection(mEditText.getText().length());
            }

            // The keyboard comes back unless the emotion panel is showing.
            if (mEmotionView.getVisibility() != View.VISIBLE) {
                KeyboardUtils.showSoftInput(mEditText);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen unsent with the current text, in the same way as a touch on
        // scroll_content.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyboardUtils.hideSoftInput(this);
            Intent i = new Intent();
            i.putExtra("comment", mEditText.getText().toString());
            i.putExtra("send", false);
            if (mFeed != null) {
                i.putExtra("mid", mFeed.status.mid);
            }
            setResult(RESULT_OK, i);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onKeyboardOpen(int keyboardSize) {
        // A keyboard opening while the panel is shown is hidden again so the panel stays;
        // otherwise the screen returns to typing with the panel closed.
        if (mEmotionView.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideSoftInput(this);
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
        // After 50 ms the panel is shown only if the keyboard closed because emotion mode was
        // chosen.
        mEditText.setHint(R.string.comment_hint);
        mInputToolBar.postDelayed(() -> {
            if (mInputState == INPUT_STATE_EMOTION) {
                mEmotionView.setVisibility(View.VISIBLE);
                mInputToolBar.setVisibility(View.VISIBLE);
            } else {
                mInputToolBar.setVisibility(View.VISIBLE);
            }
        }, 50);
    }
}
