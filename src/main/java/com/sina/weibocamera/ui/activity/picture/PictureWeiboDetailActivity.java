/*
 * Shows one picture feed with its comment thread, plus a bottom input bar for posting comments,
 * replying, inserting @-mentions, topics and emotions, and deleting the user's own comments.
 * onCreate binds the views, reads the Feed from the launching Intent, wires every listener in
 * initView, then posts onRefresh. onRefresh fires a feed-detail request and a first comment-page
 * request independently, and onLoadMore continues paging from the cursor the last page returned.
 * mComment carries the reply target from an item tap to sendComment, while mInputState and the
 * keyboard callbacks decide whether the emotion panel or the toolbar stays up once the soft
 * keyboard closes. A DeleteFeedEvent for the same feed finishes the activity.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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
import android.view.MotionEvent;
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
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.KeyboardObserver;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.TextLengthUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.dialog.CommonDialog;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerItemEvents;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.model.response.CommentResponse;
import com.sina.weibocamera.ui.activity.comment.CommentItem;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.ui.view.picture.PictureHeaderView;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单张图片详情
 */
public class PictureWeiboDetailActivity extends BaseActivity implements OnLoadMoreListener, KeyboardObserver.KeyboardListener,
        SwipeRefreshLayout.OnRefreshListener, RecyclerItemEvents.OnItemClickListener, RecyclerItemEvents.OnItemLongClickListener {

    /**
     * These views are filled by ButterKnife.bind in onCreate, so nothing may touch them before
     * setContentView and bind have run.
     */
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.bottom_layout)
    LinearLayout mBottomLayout;
    @BindView(R.id.edittext)
    EditText mEditText;
    @BindView(R.id.send_btn)
    TextView mSendButton;

    @BindView(R.id.input_toolBar)
    LinearLayout mInputToolBar;//底部输入区
    @BindView(R.id.at)
    ImageView mAtButton;
    @BindView(R.id.emotion)
    ImageView mEmotionButton;
    @BindView(R.id.emotion_view)
    EmotionView mEmotionView;
    @BindView(R.id.rl_input_layout)
    RelativeLayout mInputLayout;

    @BindView(R.id.root_view)
    View mRootView;

    /**
     * Comment rows sit below a single PictureHeaderView header, and the header counts in list
     * positions. Click handlers therefore subtract getHeaderCount before they index the data.
     */
    private BaseRecyclerCommonAdapter<Comment> mAdapter;
    private PictureHeaderView mHeader;

    private static final String KEY_FEED = "key_feed";
    /**
     * Set from the Intent by parsingBundle and may stay null, in which case onRefresh shows the
     * deleted state and locks the input. A successful feed refresh overwrites its status and
     * likeUsers fields, and comment loads replace its comments list.
     */
    private Feed mFeed;
    /**
     * Reply target for the next send, where null means a top-level comment. showCommentInput sets
     * it, and only a successful post clears it, so a failed reply can be resent to the same
     * comment.
     */
    private Comment mComment;

    /**
     * Paging cursor passed to getCommentList. "-1" asks for the first page and onRefresh resets it
     * to that value. Each successful page response replaces it with response.cursor.
     */
    private String mCursor = "-1";

    private static final int REQUEST_CODE = 1001;
    /**
     * The two @ request codes tell onActivityResult where the picker was opened from.
     * REQUEST_AT_CODE comes from the @ button, so the result still needs an '@' prefix.
     * REQUEST_INPUT_AT_CODE comes from typing '@', so that character is already in the text.
     */
    private static final int REQUEST_AT_CODE = 9001;
    private static final int REQUEST_INPUT_AT_CODE = 9002;

    private KeyboardObserver mKeyboardWatcher;

    private static final int INPUT_STATE_NONE = 0;
    private static final int INPUT_STATE_WORDS = 1;
    private static final int INPUT_STATE_EMOTION = 2;
    /**
     * Records what should appear once the keyboard closes. onKeyboardClose shows the emotion panel
     * and toolbar for INPUT_STATE_EMOTION and hides the toolbar for anything else. Opening the
     * input for typing sets WORDS, and NONE is only the starting value.
     */
    private int mInputState = INPUT_STATE_NONE;
    /**
     * Used for the deferred first refresh and for the delayed keyboard reopen when the emotion
     * panel is closed.
     */
    private SafeHandler mWeakHandler = new SafeHandler();
    /**
     * Toolbar visibility snapshot taken in onPause, so onResume can hide the toolbar again if it
     * was hidden when the page was left.
     */
    private boolean isShowinputLayout = false;
    /**
     * Set around edits the code makes itself: emotion insert and delete, and inserting a picker
     * result. onTextChanged clears it on the next change that does not open the picker, so it
     * covers only one edit.
     */
    private boolean noAutoJump;//为true时输入@不自动跳转到@好友页

    @Override
    public String getPageId() {
        return "30000123";
    }

    /**
     * A null feed is ignored. The feed travels as a Serializable extra under KEY_FEED, and the
     * screen is started for a result with REQUEST_CODE.
     */
    public static void launch(Activity activity, Feed feed) {
        if (feed == null) {
            return;
        }

        Intent intent = new Intent(activity, PictureWeiboDetailActivity.class);
        intent.putExtra(KEY_FEED, feed);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);
        setTitle(R.string.feed_detail_title);

        parsingBundle();
        initView();
        EventBusUtils.registerSafely(this);
        mWeakHandler.post(this::onRefresh);

        // The observer watches the root view and reports keyboard open and close to onKeyboardOpen
        // and onKeyboardClose. onDestroy unregisters it.
        mKeyboardWatcher = new KeyboardObserver(this, mRootView);
        mKeyboardWatcher.register(this);
    }


    private void initView() {
        mRefreshLayout.setOnRefreshListener(this);

        mHeader = new PictureHeaderView(this, mFeed);
        // The header's comment button opens a top-level comment, with a null reply target, and
        // scrolls to position 0.
        mHeader.setCommentClickListener(v -> showCommentInput(0, null));
        mAdapter = new BaseRecyclerCommonAdapter<Comment>(mRecyclerView) {
            @Override
            public AdapterItem<Comment> createItem(Object type) {
                return new CommentItem(mContext);
            }
        };

        mAdapter.setOnLoadMoreListener(this);
        // Load-more stays off until a comment page reports hasMore.
        mAdapter.setLoadMoreEnable(false);
        mAdapter.addHeader(mHeader);

        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.addItemDecoration(new ListItemDecoration(
                new ColorDrawable(ContextCompat.getColor(this, R.color.background)), 2));
        mRecyclerView.setAdapter(mAdapter);

        //触摸列表时收起软键盘和输入区
        mRecyclerView.setOnTouchListener((view, motionEvent) -> {
            // Any touch on the list closes the keyboard, toolbar and emotion panel.
            KeyboardUtils.hideKeyboard(this);
            mInputToolBar.setVisibility(View.GONE);
            if (mEmotionView.getVisibility() == View.VISIBLE) mEmotionView.setVisibility(View.GONE);
            // Returning false leaves the touch unconsumed, so the list still scrolls and still
            // delivers item clicks.
            return false;
        });

        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnItemLongClickListener(this);

        // Retry reruns the full refresh, which covers both the feed detail and the first comment
        // page.
        mErrorView.getRetryView().setOnClickListener(v -> onRefresh());

        // 聚焦变更
        mEditText.setHint(getString(R.string.comment_hint));
        // While focused, the pen icon and the hint are removed. Losing focus restores both.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mEditText.setCompoundDrawables(null, null, null, null);
                mEditText.setHint("");
            } else {
                mEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pen, 0, 0, 0);
                mEditText.setHint(getString(R.string.comment_hint));
            }
        });

        mEditText.setOnTouchListener((v, event) -> {
            boolean consumed = false;

            // ACTION_DOWN is consumed, so the EditText's own touch handling does not run, and
            // focus and keyboard come from showSendCommentView instead. A logged-out user is first
            // sent through LoginRequiredAction, and the input is raised 100 ms after the callback.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (UserSession.isLoggedIn()) {
                    showSendCommentView();
                } else {
                    TaskScheduler.getInstance().reset()
                            .enqueue(new LoginRequiredAction(PictureWeiboDetailActivity.this))
                            .setCallback(() -> mEditText.postDelayed(PictureWeiboDetailActivity.this::showSendCommentView, 100))
                            .dispatch();
                }
                consumed = true;
            }

            // Touches other than ACTION_DOWN are passed on unconsumed.
            return consumed;
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // count > before means text was added, not only removed. Typing "hi@" gives start=2,
            // before=0, count=1, and the last character is '@', so the @-friends picker opens.
            // Pasting "a@b" mid-text opens it because the inserted substring contains '@'. A
            // backspace has count < before and never opens it.
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // 监听@输入
                if (count > before && !noAutoJump && ('@' == text.toString().charAt(text.length() - 1)
                        || text.toString().substring(start, start + count).contains("@"))) {
                    KeyboardUtils.hideKeyboard(PictureWeiboDetailActivity.this);
                    ARouter.getInstance()
                            .build("/main/at_friends")
                            .navigation(PictureWeiboDetailActivity.this, REQUEST_INPUT_AT_CODE);
                } else {
                    // Any change that does not open the picker clears the suppression flag, ending
                    // its one-edit scope.
                    noAutoJump = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 发送内容
        mSendButton.setOnClickListener(v -> {
            // Sending is gated behind login, and clickSendCommend runs as the callback once
            // LoginRequiredAction completes.
            TaskScheduler.getInstance().reset()
                    .enqueue(new LoginRequiredAction(PictureWeiboDetailActivity.this))
                    .setCallback(PictureWeiboDetailActivity.this::clickSendCommend)
                    .dispatch();
        });

        mAtButton.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(this);
            // The keyboard is hidden before the picker opens. onActivityResult reopens it when the
            // picker returns.
            ARouter.getInstance()
                    .build("/main/at_friends")
                    .navigation(PictureWeiboDetailActivity.this, REQUEST_AT_CODE);
        });

        mEmotionButton.setOnClickListener(view -> {
            // When the panel is open, it is closed and the keyboard comes back 100 ms later in
            // words mode.
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mWeakHandler.postDelayed(() -> {
                    KeyboardUtils.showKeyboard(mEditText);
                    mInputState = INPUT_STATE_WORDS;
                }, 100);
                mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
            } else {
                // The panel is not shown here. Hiding the keyboard triggers onKeyboardClose, which
                // sees INPUT_STATE_EMOTION and shows the panel after 50 ms. The keyboard icon
                // signals that the next tap returns to typing.
                KeyboardUtils.hideKeyboard(this);
                mInputState = INPUT_STATE_EMOTION;
                mEmotionButton.setImageResource(R.drawable.keyboard_normal);
            }
        });

        final Paint.FontMetrics fontMetrics = mEditText.getPaint().getFontMetrics();
        // The emotion image height follows the input font. For example, top = -30.2 and descent =
        // 7.9 give ceil(38.1) = 39, plus 2, so 41 px.
        final int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;//表情图片高度，取输入框字体高度
        mEmotionView.setListener(new EmotionView.OnEmotionClickListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                // Keeps the inserted emotion text from opening the @ picker in onTextChanged,
                // which runs synchronously during insert.
                noAutoJump = true;

                int index = mEditText.getSelectionStart();
                SpannableString emotionString = LocalEmotionRepo.addEmotion(PictureWeiboDetailActivity.this, emotion, fontHeight);
                Editable editable = mEditText.getText();
                // A missing selection (-1) or a cursor at the end appends. Otherwise the emotion
                // goes in at the cursor.
                if (index < 0 || index >= editable.length()) {
                    editable.append(emotionString);
                } else {
                    editable.insert(index, emotionString);
                }

                noAutoJump = false;
            }

            @Override
            public void onDeleteClick() {
                noAutoJump = true;

                // A synthetic DEL key-down lets the EditText apply its normal backspace handling
                // at the cursor.
                mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

                noAutoJump = false;
            }
        });

        // This empty listener consumes clicks on the bottom area so they do not fall through to
        // the list and its close-input touch handler.
        mBottomLayout.setOnClickListener(v -> {

        });//禁止点击穿透触发recycleView
    }

    /**
     * 显示评论布局(回复)
     */
    private void showCommentInput(int position, Comment comment) {
        // position is the raw list position, header included, so the scroll lands on the tapped
        // row. The 200 ms delay lets the scroll start after the input has been raised.
        mComment = comment;
        raiseCommentLayout();
        mRecyclerView.postDelayed(() -> mRecyclerView.smoothScrollToPosition(position), 200);
    }

    /**
     * 升起评论布局（回复）
     */
    private void raiseCommentLayout() {
        // requestFocus runs first because the focus listener blanks the hint on focus gain.
        // Setting the hint afterwards keeps the reply hint visible.
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);

        // "回复 @name" (reply to @name) appears only when the target has a non-empty screen name.
        // Otherwise the generic comment hint is used.
        if (mComment != null && mComment.user != null && !TextUtils.isEmpty(mComment.user.screenName)) {
            mEditText.setHint("回复 @" + mComment.user.screenName);
        } else {
            mEditText.setHint(R.string.comment_hint);
        }
        mInputToolBar.setVisibility(View.VISIBLE);
        mEmotionView.setVisibility(View.GONE);
        mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        mInputState = INPUT_STATE_WORDS;
    }

    /**
     * 显示评论布局
     */
    private void showSendCommentView() {
        // Same as raiseCommentLayout except that it leaves the hint and mComment alone, so a reply
        // target chosen earlier stays in effect.
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText);
        mInputToolBar.setVisibility(View.VISIBLE);
        mEmotionView.setVisibility(View.GONE);
        mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        mInputState = INPUT_STATE_WORDS;
    }

    private void clickSendCommend() {
        String content = mEditText.getText().toString();
        // Empty text only shows a toast. Otherwise the request is sent, and the keyboard and panel
        // close at once whatever the outcome. The text is cleared only in the success callback.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(R.string.comment_no_data);
        } else {
            sendComment(mEditText.getText().toString(), mComment);

            KeyboardUtils.hideKeyboard(PictureWeiboDetailActivity.this);
            mEmotionView.setVisibility(View.GONE);
            mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        }
    }

    private void parsingBundle() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra leaves mFeed null. The activity carries on after the toast, and
            // onRefresh then shows the deleted state.
            mFeed = (Feed) getIntent().getExtras().getSerializable(KEY_FEED);
        }

        if (mFeed == null) {
            ToastUtils.showToast(R.string.pic_had_deleted);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The toolbar is hidden again if it was not visible when onPause ran.
        mInputLayout.setVisibility(View.VISIBLE);
        //离开页面前输入区未显示时，继续隐藏
        if (!isShowinputLayout) mInputToolBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFeed != null) {
            // isDetailMode is set back to true only by a successful feed refresh.
            mFeed.isDetailMode = false;
        }
        // This records the toolbar state for onResume.
        isShowinputLayout = (mInputToolBar.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onItemClick(RecyclerView parent, int position, View view) {
        // With one header, list position 3 maps to data index 2. Position 0 is the header, maps to
        // -1, and is ignored.
        int pos = position - mAdapter.getHeaderCount();
        if (pos < 0 || pos >= mAdapter.getDataSize()) {
            return;
        }

        Comment comment = mAdapter.getItem(pos);
        TaskScheduler.getInstance().reset()
                .enqueue(new LoginRequiredAction(PictureWeiboDetailActivity.this))
                .setCallback(() -> showCommentInput(position, comment))
                .dispatch();
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, int position, View view) {
        int pos = position - mAdapter.getHeaderCount();
        if (pos < 0 || pos >= mAdapter.getDataSize()) {
            return false;
        }

        Comment comment = mAdapter.getItem(pos);
        User user = comment.user;

        // Only the signed-in author's own comments offer deletion, and only then is the long press
        // consumed.
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(user.id) && user.id.equals(UserSession.getCurrentUserId())) {
            showDeleteDialog(comment.cid);
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT_CODE || requestCode == REQUEST_INPUT_AT_CODE) {
            // Set before inserting the picker result, so an '@' in the inserted name does not
            // reopen the picker.
            noAutoJump = true;

            if (resultCode == Activity.RESULT_OK && data != null) {
                String name = data.getStringExtra("key_result_name");//昵称
                String type = data.getStringExtra("key_result_type");

                if (TagItem.TagType.user.toString().equals(type)) {
                    // From the @ button, "Tom" becomes "@Tom ". From a typed '@', the '@' is
                    // already in the text, so "Tom " goes right after it. A name already starting
                    // with '@' is inserted unchanged.
                    if (!name.startsWith("@") && requestCode != REQUEST_INPUT_AT_CODE) {
                        name = "@" + name;
                    }

                    int index = mEditText.getSelectionStart();
                    mEditText.getText().insert(index, name + " ");
                } else if (TagItem.TagType.topic.toString().equals(type)) {
                    // A topic "cat" is inserted as "#cat#". Names already starting with '#' are
                    // inserted as is, and no trailing space is added.
                    if (!name.startsWith("#")) {
                        name = "#" + name + "#";
                    }

                    int index = mEditText.getSelectionStart();
                    mEditText.getText().insert(index, name);
                }
                // The cursor moves to the end of the text.
                mEditText.setSelection(mEditText.getText().length());
            }

            // The keyboard returns even after a cancelled pick, unless the emotion panel is
            // showing.
            if (mEmotionView.getVisibility() != View.VISIBLE) {
                KeyboardUtils.showKeyboard(mEditText);
            }
        }
    }

    private void sendComment(String content, Comment comment) {
        // The guards run in this order: empty text, no feed or status, length over 280 as measured
        // by TextLengthUtils, and no network. Each of them returns without a request.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (mFeed == null || mFeed.status == null) {
            return;
        }

        if (TextLengthUtils.getTextLength(content) > 280) {
            ToastUtils.showToast(R.string.delete_content_to_limit_number);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        // A null cid posts a top-level comment. Otherwise the post is a reply to that comment.
        Long cid = comment != null ? NumberUtil2.parseLong(comment.cid) : null;
        ApiProvider.getService().postComment(NumberUtil2.parseLong(mFeed.status.mid), cid, content)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<CommentResponse>(this) {
                    @Override
                    protected void onSuccess(CommentResponse response) {
                        if (response != null) {
                            // The new comment is added locally instead of reloading the list, and
                            // the view jumps to the top.
                            mAdapter.addItem(response.comment);
                            mRecyclerView.scrollToPosition(0);

                            ToastUtils.showToast(R.string.evaluate_succeed, R.drawable.comments_icon_success);

                            mEditText.clearFocus();
                            mEditText.setHint(getString(R.string.comment_hint));
                            mEditText.setText("");
                            // The reply target is reset only here, on success.
                            mComment = null;
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // The base handler goes first. If it did not handle the error, the toast
                        // depends on whether the network is down or the server failed. Focus is
                        // cleared either way.
                        if (!super.showError(e)) {
                            if (!NetworkUtils.isNetworkAvailable(PictureWeiboDetailActivity.this)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            } else {
                                ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                            }
                        }
                        mEditText.clearFocus();
                        return true;
                    }
                });
    }

    private void deleteComment(final String commentId) {
        if (TextUtils.isEmpty(commentId)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        ApiProvider.getService().deleteComment(NumberUtil2.parseLong(commentId))
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        // On success the comment is removed from two places: mFeed.comments and
                        // the adapter's list. The header count is decremented only when the
                        // comment is found in the adapter list.
                        if (mFeed != null) {
                            Comment feedDeleteComment = null;
                            List<Comment> feedComments = mFeed.comments;
                            if (feedComments != null && feedComments.size() > 0) {
                                for (Comment comment : feedComments) {
                                    if (commentId.equals(comment.cid)) {
                                        feedDeleteComment = comment;
                                        break;

                                    }
                                }
                                if (feedDeleteComment != null) {
                                    feedComments.remove(feedDeleteComment);
                                }
                            }

                            Comment deleteComment = null;
                            List<Comment> comments = mAdapter.getList();
                            // With an empty adapter list, processing stops here, after the
                            // feed-side removal, and the count is not changed.
                            if (!ListUtils.isNotEmpty(comments)) return;
                            for (Comment comment : comments) {
                                if (commentId.equals(comment.cid)) {
                                    deleteComment = comment;
                                    break;
                                }
                            }

                            if (deleteComment != null) {
                                comments.remove(deleteComment);
                                String num = mFeed.status.comment_count;
                                if (!TextUtils.isEmpty(num)) {
                                    // For example, "12" becomes "11" and the header is rebound.
                                    // "0" would give -1, so the count is left as is and never goes
                                    // negative.
                                    int integer = NumberUtil2.parseInt(num) - 1;
                                    if (integer >= 0) {
                                        mFeed.status.comment_count = "" + integer;
                                        mHeader.bindFeed(mFeed);
                                    }
                                }
                                mAdapter.removeItem(deleteComment);
                            }
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // Beyond the base handler, only a network-down toast is shown. Returning
                        // true marks the error handled.
                        if (!super.showError(e)) {
                            if (!NetworkUtils.isNetworkAvailable(PictureWeiboDetailActivity.this)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                        }
                        return true;
                    }
                });

    }

    private void showDeleteDialog(final String commentId) {
        // The dialog cannot be dismissed by back or outside taps. Only the positive button
        // deletes.
        CommonDialog.builder(PictureWeiboDetailActivity.this)
                .setMessage(R.string.delete_this_comment, Gravity.CENTER)
                .setCancelable(false)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    deleteComment(commentId);
                })
                .create()
                .show();
    }

    @Override
    public void onLoadMore() {
        // Offline, a feed that already has a user only gets a toast. Either way both loading
        // indicators are stopped.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (mFeed != null && mFeed.status != null && mFeed.status.user != null) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            } else if (mAdapter == null) {
                mErrorView.setState(ErrorView.STATE_ERROR).setMessage(R.string.network_error);
            }
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }

        // Without a feed status no comment request can be built, so the deleted-photo empty state
        // is shown.
        if (mFeed == null || mFeed.status == null) {
            mErrorView.setState(ErrorView.STATE_EMPTY).setMessage("照片刚刚被主人删除了");
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }

        long mid = NumberUtil2.parseLong(mFeed.status.mid);
        // Pages of 20 are fetched from the current cursor.
        ApiProvider.getService().getCommentList(mid, mCursor, 20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                    @Override
                    protected void onSuccess(CommentListResponse response) {
                        // The cursor advances even when the page is empty.
                        mCursor = response.cursor;

                        List<Comment> data = response.comments;

                        if (ListUtils.isNotEmpty(data)) {
                            if (mFeed != null) {
                                // mFeed.comments is replaced by the latest page only, not the
                                // accumulated list.
                                mFeed.comments = data;
                            }
                            // Load-more stays on only while the server reports more pages.
                            mAdapter.setLoadMoreEnable(response.hasMore());
                            mAdapter.addList(data);
                        } else {
                            mAdapter.setLoadMoreEnable(false);
                        }

                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        if (mAdapter != null) {
                            mErrorView.setState(ErrorView.STATE_NONE);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        if (!super.showError(e)) {
                            if (!NetworkUtils.isNetworkAvailable(PictureWeiboDetailActivity.this)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                        }
                        mAdapter.setLoadMoreComplete();
                        return true;
                    }
                });
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);

        // Offline, a loaded feed only gets a toast. Otherwise the error view takes over.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (mFeed != null && mFeed.status != null && mFeed.status.user != null && mAdapter != null) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            } else {
                mErrorView.setState(ErrorView.STATE_ERROR).setMessage(R.string.network_error);
            }
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }

        if (mFeed == null || mFeed.status == null) {
            mErrorView.setState(ErrorView.STATE_EMPTY).setMessage("照片刚刚被主人删除了");
            // A missing feed hides the list and disables every input path on the EditText, so no
            // comment can be typed.
            mRecyclerView.setVisibility(View.GONE);
            // 禁用键盘
            mBottomLayout.setEnabled(false);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.setClickable(false);
            mEditText.setEnabled(false);
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }

        // A mid that cannot be parsed falls back to 0 here.
        long mid = NumberUtil2.parseLongOrDefault(mFeed.status.mid, 0);
        // getFeed
        ApiProvider.getService().getFeedDetail(mid)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<Feed>(this) {
                    @Override
                    protected void onSuccess(Feed feed) {
                        if (feed == null) {
                            // A null feed means the post is gone. The message uses the video
                            // wording if the cached status had videos, and the photo wording
                            // otherwise.
                            String error = (mFeed.status.videos != null && mFeed.status.videos.size() > 0)
                                    ? "视频刚刚被主人删除了"
                                    : "照片刚刚被主人删除了";
                            mErrorView.setState(ErrorView.STATE_EMPTY).setMessage(error);
                            mRecyclerView.setVisibility(View.GONE);
                            mBottomLayout.setEnabled(false);
                            mEditText.setFocusable(false);
                            mEditText.setFocusableInTouchMode(false);
                            mEditText.setClickable(false);
                            mEditText.setEnabled(false);
                            return;
                        }

                        // Only status and likeUsers are copied, so mFeed keeps its identity for
                        // the header and for the DeleteFeedEvent comparison.
                        mFeed.status = feed.status;
                        mFeed.likeUsers = feed.likeUsers;
                        mFeed.isDetailMode = true;

                        mHeader.bindFeed(mFeed);
                        mErrorView.setState(ErrorView.STATE_NONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        if (!NetworkUtils.isNetworkAvailable(PictureWeiboDetailActivity.this)) {
                            if (mAdapter == null) {
                                mErrorView.setState(ErrorView.STATE_ERROR).setMessage(R.string.network_error);
                            }
                        } else if (mFeed == null) {
                            mErrorView.setState(ErrorView.STATE_EMPTY).setMessage("照片刚刚被主人删除了");
                        }
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // Unlike the other handlers, this one returns the base handler's result
                        // rather than always true.
                        return super.showError(e);
                    }
                });

        // The cursor is reset so this request fetches the first page.
        mCursor = "-1";
        ApiProvider.getService().getCommentList(mid, mCursor, 20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                    @Override
                    protected void onSuccess(CommentListResponse response) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();

                        mCursor = response.cursor;

                        List<Comment> data = response.comments;

                        if (ListUtils.isNotEmpty(data)) {
                            if (mFeed != null) {
                                mFeed.comments = data;
                            }
                            mAdapter.setLoadMoreEnable(response.hasMore());
                            // The list is cleared before the page is added, so a refresh replaces
                            // the comments rather than appending to them.
                            mAdapter.clear();

                            // The header is rebound with the comments now stored on mFeed.
                            mHeader.bindFeed(mFeed);
                            mAdapter.addList(data);

                        } else {
                            mAdapter.clear();
                            mAdapter.setLoadMoreEnable(false);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        if (!super.showError(e)) {
                            if (!NetworkUtils.isNetworkAvailable(PictureWeiboDetailActivity.this)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                        }

                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        return true;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        if (mFeed != null && mFeed.equals(event.feed)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are undone here.
        EventBusUtils.unregisterSafely(this);
        mKeyboardWatcher.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always hides the keyboard. With the emotion panel open, it closes the panel and
            // toolbar and is consumed, so the first back press does not leave the page.
            KeyboardUtils.hideKeyboard(this);
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mInputToolBar.setVisibility(View.GONE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onKeyboardOpen(int keyboardHeight) {
        // If the panel is already up, the keyboard is dismissed and the toolbar hidden. Otherwise
        // the toolbar is shown in typing mode with the panel closed.
        if (mEmotionView.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(this);
            mInputToolBar.setVisibility(View.GONE);
        } else {
            mEmotionView.setVisibility(View.GONE);
            mInputToolBar.setVisibility(View.VISIBLE);
            mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
        }
    }

    @Override
    public void onKeyboardClose() {
        mEditText.setHint(R.string.comment_hint);
        // The 50 ms delay lets the keyboard finish closing. mInputState then decides whether the
        // emotion panel replaces the keyboard or the toolbar goes away.
        mInputToolBar.postDelayed(() -> {
            if (mInputState == INPUT_STATE_EMOTION) {
                mEmotionView.setVisibility(View.VISIBLE);
                mInputToolBar.setVisibility(View.VISIBLE);
            } else {
                mInputToolBar.setVisibility(View.GONE);
            }
        }, 50);
    }
}
