/*
 * Shows one post with its header, a paged list of its comments, and a bottom input bar for writing
 * top-level comments or replies. The activity starts from either a full Feed or a bare Status with
 * an optional comment to reply to. parsingBundle turns both into mFeed, and every network call
 * takes the status mid from it. onRefresh reloads the feed and the first comment page together,
 * onLoadMore appends pages via mNextCursor, and sendComment and deleteComment adjust the stored
 * comment count and broadcast a CommentEvent. The keyboard watcher, emotion panel and @-picker
 * share mInputState, noAutoJump and isAtFriend, so the order in which these flags are set matters.
 */
package com.sina.weibocamera.ui.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.sina.weibocamera.camerakit.ui.view.tagview.Tag.TagType;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.StringUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.ListUtils;
import com.sina.weibocamera.common.utils.DelayedMessageHandler;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.KeyboardUtils;
import com.sina.weibocamera.common.utils.KeyboardWatcher;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.manager.CommentConfirmDialogListener;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.dialog.CommentDialog;
import com.sina.weibocamera.common.view.dialog.AlertDialogBuilder;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.common.view.recycler.RecyclerItemListeners;
import com.sina.weibocamera.manager.api.ApiClient;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.view.CommentHeaderView;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.ui.view.item.CommentItem;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity implements OnLoadMoreListener, KeyboardWatcher.Listener,
        SwipeRefreshLayout.OnRefreshListener, RecyclerItemListeners.ItemClickListener, RecyclerItemListeners.ItemLongClickListener {

    /**
     * Intent extra keys. KEY_FEED and KEY_STATUS are alternative ways in, and KEY_COMMENT is only
     * read when KEY_FEED is absent.
     */
    private static final String KEY_FEED = "key_feed";
    private static final String KEY_STATUS = "key_status";
    private static final String KEY_COMMENT = "key_comment";
    /**
     * The two @-picker request codes differ in where the '@' comes from: 9001 is the @ button, so
     * the result needs an '@' prefix, while 9002 follows a typed '@' that is already in the text.
     */
    private static final int REQUEST_AT_CODE = 9001;
    private static final int REQUEST_INPUT_AT_CODE = 9002;

    @BindView(R.id.recyclerview)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.refreshlayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.editText)
    EditText mEditText;
    @BindView(R.id.rootview)
    View mRootView;
    @BindView(R.id.input_layout)
    RelativeLayout mInputLayout;
    @BindView(R.id.sendButton)
    TextView mSendButton;
    @BindView(R.id.at_button)
    ImageView mAtButton;
    @BindView(R.id.emotion_view)
    EmotionView mEmotionView;
    @BindView(R.id.emotion_button)
    ImageView mEmotionButton;
    @BindView(R.id.input_toolbar)
    LinearLayout mInputToolBar;
    @BindView(R.id.bottom_layout)
    LinearLayout mBottomLayout;

    /**
     * Header row showing the post itself; it is rebound whenever mFeed's status or comments
     * change.
     */
    private CommentHeaderView mHeader;
    private BaseRecyclerCommonAdapter<Comment> mAdapter;
    private Feed mFeed;
    /**
     * Paging cursor for getComments. A value of -1 asks for the first page; onRefresh always sends
     * -1, and both loaders store the server's nextCursor here for the next onLoadMore.
     */
    private long mNextCursor = -1;
    /**
     * Accumulated comment response: a refresh replaces it, and each load-more page is appended to
     * its comments list.
     */
    private CommentListResponse mCommentList;
    /**
     * Comment being replied to, or null for a top-level comment. Its cid is sent as the reply
     * target, and it is cleared after a successful send.
     */
    private Comment mCommentReply;
    /**
     * Created lazily and reused for edit-text touches, so repeated touches while logged out do not
     * stack dialogs.
     */
    private CommentDialog mLoginDialog;
    private KeyboardWatcher mKeyboardWatcher;
    /**
     * Set on return from the picker so that the next onKeyboardClose keeps focus and the toolbar
     * once, then resets.
     */
    private boolean isAtFriend = false;
    /**
     * While true, the TextWatcher ignores the next text change, so code-driven inserts of names or
     * emotions do not reopen the @-picker.
     */
    private boolean noAutoJump;
    /**
     * Input modes: none, typing with the keyboard, or the emotion panel in place of the keyboard.
     */
    private static final int INPUT_STATE_NONE = 0;
    private static final int INPUT_STATE_WORDS = 1;
    private static final int INPUT_STATE_EMOTION = 2;
    /**
     * Read by onKeyboardClose. EMOTION means the keyboard is closing to make room for the emotion
     * panel, so the toolbar must stay.
     */
    private int mInputState = INPUT_STATE_NONE;
    private DelayedMessageHandler mWeakHandler = new DelayedMessageHandler();
    /**
     * Remembers at onPause whether the input toolbar was open, so onResume can restore it instead
     * of hiding it.
     */
    private boolean isShowInputLayout = false;

    /**
     * Entry point with a fully loaded feed; no reply target is possible on this path.
     */
    public static void launch(Context context, Feed feed) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(KEY_FEED, feed);
        context.startActivity(intent);
    }

    /**
     * Entry point with just a status. The comment is attached only when it has a user, because
     * raiseCommentLayout reads comment.user.screenName for the reply hint.
     */
    public static void launch(Context context, Status status, Comment comment) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(KEY_STATUS, status);
        if (comment != null && comment.user != null) {
            intent.putExtra(KEY_COMMENT, comment);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    /**
     * Order matters: views must be bound before use. parsingBundle must run before initView, which
     * builds the header from mFeed and may open the reply input. initData then queues the first
     * refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);
        mRootView.setKeepScreenOn(false);
        needLogin(true);
        parsingBundle();
        setTitle(R.string.comment);
        initView();
        initData();
        // Paired with unregister in onDestroy; needed for the DeleteFeedEvent and
        // DeleteStatusEvent handlers.
        EventBusHelper.register(this);
        // Watches the root view and drives onKeyboardOpen and onKeyboardClose.
        mKeyboardWatcher = new KeyboardWatcher(this, mRootView);
        mKeyboardWatcher.setListener(this);
    }

    /**
     * Wires the list, the header, and every input-bar control. The listeners set here share the
     * input flags with the keyboard callbacks further down.
     */
    private void initView() {
        mRefreshLayout.setOnRefreshListener(this);
        mHeader = new CommentHeaderView(this, mFeed);
        // The header's comment button opens a top-level comment (null reply) and scrolls to row 0,
        // the header.
        mHeader.setCommentClickListener(view -> showCommentInput(0, null));
        // All rows use a single item type, so createItem ignores its type argument.
        mAdapter = new BaseRecyclerCommonAdapter<Comment>(mRecyclerView) {
            @Override
            public AdapterItem<Comment> createItem(Object type) {
                return new CommentItem(mContext);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        // Load-more stays off until a loaded page reports hasMore.
        mAdapter.setLoadMoreEnable(false);
        mAdapter.addHeader(mHeader);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Draws row dividers in the background color.
        mRecyclerView.addItemDecoration(new ListItemDecoration(
                new ColorDrawable(ContextCompat.getColor(this, R.color.background)), 2));
        mRecyclerView.setAdapter(mAdapter);
        // Any touch on the list dismisses the keyboard, toolbar and emotion panel. It returns
        // false so scrolling and item clicks still work.
        mRecyclerView.setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(CommentListActivity.this);
            mInputToolBar.setVisibility(View.GONE);
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
            }
            return false;
        });
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnItemLongClickListener(this);
        // Tapping the error view retries the full refresh.
        mErrorView.setOnClickListener(v -> onRefresh());

        // The pen icon is shown at the left of the unfocused input. Its bounds must be set by hand
        // because setCompoundDrawables uses the drawable's bounds as given.
        final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.pen);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mEditText.setHint(getString(R.string.comment_hint));
        // On focus, the pen and hint are removed. On blur, the default hint comes back only if the
        // hint is empty, so a "reply to" hint set by raiseCommentLayout is kept.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mEditText.setCompoundDrawables(null, null, null, null);
                mEditText.setHint("");
            } else {
                if (TextUtils.isEmpty(mEditText.getHint())) {
                    mEditText.setHint(getString(R.string.comment_hint));
                }
                mEditText.setCompoundDrawables(drawable, null, null, null);
            }
        });
        // When logged out, a touch shows the login dialog, or is consumed if the dialog is already
        // showing. Otherwise it returns false so the EditText still takes focus and places the
        // cursor.
        mEditText.setOnTouchListener((v, event) -> {
            if (!UserManager.isLogin()) {
                if (mLoginDialog == null) {
                    mLoginDialog = new CommentDialog(CommentListActivity.this);
                }
                if (mLoginDialog.isShowing()) {
                    return true;
                }
                mLoginDialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                    @Override
                    public void onConfirm() {
                        // Opening the input waits for the dialog to dismiss, plus 100 ms, so focus
                        // goes to the EditText after the dialog window is gone.
                        mLoginDialog.setOnDismissListener(dialog -> {
                            mWeakHandler.postDelayed(() -> showSendCommentView(), 100);
                        });
                        mLoginDialog.hide();
                    }

                    @Override
                    public void onCancel() {
                        mLoginDialog.hide();
                    }

                    @Override
                    public void onNeutral() {
                        mLoginDialog.hide();
                    }
                });
                mLoginDialog.show();
            } else {
                showSendCommentView();
            }
            return false;
        });
        //监听@符号，跳转@界面
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only growth of the text (count > before) can open the friend picker, so
                // deletions never do, and neither do the programmatic inserts that set noAutoJump.
                // Both the last typed character and the newly inserted chunk are checked, so typing
                // '@' and pasting text that contains '@' anywhere both trigger it.
                if (count > before && !noAutoJump) {
                    // Example: typing "hi@" gives start=2, count=1, before=0, and charAt(2) is
                    // '@'. Pasting "a@b" at 0 gives count=3; the last char is 'b', but the
                    // substring "a@b" contains '@'.
                    final char c = '@';
                    if (c == s.toString().charAt(start + count - 1) || s.toString().substring(start, start + count).contains("@")) {
                        KeyboardUtils.hideKeyboard(CommentListActivity.this);
                        // Uses 9002 so onActivityResult does not add a second '@' before the
                        // chosen name.
                        ARouter.getInstance().build("/main/at_friends").navigation(CommentListActivity.this, REQUEST_INPUT_AT_CODE);
                        // Returning here skips the reset below, but noAutoJump is already false on
                        // this path.
                        return;
                    }
                }
                // Clears the flag after any change that did not open the picker, so a code-driven
                // insert suppresses only its own change.
                noAutoJump = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Empty input shows a toast. Otherwise the keyboard and emotion panel close before
        // sending. When logged out, the send waits for the login dialog to be confirmed and
        // dismissed, and it reads the text at that moment.
        mSendButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                KeyboardUtils.hideKeyboard(this);
                mEmotionView.setVisibility(View.GONE);
                if (!UserManager.isLogin()) {
                    final CommentDialog loginDialog = new CommentDialog(this);
                    loginDialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                        @Override
                        public void onConfirm() {
                            loginDialog.setOnDismissListener(dialog -> {
                                sendComment(mEditText.getText().toString());
                            });
                            loginDialog.hide();
                        }

                        @Override
                        public void onCancel() {
                            loginDialog.hide();
                        }

                        @Override
                        public void onNeutral() {
                            loginDialog.hide();
                        }
                    });
                    loginDialog.show();
                } else {
                    sendComment(mEditText.getText().toString());
                }
            } else {
                ToastUtils.show(R.string.comment_no_data);
            }
        });
        // Uses 9001, so a picked user name gets an '@' prefix in onActivityResult.
        mAtButton.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(this);
            ARouter.getInstance().build("/main/at_friends").navigation(this, REQUEST_AT_CODE);
        });
        // Toggles between the emotion panel and the keyboard. Switching to emotions only hides the
        // keyboard and sets EMOTION; onKeyboardClose then shows the panel. Switching back shows
        // the keyboard 100 ms after the panel is hidden.
        mEmotionButton.setOnClickListener(v -> {
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mInputState = INPUT_STATE_WORDS;
                //hide emotion show keyboard
                mWeakHandler.postDelayed(() -> KeyboardUtils.showKeyboard(mEditText), 100);
                mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
            } else {
                KeyboardUtils.hideKeyboard(this);
                mInputState = INPUT_STATE_EMOTION;
                mEmotionButton.setImageResource(R.drawable.keyboard_normal);
            }
        });
        //表情高度为文字高度+2
        Paint.FontMetrics fontMetrics = mEditText.getPaint().getFontMetrics();
        // Emotion images are sized to the text line plus 2 px. Example: descent 10.2 and top -40.5
        // give ceil(50.7) = 51, so the height is 53.
        final int emotionHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
        mEmotionView.setListener(new EmotionView.EmotionListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                // Guards the insert so an emotion's text cannot trigger the @-picker.
                noAutoJump = true;
                int index = mEditText.getSelectionStart();
                SpannableString ss = LocalEmotionRepo.addEmotion(CommentListActivity.this, emotion, emotionHeight);
                Editable editable = mEditText.getText();
                // A cursor at the end equals length, and a missing selection gives a negative
                // index; both append, which ends up in the same place as an insert at the end.
                if (index < 0 || index >= editable.length()) {
                    editable.append(ss);
                } else {
                    editable.insert(index, ss);
                }
                noAutoJump = false;
            }

            @Override
            public void onDelete() {
                noAutoJump = true;
                // Deletion is sent as a backspace key event, so the EditText's own key handling
                // decides what is removed at the cursor.
                mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                noAutoJump = false;
            }
        });
        // The empty listener makes the bottom bar consume taps, so they do not reach the list
        // behind it.
        mBottomLayout.setOnClickListener(view -> {
            //拦截点击事件
        });
        // When launched with a comment to reply to, the input opens at once with the reply hint.
        if (mCommentReply != null)
            raiseCommentLayout();
    }

    /**
     * Opens the input in typing mode after a plain tap. Unlike raiseCommentLayout, it leaves the
     * hint and the reply target as they are.
     */
    private void showSendCommentView() {
        mEditText.requestFocus();
        mInputToolBar.setVisibility(View.VISIBLE);
        mEmotionView.setVisibility(View.GONE);
        mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        mInputState = INPUT_STATE_WORDS;
    }

    /**
     * The position counts header rows, so with one header, position 3 maps to comment index 2. The
     * raw position goes to showCommentInput so the scroll targets the adapter row. Header taps
     * give a negative index and are ignored.
     */
    @Override
    public void onItemClick(RecyclerView parent, int position, View view) {
        int headerCount = mAdapter.getHeaderCount();
        int index = position - headerCount;
        int itemCount = mAdapter.getDataSize();
        if (index >= 0 && index < itemCount) {
            Comment comment = mAdapter.getItem(index);
            if (!UserManager.isLogin()) {
                final CommentDialog loginDialog = new CommentDialog(this);
                loginDialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback() {
                    @Override
                    public void onConfirm() {
                        loginDialog.setOnDismissListener(dialog -> {
                            mRootView.postDelayed(() -> showCommentInput(position, comment), 100);
                        });
                        loginDialog.hide();
                    }

                    @Override
                    public void onCancel() {
                        loginDialog.hide();
                    }

                    @Override
                    public void onNeutral() {
                        loginDialog.hide();
                    }
                });
                loginDialog.show();
            } else {
                showCommentInput(position, comment);
            }
        }
    }

    /**
     * Only the signed-in user's own comments can be deleted; returning true consumes the long
     * press. The header row gives a negative index and falls through to false.
     */
    @Override
    public boolean onItemLongClick(RecyclerView parent, int position, View view) {
        int headerCount = mAdapter.getHeaderCount();
        position = position - headerCount;
        int itemCount = mAdapter.getDataSize();
        if (position >= 0 && position < itemCount) {
            final Comment comment = mAdapter.getItem(position);
            final User user = comment.user;
            if (UserManager.isLogin() && !TextUtils.isEmpty(user.id) && user.id.equals(UserManager.getUserId())) {
                showDeleteDialog(comment.cid);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        mKeyboardWatcher.destroy();
    }

    /**
     * A Feed extra takes priority. Otherwise an empty Feed wraps the status, and only on that path
     * is a reply comment read. If the status extra is missing too, mFeed.status stays null and
     * onRefresh shows the deleted state.
     */
    private void parsingBundle() {
        mFeed = (Feed) getIntent().getSerializableExtra(KEY_FEED);
        if (mFeed == null) {
            mFeed = new Feed();
            Status status = (Status) getIntent().getSerializableExtra(KEY_STATUS);
            mCommentReply = (Comment) getIntent().getSerializableExtra(KEY_COMMENT);
            mFeed.status = status;
        }
    }

    /**
     * The refresh is posted rather than called, so it runs after onCreate has returned and the
     * views are attached.
     */
    private void initData() {
        mHeader.bindFeed(mFeed);
        mWeakHandler.post(this::onRefresh);
    }

    /**
     * The input bar is always visible, but its toolbar is hidden again unless it was open when the
     * activity paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mInputLayout.setVisibility(View.VISIBLE);
        if (!isShowInputLayout) {
            mInputToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowInputLayout = mInputToolBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes this screen when the displayed feed is deleted elsewhere; the match uses Feed.equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (mFeed.equals(event.feed)) {
            finish();
        }
    }

    /**
     * Handles both picker codes. noAutoJump stops the inserted name from reopening the picker, and
     * isAtFriend keeps the toolbar through the next keyboard close. Both flags are set even when
     * the picker is cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT_CODE || requestCode == REQUEST_INPUT_AT_CODE) {
            noAutoJump = true;
            isAtFriend = true;
            if (resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra("key_result_name");
                String type = data.getStringExtra("key_result_type");
                if (TagType.user.toString().equals(type)) {
                    // Example: "alice" picked via the button (9001) becomes "@alice "; picked
                    // after typing '@' (9002) it becomes "alice ", following the typed '@'. A name
                    // that already starts with '@' is used as it is.
                    String atName = name.startsWith("@") || requestCode == REQUEST_INPUT_AT_CODE ? name : "@" + name;
                    int index = mEditText.getSelectionStart();
                    mEditText.getText().insert(index, atName + " ");
                } else if (TagType.topic.toString().equals(type)) {
                    // Example: "travel" becomes "#travel#". Any name that already starts with '#'
                    // is inserted unchanged, and no trailing space is added.
                    String topicName = name.startsWith("#") ? name : "#" + name + "#";
                    int index = mEditText.getSelectionStart();
                    mEditText.getText().insert(index, topicName);
                }
                // Moves the cursor to the end, after the inserted text.
                mEditText.setSelection(mEditText.getText().length());
            }
            // The keyboard comes back only if the emotion panel is not the active input.
            if (mEmotionView.getVisibility() != View.VISIBLE) {
                mEditText.requestFocus();
                KeyboardUtils.showKeyboard(mEditText);
            }
        }
    }

    /**
     * Checks run in order: empty content or missing status, then over 280 by
     * StringUtils.getLength, then no network; each shows its own toast. The reply cid and the
     * status mid are parsed as longs, so non-numeric ids throw NumberFormatException.
     */
    private void sendComment(final String content) {
        if (!TextUtils.isEmpty(content) && (mFeed != null && mFeed.status != null)) {
            if (StringUtils.getLength(content) > 280) {
                ToastUtils.show(R.string.delete_content_to_limit_number);
            } else {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                } else {
                    Long cid = mCommentReply != null ? Long.parseLong(mCommentReply.cid) : null;
                    long sid = Long.parseLong(mFeed.status.mid);
                    ApiClient.getInstance().postComment(sid, cid, content)
                            .compose(RxSchedulers.io())
                            .subscribe(new ResultSubscriber(this) {
                                @Override
                                protected void onSuccess(ApiResponse response) {
                                    // After a successful post: reload the list, reset the input
                                    // and reply target, bump the local count and broadcast it, so
                                    // other screens showing this feed can update.
                                    ToastUtils.show(R.string.evaluate_succeed, R.drawable.comments_icon_success);
                                    onRefresh();
                                    mEditText.clearFocus();
                                    mEditText.setHint(getString(R.string.comment_hint));
                                    mEditText.setText("");
                                    mCommentReply = null;
                                    // The count is kept as a string, for example "12" becomes
                                    // "13". A missing or non-numeric count makes parseInt throw.
                                    int commentCount = Integer.parseInt(mFeed.status.comment_count) + 1;
                                    mFeed.status.comment_count = "" + commentCount;
                                    EventBusHelper.post(new CommentEvent(mFeed));
                                    //行为日志
                                    if (!TextUtils.isEmpty(mFeed.source)) {
                                        ActionBHV actionBHV = new ActionBHV();
                                        actionBHV.type = "comment";
                                        ActionItem actionItem = new ActionItem();
                                        actionItem.id = mFeed.status.mid;
                                        actionItem.source = mFeed.source;
                                        UserActionManager.reportUserAction(actionBHV, actionItem);
                                    }
                                }

                                @Override
                                protected boolean onError(ApiException apiException) {
                                    // The base subscriber handles the error first; this code
                                    // toasts only if that returned false. Returning true marks the
                                    // error as handled, and focus is cleared either way.
                                    boolean result = super.onError(apiException);
                                    if (!result) {
                                        if (!NetworkUtils.isNetworkAvailable(CommentListActivity.this)) {
                                            ToastUtils.show(R.string.network_get_text_fail, R.drawable.toast_img_network);
                                        } else {
                                            ToastUtils.show(R.string.server_error, R.drawable.toast_img_network);

                                        }
                                    }
                                    mEditText.clearFocus();
                                    return true;
                                }
                            });
                }
            }
        } else {
            ToastUtils.show(R.string.comment_no_data);
        }
    }

    /**
     * An empty id is ignored silently. With no network, a toast is shown and no request is made.
     */
    private void deleteComment(final String commentId) {
        if (!TextUtils.isEmpty(commentId)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            } else {
                ApiClient.getInstance().deleteComment(Long.parseLong(commentId))
                        .compose(RxSchedulers.io())
                        .subscribe(new ResultSubscriber(this) {
                            @Override
                            protected void onSuccess(ApiResponse response) {
                                // Removes the comment from both mFeed.comments and the adapter,
                                // matching by cid. The count drops only if the comment was found
                                // in the adapter and the result stays at or above zero, for
                                // example "0" would give -1 and is not stored.
                                if (mFeed != null) {
                                    Collection<Comment> comments = mFeed.comments;
                                    if (comments != null && comments.size() > 0) {
                                        Comment comment = null;
                                        for (Comment mComment : comments) {
                                            if (commentId.equals(mComment.cid)) {
                                                comment = mComment;
                                                break;
                                            }
                                        }
                                        if (comment != null)
                                            comments.remove(comment);
                                    }
                                    List<Comment> datas = mAdapter.getList();
                                    if (ListUtils.isNotEmpty(datas)) {
                                        Comment comment = null;
                                        for (Comment mComment : datas) {
                                            if (commentId.equals(mComment.cid)) {
                                                comment = mComment;
                                                break;
                                            }
                                        }
                                        if (comment != null) {
                                            String commentCountStr = mFeed.status.comment_count;
                                            if (!TextUtils.isEmpty(commentCountStr)) {
                                                int commentCount = Integer.parseInt(commentCountStr) - 1;
                                                if (commentCount >= 0) {
                                                    mFeed.status.comment_count = "" + commentCount;
                                                    mHeader.bindFeed(mFeed);
                                                }
                                            }
                                            mAdapter.removeItem(comment);
                                        }
                                    }
                                    // The CommentEvent is posted even when no matching comment was
                                    // found locally.
                                    EventBusHelper.post(new CommentEvent(mFeed));
                                }
                            }

                            @Override
                            protected boolean onError(ApiException apiException) {
                                boolean result = super.onError(apiException);
                                if (!result) {
                                    if (!NetworkUtils.isNetworkAvailable(CommentListActivity.this)) {
                                        ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                                    } else {
                                        ToastUtils.show(R.string.server_error, R.drawable.toast_img_network);

                                    }
                                }
                                return true;
                            }
                        });
            }
        }

    }

    /**
     * The confirm dialog cannot be dismissed by back or an outside tap; only "yes" deletes.
     */
    private void showDeleteDialog(final String commentId) {
        AlertDialogBuilder.from(this)
                .setMessage(R.string.delete_this_comment, Gravity.CENTER)
                .setCancelable(false)
                .setNegativeButton(R.string.no)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    deleteComment(commentId);
                }).build().show();
    }

    /**
     * Loads the next page of 20 after mNextCursor, passing the status mid as the first argument.
     * With no network it only toasts when the feed has loaded, and the spinner and load-more state
     * are always reset.
     */
    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (mFeed != null && mFeed.status != null && mFeed.status.user != null) {
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            } else if (mAdapter == null) {
                mErrorView.setErrorType(1).setMessage(R.string.network_error);
            }
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
        } else {
            if (mFeed == null || mFeed.status == null) {
                mErrorView.setErrorType(3).setMessage(R.string.pic_had_deleted);
                mRefreshLayout.setRefreshing(false);
                mAdapter.setLoadMoreComplete();
                return;
            }
            long sinceId = Long.parseLong(mFeed.status.mid);
            ApiClient.getInstance().getComments(sinceId, mNextCursor, 20)
                    .compose(RxSchedulers.io())
                    .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                        @Override
                        protected void onSuccess(CommentListResponse commentListResponse) {
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            // The cursor advances even when the page is empty.
                            mNextCursor = commentListResponse.nextCursor;
                            if (ListUtils.isNotEmpty(commentListResponse.comments)) {
                                if (mFeed != null) {
                                    // mFeed.comments is set to this page alone, while mCommentList
                                    // gathers all pages.
                                    mFeed.comments = commentListResponse.comments;
                                }
                                // Whether more pages exist comes from the server's hasMore flag on
                                // each page.
                                mAdapter.setLoadMoreEnable(commentListResponse.hasMore());
                                mAdapter.addList(commentListResponse.comments);
                                if (mCommentList == null) {
                                    mCommentList = commentListResponse;
                                } else {
                                    mCommentList.comments.addAll(commentListResponse.comments);
                                }
                            } else {
                                mAdapter.setLoadMoreEnable(false);
                            }

                            if (mAdapter != null) {
                                mErrorView.setErrorType(0);
                            }
                        }

                        @Override
                        protected boolean onError(ApiException e) {
                            boolean result = super.onError(e);
                            if (!result) {
                                if (!NetworkUtils.isNetworkAvailable(CommentListActivity.this)) {
                                    ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                                } else {
                                    ToastUtils.show(R.string.server_error, R.drawable.toast_img_network);
                                }
                            }
                            mAdapter.setLoadMoreComplete();
                            return true;
                        }
                    });
        }
    }

    /**
     * Starts both a feed reload and a first-page comment reload. If there is no network, the error
     * view is shown only when nothing has loaded. If the status is missing, the post is treated as
     * deleted and the input bar is disabled.
     */
    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (mFeed != null && mFeed.status != null && mFeed.status.user != null && mAdapter != null) {
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            } else {
                mErrorView.setErrorType(1).setMessage(R.string.network_error);
            }
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
        } else {
            if (mFeed == null || mFeed.status == null) {
                mErrorView.setErrorType(3).setMessage(R.string.pic_had_deleted);
                mRecyclerView.setVisibility(View.GONE);
                mBottomLayout.setEnabled(false);
                mEditText.setFocusable(false);
                mEditText.setFocusableInTouchMode(false);
                mEditText.setClickable(false);
                mEditText.setEnabled(false);
                mRefreshLayout.setRefreshing(false);
                mAdapter.setLoadMoreComplete();
                return;
            }
            // The two requests below are independent. Each one clears the spinner on its own, and
            // they may finish in either order.
            long sid = Long.parseLong(mFeed.status.mid);
                ApiClient.getInstance().getFeed(sid).compose(RxSchedulers.io())
                    .subscribe(new HttpResultSubscriber<Feed>(this) {
                        @Override
                        protected void onSuccess(Feed result) {
                            // A null feed means the post is gone. The message says video or
                            // picture depending on whether the status had videos, and the input is
                            // disabled as in the missing-status case.
                            if(result == null){
                                String type = mFeed.status.videos != null && mFeed.status.videos.size() > 0 ? getString(R.string.video_had_deleted) : getString(R.string.pic_had_deleted);
                                mErrorView.setErrorType(3).setMessage(type);
                                mRecyclerView.setVisibility(View.GONE);
                                mBottomLayout.setEnabled(false);
                                mEditText.setFocusable(false);
                                mEditText.setFocusableInTouchMode(false);
                                mEditText.setClickable(false);
                                mEditText.setEnabled(false);
                            }else{
                                // Updates the existing mFeed in place instead of replacing it, so
                                // the fields the response does not carry, such as comments and
                                // source, are kept.
                                mFeed.status = result.status;
                                mFeed.likeUsers = result.likeUsers;
                                mHeader.bindFeed(mFeed);
                                EventBusHelper.post(new CommentEvent(mFeed));
                                // Broadcasts the fresh count and like users so other screens
                                // showing this feed match.
                                EventBusHelper.post(new LikeEvent(mFeed, true));
                                mErrorView.setErrorType(0);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        protected boolean onError(ApiException e) {
                            // The error view is used only in the network and missing-feed cases.
                            // The base handler's result is returned instead of forcing true.
                            if(!NetworkUtils.isNetworkAvailable(CommentListActivity.this)){
                                if (mAdapter == null) {
                                    mErrorView.setErrorType(1).setMessage(R.string.network_error);
                                }
                            }else if(mFeed == null){
                                mErrorView.setErrorType(3).setMessage(R.string.pic_had_deleted);
                            }
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            return super.onError(e);
                        }
                    });
            // Always starts from cursor -1, so a refresh replaces the list instead of appending to
            // it.
            ApiClient.getInstance().getComments(sid, -1, 20)
                    .compose(RxSchedulers.io())
                    .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                        @Override
                        protected void onSuccess(CommentListResponse commentListResponse) {
                            // Stores the next cursor in preferences under a key that includes the
                            // status mid, even when the page is empty.
                            PreferenceUtils.put("key_comment_since_id" + mFeed.status.mid, commentListResponse.nextCursor);
                            if (ListUtils.isNotEmpty(commentListResponse.comments)) {
                                mNextCursor = commentListResponse.nextCursor;
                                if (mFeed != null) {
                                    mFeed.comments = commentListResponse.comments;
                                }
                                mAdapter.setLoadMoreEnable(commentListResponse.hasMore());
                                // The list is cleared before adding rows, so refreshed rows
                                // replace the old ones instead of being duplicated.
                                mAdapter.clear();
                                mHeader.bindFeed(mFeed);
                                mAdapter.addList(commentListResponse.comments);
                                mCommentList = commentListResponse;
                            } else {
                                mAdapter.clear();
                                mAdapter.setLoadMoreEnable(false);
                            }
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            // Jumps to the top so the user sees the header and the newest page
                            // after a refresh.
                            mRecyclerView.scrollToPosition(0);
                        }

                        @Override
                        protected boolean onError(ApiException e) {
                            boolean result = super.onError(e);
                            if (!result) {
                                if (!NetworkUtils.isNetworkAvailable(CommentListActivity.this)) {
                                    ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                                }
                            }
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            return true;
                        }
                    });
        }
    }

    //显示评论框
    private void showCommentInput(int position, Comment comment) {
        mCommentReply = comment;
        raiseCommentLayout();
        //评论列表上移效果
        mRecyclerView.postDelayed(() -> mRecyclerView.smoothScrollToPosition(position), 200);
    }

    /**
     * Opens typing mode and sets the hint to a reply to mCommentReply's author, or to the default
     * hint. mCommentReply.user must not be null here.
     */
    private void raiseCommentLayout() {
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);
        if (mCommentReply != null)
            mEditText.setHint("回复 @" + mCommentReply.user.screenName);
        else
            mEditText.setHint(R.string.comment_hint);
        mInputToolBar.setVisibility(View.VISIBLE);
        mEmotionView.setVisibility(View.GONE);
        mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        mInputState = INPUT_STATE_WORDS;
    }

    /**
     * Closes this screen, with RESULT_OK for the caller, when the deleted status id matches the
     * header feed's status mid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteStatusEvent event) {
        if(event != null){
            String sDeleteFeedId = event.sDeleteFeedId;
            if (!TextUtils.isEmpty(sDeleteFeedId) && mHeader.getFeed() != null) {
                if (sDeleteFeedId.equals(mHeader.getFeed().status.mid)) {//如果有feed被删除
                    setResult(RESULT_OK,new Intent());
                    finish();
                }
            }
        }
    }

    /**
     * Back always hides the keyboard. If the emotion panel is open, back only closes the panel and
     * toolbar and is consumed; otherwise it goes to the normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyboardUtils.hideKeyboard(this);
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mInputToolBar.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If the keyboard opens while the emotion panel is showing, it is closed again so the two
     * never overlap. Otherwise typing mode is restored with the toolbar visible.
     */
    @Override
    public void onKeyboardOpen(int keyboardHeight) {
        //表情面板显示时收起键盘
        if (mEmotionView.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(this);
            mInputToolBar.setVisibility(View.GONE);
        } else {
            mEditText.requestFocus();
            mEmotionView.setVisibility(View.GONE);
            mInputToolBar.setVisibility(View.VISIBLE);
            mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        }
    }

    /**
     * In typing mode, a close after the picker keeps focus once; any other close ends editing and
     * hides the toolbar. In emotion mode, the close was requested by the emotion button, so the
     * panel and toolbar are shown 50 ms later.
     */
    @Override
    public void onKeyboardClose() {
        mEditText.setHint(R.string.comment_hint);
        if (mInputState != INPUT_STATE_EMOTION) {
            if (isAtFriend) {
                isAtFriend = false;
            } else {
                mEditText.clearFocus();
                mInputToolBar.setVisibility(View.GONE);
            }
        } else {
            mInputToolBar.postDelayed(() -> {
                //hide keyboard show emotion
                mEmotionView.setVisibility(View.VISIBLE);
                mInputToolBar.setVisibility(View.VISIBLE);
            }, 50);
        }
    }
}
