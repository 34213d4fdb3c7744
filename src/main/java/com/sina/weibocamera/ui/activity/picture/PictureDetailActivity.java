/*
 * Shows one post's detail page, with the post as the list header, its comments below it, and a
 * bottom bar for writing comments or replies that can include emoji, @mentions and topics. The
 * static launch helpers either start this page or, when the post is already open in detail mode,
 * send a local broadcast. The open page's receiver turns that broadcast into an input action: open
 * a reply, focus after loading, or confirm a delete. A refresh fetches the post and the first
 * comment page in parallel, caches the comment list under a key for each post, and keeps the
 * paging cursor in preferences for load-more; when offline it falls back to the cache. Whether the
 * keyboard is showing is worked out from height changes of the root layout, and together with an
 * input-state field this decides when the emoji panel and input row appear.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.BaseCommonAdapter;
import com.sina.weibocamera.common.base.adapter.BaseItem;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.LoginRobot;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.cache.GetCallback;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.Result;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.AppBroadcastHelper;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.InputMethodUtil;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.NumberUtil;
import com.sina.weibocamera.common.utils.PageIdUtil;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.Util;
import com.sina.weibocamera.common.utils.WeakHandler;
import com.sina.weibocamera.common.utils.json.JsonUtil;
import com.sina.weibocamera.common.view.dialog.LoginDialog;
import com.sina.weibocamera.common.view.dialog.SimpleAlertDialog;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.ui.view.SwipeRefreshLayout;
import com.sina.weibocamera.ui.view.feed.FeedItemView;
import com.sina.weibocamera.ui.view.item.CommentItem;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own root-layout change listener, load-more listener and pull-to-refresh
 * listener, so onLayoutChange, onLoadMore and onRefresh below are called by the root view, the
 * adapter and the refresh view.
 */
public class PictureDetailActivity extends BaseActivity implements View.OnLayoutChangeListener,
        OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.listview) ListView mListView;
    @BindView(R.id.refresh_view) SwipeRefreshLayout mRefreshView;
    @BindView(R.id.ll_bottom) LinearLayout mBottomLayout;
    @BindView(R.id.rootView) View mRootView;
    @BindView(R.id.sendBtn) TextView mSendBtn;
    @BindView(R.id.sendContent) EditText sendContent;
    /**
     * emotionView is the small button that switches between keyboard and emoji input; its icon
     * shows which mode the tap leads to.
     */
    @BindView(R.id.emotion_icon) ImageView emotionView;
    @BindView(R.id.at_icon) ImageView atView;
    /**
     * mEmotionView is the emoji panel itself, shown in place of the keyboard; emoji taps and
     * deletes come back through its listener set in onCreate.
     */
    @BindView(R.id.emotion_view) EmotionView mEmotionView;
    /**
     * Row holding the @ and emoji buttons; it is shown only while the comment field is being
     * edited.
     */
    @BindView(R.id.input) LinearLayout mInputLayout;
    @BindView(R.id.commentLayout) RelativeLayout commentLayout;

    /**
     * Local broadcast action used both by the launch helpers and by onRefresh; the receiver
     * registered in onResume handles it through doReceiverCommentOperation.
     */
    public static final String COMMENT_BROADCASET = "comment_broadcast";
    /**
     * Integer extra choosing the action: 0 opens a reply with scroll alignment, 1 focuses the
     * input after loading, 2 asks to delete the comment named by COMMENT_ID.
     */
    public static final String COMMENT_OPERATION = "comment_operation";
    public static final String COMMENT_ID = "comment_id";
    private static final String KEY_FEED = "feed";
    private static final String KEY_COMMENT = "comment";
    /**
     * Window y coordinate sent with operation 0; it is kept in mYBottom and used to scroll the
     * list so the tapped item lines up with the input bar.
     */
    public static final String COMMENT_Y_SCROLL = "comment_y_scroll";
    private static final int REQUEST_CODE = 1001;
    /**
     * The two picker request codes tell apart a picker opened by the @ button from one opened by
     * typing '@'; onActivityResult adds the '@' prefix only for the first.
     */
    private static final int REQUEST_AT_CODE = 9001;
    private static final int REQUEST_INPUT_AT_CODE = 9002;

    /**
     * STATUS_ID, REPLY_CID and REPLY_C_NICK are extras that parsingBundle either reads from the
     * intent or fills itself from a deep-link URI's query parameters.
     */
    public static final String STATUS_ID = "status_id";
    public static final String IS_REFRESH = "is_refresh";
    public static final String REPLY_CID = "reply_comment_id";
    public static final String REPLY_C_NICK = "reply_comment_nick";

    /**
     * Comment rows under the header; the list view's position 0 is the header, so adapter item n
     * is list position n + 1.
     */
    private BaseCommonAdapter<Comment> mAdapter;
    private FeedItemView mHeader;
    private Feed feed;
    private Comment comment;
    private ECmd mCmd;
    private CommentListResponse mCommentList;
    /**
     * Base cache key; parsingBundle appends the post id so each post gets its own cached comment
     * list, and the offline path of onRefresh reads that same key back.
     */
    private String CACHE_COMMENT_KEY = "detail_page_comment_cache";
    /**
     * When true, initData queues a refresh; the default comes from the IS_REFRESH extra and a deep
     * link always forces it on.
     */
    private boolean mIsRefresh = false;
    /**
     * Set in onResume when a feed exists; the reply-mode code in onRefresh sends operation 1 once
     * and then clears it, so the input is focused only after the first load.
     */
    private boolean mIsResume = false;
    private boolean mIsHasRecord;
    /**
     * Input modes: NONE before any input, WORDS while the keyboard is in use, EMOTION after the
     * emoji button asks for the panel, which then appears once the keyboard has closed.
     */
    private static final int INPUT_STATE_NONE = 0;
    private static final int INPUT_STATE_WORDS = 1;
    private static final int INPUT_STATE_EMOTION = 2;
    private int mInputState = INPUT_STATE_NONE;
    /**
     * Height change, in pixels, beyond which a root layout change counts as the keyboard opening
     * or closing; onCreate sets it to a third of the screen height.
     */
    private int mKeyHeight = 0;
    /**
     * One login dialog shared by the input field's touch handler and the broadcast receiver, so a
     * second request while it is showing is dropped rather than opening another dialog.
     */
    private LoginDialog mLoginDialog;
    /**
     * Bottom y of the item the user tapped, taken from operation 0; jumpToDetail scrolls by its
     * distance from the input bar's top.
     */
    private int mYBottom;
    /**
     * A new receiver is created and registered on every onResume and unregistered in onPause, so
     * broadcasts are handled only while the page is in the foreground.
     */
    protected CommentBroadcastReceiver mReceiver;

    /**
     * Message 1 selects the first comment row (or the one after it when replying), message 2 jumps
     * to the end and loads more, message 3 refreshes; initData and operation 1 queue these
     * messages instead of calling the methods directly.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Position 0 is the header, so 1 is the first comment; in reply mode position
                    // 2 is selected instead, and nothing happens while the adapter has no items.
                    if (null == comment) {
                        if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                            mListView.setSelection(1);
                        }
                    } else {
                        if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                            mListView.setSelection(2);
                        }
                    }
                    break;
                case 2:
                    if (mAdapter.getList() != null) {
                        // getBottom is a pixel coordinate, not an index; used as a position it is
                        // usually past the last row, so the list settles at its end before more
                        // comments are requested.
                        mListView.setSelection(mListView.getBottom());
                    }
                    onLoadMore();
                    break;
                case 3:
                    onRefresh();
                    break;

                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Opens the page in plain mode and always refreshes; the result goes back to the caller under
     * REQUEST_CODE, and a page-id statistics event is reported for the calling activity.
     */
    public static void launch(Activity activity, Feed feed) {
        Intent startIntent = new Intent(activity, PictureDetailActivity.class);
        startIntent.putExtra(KEY_FEED, feed);
        startIntent.putExtra(IS_REFRESH, true);
        startIntent.putExtra("keyutils_cmd", ECmd.SINGLE);
        activity.startActivityForResult(startIntent, REQUEST_CODE);

        statisticsReport(activity);
    }

    public static void launch(Activity activity, Feed feed, Comment comment, int y_scroll) {
        // A feed already shown in detail mode belongs to an open detail page, so no new page is
        // started; operation 0 is broadcast instead, carrying the reply target and the tapped
        // item's y so that page opens its input and scrolls.
        if (feed != null && !feed.isDetailMode) {
            Intent startIntent = new Intent(activity, PictureDetailActivity.class);
            startIntent.putExtra(KEY_FEED, feed);
            startIntent.putExtra(KEY_COMMENT, comment);
            startIntent.putExtra("keyutils_cmd", ECmd.SINGLE_REPLY);
            activity.startActivityForResult(startIntent, REQUEST_CODE);
        } else {
            Intent intent = new Intent(COMMENT_BROADCASET);
            intent.putExtra(COMMENT_OPERATION, 0);
            intent.putExtra(COMMENT_Y_SCROLL, y_scroll);
            intent.putExtra(KEY_COMMENT, comment);
            AppBroadcastHelper.sendBroadcast(intent);
        }

        statisticsReport(activity);
    }

    /**
     * Same split as the y_scroll variant, but the caller chooses whether the new page refreshes,
     * and the broadcast path sends no scroll position, so mYBottom falls back to 0.
     */
    public static void launch(Activity activity, Feed feed, Comment comment,
            boolean is_refresh) {
        if (feed != null && !feed.isDetailMode) {
            Intent startIntent = new Intent(activity, PictureDetailActivity.class);
            startIntent.putExtra(KEY_FEED, feed);
            startIntent.putExtra(KEY_COMMENT, comment);
            startIntent.putExtra("keyutils_cmd", ECmd.SINGLE_REPLY);
            startIntent.putExtra(IS_REFRESH, is_refresh);
            activity.startActivityForResult(startIntent, REQUEST_CODE);
        } else {
            Intent intent = new Intent(COMMENT_BROADCASET);
            intent.putExtra(COMMENT_OPERATION, 0);
            intent.putExtra(KEY_COMMENT, comment);
            AppBroadcastHelper.sendBroadcast(intent);
        }

        statisticsReport(activity);
    }

    /**
     * Wraps a bare status in a new Feed so the plain launch path can be reused; the page then
     * refreshes to fill in the rest of the post.
     */
    public static void launch(Activity activity, Status status) {
        Feed f = new Feed();
        f.status = status;
        PictureDetailActivity.launch(activity, f);
    }

    /**
     * Counts display width: characters from U+0391 to U+FFE5 count 2, characters from U+0000 to
     * U+00FF count 1, and any others count 0. For example, "ab" followed by two CJK characters
     * gives 1 + 1 + 2 + 2 = 6; sendComment rejects results over 280.
     */
    public static int calculatePlaces(String s) {
        int len = 0;
        for (char c : s.toCharArray()) {
            if ((c >= 0x0391) && (c <= 0xFFE5)) {
                len += 2;
            } else if ((c >= 0x0000) && (c <= 0x00FF)) {
                len++;
            }
        }
        return len;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);
        needLogin(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1920-pixel-tall screen the threshold is 640, so the root view has to shrink or grow
        // by more than 640 pixels to count as a keyboard change.
        mKeyHeight = dm.heightPixels / 3;
        mCmd = ECmd.SINGLE;
        // parsingBundle has to run before the title, the header and initData, because each of them
        // reads the feed and mCmd it sets; mCmd is set to SINGLE first so it is never null.
        parsingBundle();
        setActionBarTitle();

        mRefreshView.setColorSchemeResources(R.color.refresh_color);
        mRefreshView.setOnRefreshListener(this);
        mAdapter = new BaseCommonAdapter<Comment>(this, mListView) {
            @Override
            public BaseItem<Comment> createItem(Object type) {
                return new CommentItem(mContext);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        // Load-more stays off until a comment response reports that more pages exist.
        mAdapter.setLoadMoreEnable(false);
        mHeader = new FeedItemView(this, feed);
        // The header is added before the adapter is set, which older list views require, so the
        // post scrolls together with its comments.
        mListView.addHeaderView(mHeader);
        mListView.setAdapter(mAdapter);

        // Touching the list hides the keyboard, the input row and the emoji panel; returning false
        // lets the list still handle the touch and scroll.
        mListView.setOnTouchListener((v, event) -> {
            InputMethodUtil.hiddenInputMethod(PictureDetailActivity.this);
            mInputLayout.setVisibility(View.GONE);
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
            }
            return false;
        });

        // Tapping the error view retries the whole refresh.
        mErrorView.withSmallProgress().setOnClickListener(v -> {
            onRefresh();
        });

        final Drawable icon_pen = getResources().getDrawable(R.drawable.pen);
        // setCompoundDrawables draws nothing for a drawable whose bounds were never set, so the
        // pen icon gets its natural size here before it is used in the focus listener.
        icon_pen.setBounds(0, 0, icon_pen.getMinimumWidth(), icon_pen.getMinimumHeight());
        sendContent.setHint(getString(R.string.comment_hint));
        // With focus, the input row shows and the pen icon and hint are removed; losing focus
        // brings both back.
        sendContent.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mInputLayout.setVisibility(View.VISIBLE);
                sendContent.setCompoundDrawables(null, null, null, null);
                sendContent.setHint("");
            } else {
                mInputLayout.setVisibility(View.GONE);
                sendContent.setCompoundDrawables(icon_pen, null, null, null);
                sendContent.setHint(getString(R.string.comment_hint));
            }
        });

        sendContent.setOnTouchListener((v, event) -> {
            // When logged out, the touch is consumed so the field never takes focus, and a login
            // dialog is shown instead unless one is already showing.
            if (!LoginManager.hasLogin()) {
                if (mLoginDialog == null) {
                    mLoginDialog = new LoginDialog(PictureDetailActivity.this);
                }
                if (!mLoginDialog.isShowing()) {
                    mLoginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                        @Override
                        public void cancel() {
                            mLoginDialog.hide();
                        }

                        @Override
                        public void success() {
                            // The input is opened only after the dialog has gone, and again 100 ms
                            // later, so that the keyboard request is made once the window has its
                            // focus back.
                            mLoginDialog.setOnDismissListener(dialog -> {
                                showSendCommentView();
                                sendContent.postDelayed(() -> {
                                    showSendCommentView();
                                }, 100);
                            });
                            mLoginDialog.hide();
                        }

                        @Override
                        public void fail() {
                            mLoginDialog.hide();
                        }
                    });
                    mLoginDialog.show();
                }
                return true;
            }
            // Logged in: open the input and return false so the field still takes the touch and
            // places the cursor.
            showSendCommentView();
            return false;
        });
        sendContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Opens the at-friends picker only when text was inserted (count > before) and the
                // typed character is '@' or the inserted text contains '@'. Because something was
                // inserted, the text is never empty here. When noAutoJump is set, this change is
                // skipped and the flag is cleared, so the flag covers exactly one text change.
                if (count > before && !noAutoJump
                        && ('@' == s.toString().charAt(start + count - 1)
                        || s.toString().substring(start, start + count).contains("@"))) {
                    // The keyboard is hidden before the picker opens; the chosen name comes back
                    // through onActivityResult under REQUEST_INPUT_AT_CODE.
                    InputMethodUtil.hiddenInputMethod(PictureDetailActivity.this);
                    ARouter.getInstance().build("/main/at_friends")
                            .navigation(PictureDetailActivity.this, REQUEST_INPUT_AT_CODE);
                } else {
                    noAutoJump = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A new login dialog is built for each tap while logged out; after a successful login the
        // send runs from the dismiss listener, so the text that was typed is sent then.
        mSendBtn.setOnClickListener(v -> {
            if (!LoginManager.hasLogin()) {
                LoginDialog loginDialog = new LoginDialog(PictureDetailActivity.this);
                loginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                    @Override
                    public void cancel() {
                        loginDialog.dismiss();
                    }

                    @Override
                    public void success() {
                        loginDialog.setOnDismissListener(dialog -> {
                            clickSendCommend();
                        });
                        loginDialog.dismiss();
                    }

                    @Override
                    public void fail() {
                        loginDialog.dismiss();
                    }
                });
                loginDialog.show();
                return;
            }
            clickSendCommend();
        });
        // The picker opened here returns through onActivityResult under REQUEST_AT_CODE, which
        // adds the '@' prefix itself because none was typed.
        atView.setOnClickListener(v -> {
            InputMethodUtil.hiddenInputMethod(PictureDetailActivity.this);
            ARouter.getInstance().build("/main/at_friends")
                    .navigation(PictureDetailActivity.this, REQUEST_AT_CODE);
        });
        emotionView.setOnClickListener(v -> {
            // Panel showing: hide it, then show the keyboard 100 ms later so the two do not swap
            // places in the same frame.
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                handler.postDelayed(() -> {
                    InputMethodUtil.showInputMethod(sendContent);
                    mInputState = INPUT_STATE_WORDS;
                }, 100);
                emotionView.setImageResource(R.drawable.input_icon_emotion);
            } else {
                // Only the keyboard is hidden here; onLayoutChange shows the panel once the root
                // view grows, because mInputState is EMOTION by then.
                InputMethodUtil.hiddenInputMethod(PictureDetailActivity.this);
                mInputState = INPUT_STATE_EMOTION;
                emotionView.setImageResource(R.drawable.keyboard_normal);
            }
        });

        Paint.FontMetrics fontMetrics = sendContent.getPaint().getFontMetrics();
        // Emoji images are scaled to the text's line height (descent minus top, rounded up, plus 2
        // pixels) so they sit in the line like characters.
        final int mTextHeight = (int) Math
                .ceil((fontMetrics.descent - fontMetrics.top)) + 2;

        mEmotionView.setListener(new EmotionView.EmotionChangeListener() {

            @Override
            public void onEmotionDelete() {
                // The flag is set around the synthetic delete key so the text change it causes
                // never opens the at-friends picker.
                noAutoJump = true;
                sendContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                noAutoJump = false;
            }

            @Override
            public void onEmotionAdd(Emotion emotion) {
                noAutoJump = true;
                // The emoji is inserted at the cursor; a negative or end-of-text selection falls
                // back to appending.
                int index = sendContent.getSelectionStart();
                SpannableString ss = LocalEmotionRepo
                        .addEmotion(PictureDetailActivity.this, emotion, mTextHeight);
                Editable et = sendContent.getText();
                if (index < 0 || index >= et.length()) {
                    et.append(ss);
                } else {
                    et.insert(index, ss);
                }
                noAutoJump = false;
            }
        });
        // The empty listener makes the bottom bar clickable, so taps on it are taken by the bar
        // and do not reach the list behind it.
        mBottomLayout.setOnClickListener(v -> {
        });
        // initData may finish the activity; the EventBus registration still happens and is undone
        // in onDestroy.
        initData();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteStatusEvent event) {
        if (null != event) {
            String sDeleteFeedId = event.sDeleteFeedId;
            if (!TextUtils.isEmpty(sDeleteFeedId) && mHeader.getFeed() != null
                    && sDeleteFeedId.equals(mHeader.getFeed().status.mid)) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    private void parsingBundle() {
        // Deep-link data is copied into ordinary extras first, so the code below reads a single
        // source whether the page came from a URI or from launch.
        if (null == getIntent()) {
            return;
        }
        Uri uri = getIntent().getData();
        if (null != uri) {
            // The URI carries the post id in feedid and the reply target either as URI-encoded
            // JSON in comment, or as separate commentid and username parameters.
            String feed_id = uri.getQueryParameter("feedid");
            getIntent().putExtra(STATUS_ID, feed_id);
            String strComment = uri.getQueryParameter("comment");
            if (!TextUtils.isEmpty(strComment)) {
                try {
                    JSONObject jsComment = new JSONObject(Uri.decode(strComment));
                    Comment comment = JsonUtil.convert(jsComment, Comment.class);
                    // A reply target is kept only when the parsed comment has a user; bad JSON is
                    // logged and the page opens without a reply target.
                    if (null != comment && null != comment.user) {
                        getIntent().putExtra(REPLY_CID, comment.cid);
                        getIntent().putExtra(REPLY_C_NICK, comment.user.screenName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                getIntent().putExtra(REPLY_CID, uri.getQueryParameter("commentid"));
                String name = uri.getQueryParameter("username");
                if (!TextUtils.isEmpty(name)) {
                    name = Uri.decode(name);
                    getIntent().putExtra(REPLY_C_NICK, name);
                }
            }
        }
        // A non-empty status id means a deep link or an id-only start; a stub feed holding only
        // the mid is built and a refresh is forced to load the rest.
        String feed_id = getIntent().getStringExtra(STATUS_ID);
        mIsRefresh = getIntent().getBooleanExtra(IS_REFRESH, true);
        if (!TextUtils.isEmpty(feed_id)) {
            feed = new Feed();
            Status status = new Status();
            status.mid = feed_id;
            feed.status = status;
            comment = null;
            mCmd = ECmd.SINGLE;
            mIsRefresh = true;
            String commentId = getIntent().getStringExtra(REPLY_CID);
            String nickName = getIntent().getStringExtra(REPLY_C_NICK);
            // Reply mode needs both the comment id and the nickname; with only one of them the
            // page opens as a plain comment page.
            if (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(nickName)) {
                mCmd = ECmd.SINGLE_REPLY;
                comment = new Comment();
                comment.cid = commentId;
                User user = new User();
                user.screenName = nickName;
                comment.user = user;
            }
            CACHE_COMMENT_KEY += feed_id;
        } else {
            mCmd = ECmd.SINGLE;
            // Intents from launch carry the serialized feed, the reply comment and the mode; a
            // missing mode falls back to SINGLE.
            if (null != getIntent() && null != getIntent().getExtras()) {
                mCmd = (ECmd) getIntent().getExtras().getSerializable("keyutils_cmd");
                if (mCmd == null) {
                    mCmd = ECmd.SINGLE;
                }
                feed = (Feed) getIntent().getExtras().getSerializable(KEY_FEED);
                comment = (Comment) getIntent().getExtras().getSerializable(KEY_COMMENT);
                if (feed != null) {
                    CACHE_COMMENT_KEY += feed.status.mid;
                }
            }
            // With no feed a toast is shown here; initData then finishes the activity.
            if (feed == null) {
                ToastUtils.showToast(R.string.pic_had_deleted);
            }
        }
    }

    private void initData() {
        if (null != feed && null != feed.status) {
            // Clears the stored load-more cursor for this post so paging starts again from the
            // cursor the next refresh writes.
            String key = "key_comment_since_id" + feed.status.mid;
            PreferenceUtil.setString(key, "");
        }
        // In either mode a feed is needed (with a status in reply mode) or the page finishes;
        // otherwise the feed is marked as shown in detail mode, which the launch helpers check to
        // broadcast instead of starting a second page.
        if (mCmd.equals(ECmd.SINGLE)) {
            if (feed != null) {
                feed.isDetailMode = true;
                mHeader.update(feed);
            } else {
                finish();
            }
        } else if (mCmd.equals(ECmd.SINGLE_REPLY)) {
            if (feed == null || feed.status == null) {
                finish();
            } else {
                feed.isDetailMode = true;
                mHeader.update(feed);
            }
        } else {
            finish();
        }

        if (mIsRefresh) {
            // The refresh is queued rather than called, so it runs after onCreate has finished
            // binding views and registering for events.
            handler.sendEmptyMessage(3);
        }

    }

    @Override
    protected void onResume() {
        // The receiver is registered on each resume, so the launch helpers reach this page only
        // while it is in the foreground.
        super.onResume();
        IntentFilter filter = new IntentFilter(PictureDetailActivity.COMMENT_BROADCASET);
        mReceiver = new CommentBroadcastReceiver();
        AppBroadcastHelper.register(mReceiver, filter);
        if (null != feed) {
            // Detail mode is set again because onPause cleared it; mIsResume lets reply mode focus
            // the input after the next load.
            feed.isDetailMode = true;
            mIsResume = true;
        }
        if (!mIsHasRecord) {
            mIsHasRecord = true;
        }
        commentLayout.setVisibility(View.VISIBLE);
        // Restores the input row's visibility as saved in onPause.
        if (!isShowinputLayout) {
            mInputLayout.setVisibility(View.GONE);
        }
        // Layout changes of the root view are how keyboard show and hide are detected; see
        // onLayoutChange.
        mRootView.addOnLayoutChangeListener(this);
    }

    public void jumpToDetail(Object data) {
        // After 200 ms, so the keyboard has resized the window, the list is scrolled by the
        // distance between the tapped item's bottom and the input bar's top. For example, mYBottom
        // 1500 and bar top 900 scroll by 600.
        if (null == data) {
            return;
        }
        handler.postDelayed(() -> {
            if (data instanceof Comment) {

                if (null != commentLayout && commentLayout.getVisibility() == View.VISIBLE) {
                    int location[] = new int[2];
                    commentLayout.getLocationInWindow(location);
                    int y = location[1];
                    scrollVertical(mListView, (mYBottom - y));
                }
            } else if (data instanceof Feed) {
                if (null != commentLayout && commentLayout.getVisibility() == View.VISIBLE) {
                    int location[] = new int[2];
                    commentLayout.getLocationInWindow(location);
                    int y = location[1];
                    scrollVertical(mListView, (mYBottom - y));
                }
            }
        }, 200);
    }

    private void doReceiverCommentOperation(Bundle bundle) {
        switch (bundle.getInt(COMMENT_OPERATION)) {
            case 0:
                // The scroll target is stored before the keyboard is asked for, so jumpToDetail
                // has it when it runs later.
                mYBottom = bundle.getInt(PictureDetailActivity.COMMENT_Y_SCROLL);
                sendContent.requestFocus();
                InputMethodManager imm = (InputMethodManager) sendContent.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(sendContent, 0);
                mEmotionView.setVisibility(View.GONE);
                emotionView.setImageResource(R.drawable.input_icon_emotion);
                // The reply target is replaced by whatever the broadcast carries; a comment
                // without a nickname gets an empty hint and the scroll aligns to the post instead.
                comment = (Comment) bundle.getSerializable(KEY_COMMENT);
                if (null != comment && null != comment.user
                        && !TextUtils.isEmpty(comment.user.screenName)) {
                    sendContent.setHint("回复 @" + comment.user.screenName);
                    jumpToDetail(comment);
                } else {
                    sendContent.setHint("");
                    jumpToDetail(feed);
                }
                // Back to SINGLE so later refreshes do not broadcast operation 1 or pad the list
                // with blank rows.
                mCmd = ECmd.SINGLE;
                break;
            case 1:
                // Operation 1 comes from onRefresh after the first load in reply mode; it opens
                // the input for the comment already set from the intent, then selects the target
                // row 300 ms later.
                sendContent.requestFocus();
                InputMethodManager imm1 = (InputMethodManager) sendContent.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm1.showSoftInput(sendContent, 0);
                mEmotionView.setVisibility(View.GONE);
                emotionView.setImageResource(R.drawable.input_icon_emotion);
                if (comment != null && comment.user != null && !TextUtils.isEmpty(comment.user.screenName)) {
                    sendContent.setHint("回复 @" + comment.user.screenName);
                } else {
                    sendContent.setHint(getString(R.string.comment_hint));
                }
                handler.sendEmptyMessageDelayed(1, 300);
                mCmd = ECmd.SINGLE;
                break;

            case 2:
                // Delete requests only ask for confirmation here; the network call runs from the
                // dialog's yes button.
                String cid = bundle.getString(COMMENT_ID);
                showDeleteDialog(cid);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and logged.
        try {
            AppBroadcastHelper.unregister(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (null != feed) {
            // Detail mode is cleared while another screen is on top, so launch calls made from
            // there start a new page instead of broadcasting to this one.
            feed.isDetailMode = false;
        }
        // Remembers whether the input row was open so onResume can leave it open or hide it.
        if (mInputLayout.getVisibility() == View.VISIBLE) {
            isShowinputLayout = true;
        } else {
            isShowinputLayout = false;
        }
    }

    protected class CommentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bundle is captured before any login so the requested action can run after a
            // successful login.
            Bundle bundle = intent.getExtras();
            if (!LoginManager.hasLogin()) {
                if (mLoginDialog == null) {
                    mLoginDialog = new LoginDialog(PictureDetailActivity.this);
                }
                if (!mLoginDialog.isShowing()) {
                    mLoginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                        @Override
                        public void cancel() {
                            mLoginDialog.hide();
                        }

                        @Override
                        public void success() {
                            // After login the operation runs only once the dialog is dismissed,
                            // plus 100 ms, so focus and the keyboard go to the comment field
                            // rather than the dialog.
                            mLoginDialog.setOnDismissListener(dialog -> {
                                sendContent.postDelayed(() -> {
                                    doReceiverCommentOperation(bundle);
                                }, 100);
                            });
                            mLoginDialog.hide();
                        }

                        @Override
                        public void fail() {
                            mLoginDialog.hide();
                        }
                    });
                    mLoginDialog.show();
                }
                // While logged out the broadcast is not acted on now; if a login dialog is already
                // showing it is dropped.
                return;
            }
            doReceiverCommentOperation(bundle);
        }

    }

    private void sendComment(String content, Comment comment) {
        // Empty text, or a feed without a status, sends nothing and shows no message.
        if (TextUtils.isEmpty(content) || feed == null || feed.status == null) {
            return;
        }
        int len = calculatePlaces(content);
        // 280 width units is for example 140 CJK characters or 280 Latin ones, using
        // calculatePlaces' weights.
        if (len > 280) {
            ToastUtils.showToast(R.string.delete_content_to_limit_number);
            return;
        }
        if (!NetworkUtil.isConnected(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        // A null cid posts a top-level comment; a reply parses the target's cid as a number.
        Long cid = null;
        if (comment != null) {
            cid = Long.parseLong(comment.cid);
        }
        ApiManager.getService()
            .addComment(Long.parseLong(feed.status.mid), cid, content)
            .compose(RxUtil.io_main())
            .subscribe(new ResultSubscriber() {
                @Override
                protected boolean onFailed(ApiException e) {
                    // If the base handler reports the error as not handled, a generic failure
                    // toast is shown; focus is dropped either way so the input row closes.
                    if (!super.onFailed(e)) {
                        ToastUtils.showToast(R.string.network_get_text_fail, R.drawable.toast_img_network);
                    }
                    sendContent.clearFocus();
                    return true;
                }

                @Override
                protected void onSuccess(Result result) {
                    // On success the list is refreshed, the field and hint are reset, and the
                    // reply target is cleared so the next comment goes to the post.
                    ToastUtils.showToast(R.string.evaluate_succeed, R.drawable.comments_icon_success);
                    onRefresh();
                    sendContent.clearFocus();
                    sendContent.setText("");
                    sendContent.setHint(getString(R.string.comment_hint));
                    PictureDetailActivity.this.comment = null;
                    StatisticsManager.onEvent(PictureDetailActivity.this, "1152");
                }
            });
    }

    private void setActionBarTitle() {
        // The video title is used only when the post has videos and no pictures; any other case
        // uses the post title.
        if (feed == null) {
            return;
        }
        if (feed.status == null) {
            setTitle(R.string.feed_detail_title);
        } else if (mCmd.equals(ECmd.SINGLE) || mCmd.equals(ECmd.SINGLE_REPLY)) {
            if (feed.status.pics != null && feed.status.pics.size() > 0) {
                setTitle(R.string.feed_detail_title);
            } else if (feed.status.videos != null && feed.status.videos.size() > 0) {
                setTitle(R.string.video_detail_title);
            } else {
                setTitle(R.string.feed_detail_title);
            }
        } else {
            setTitle(R.string.feed_list_title);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on first; every exit path below switches it off and ends
        // load-more.
        mRefreshView.setRefreshing(true);
        if (!NetworkUtil.isConnected(this)) {
            // Offline with a loaded post the cache for this post is read asynchronously; without
            // one the error view shows the network message instead.
            if (feed != null && feed.status != null && feed.status.user != null && mAdapter != null) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                CacheManager.getInstance().getAsync(CACHE_COMMENT_KEY, new GetCallback<CommentListResponse>() {
                    @Override
                    public void onSuccess(CommentListResponse cache) {
                        mRefreshView.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        if (cache != null && cache.comments != null && cache.comments.size() > 0) {
                            // When the post's author is the logged-in user, every cached comment
                            // is marked deletable.
                            if (feed != null && feed.status != null && feed.status.user != null && !TextUtils
                                    .isEmpty(feed.status.user.id)
                                    && LoginManager.getUser() != null && feed.status.user.id.equals(LoginManager.getUserId())) {
                                for (Comment comment : cache.comments) {
                                    comment.canDelete = true;
                                }
                            }
                            if (feed != null) {
                                feed.comments = cache.comments;
                            }
                            // The list is replaced, not extended: load-more follows the cached
                            // hasMore, the header is redrawn with the comments, and the cached
                            // rows are added.
                            mAdapter.setLoadMoreEnable(cache.hasMore());
                            mAdapter.clear();
                            mHeader.update(feed);
                            mAdapter.addList(cache.comments);
                            // Reply mode on the first load adds blank comments so there are at
                            // least nine rows counting the header; this happens only for one to
                            // seven comments.
                            if (mIsResume && mCmd.equals(ECmd.SINGLE_REPLY)) {
                                int size = cache.comments.size() + 1;
                                List<Comment> list = new ArrayList<>();
                                if (size > 1 && size < 9) {
                                    for (int i = 0; i < 9 - size; i++) {
                                        list.add(new Comment());
                                    }
                                    mAdapter.addList(list);
                                }
                            }
                        } else {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setLoadMoreEnable(false);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            } else {
                mErrorView.setState(1).setText(R.string.network_error);
            }
            // These run right after the cache read is started, not when it finishes; the cache
            // callback switches the spinner off again itself.
            mRefreshView.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            // Even offline, reply mode asks once for the input to be focused; clearing mIsResume
            // keeps it to one request.
            if (mIsResume && mCmd.equals(ECmd.SINGLE_REPLY)) {
                Intent intent = new Intent(COMMENT_BROADCASET);
                intent.putExtra(COMMENT_OPERATION, 1);
                AppBroadcastHelper.sendBroadcast(intent);
                mIsResume = false;
            }
            return;
        }
        // A missing post shows the deleted state and disables the list, bottom bar and input so
        // nothing can be typed.
        if (feed == null || feed.status == null) {
            mErrorView.setState(3).setText("照片刚刚被主人删除了");
            mListView.setVisibility(View.GONE);
            mBottomLayout.setEnabled(false);
            sendContent.setFocusable(false);
            sendContent.setFocusableInTouchMode(false);
            sendContent.setClickable(false);
            sendContent.setEnabled(false);
            mRefreshView.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }
        if (!mCmd.equals(ECmd.SINGLE) && !mCmd.equals(ECmd.SINGLE_REPLY)) {
            mRefreshView.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }
        // An unparsable mid becomes 0 here, while other calls parse it strictly. The post and the
        // first comment page are requested independently, and their callbacks can arrive in either
        // order.
        long feedId = NumberUtil.parseLong(feed.status.mid, 0);
        ApiManager.getService()
                .getStatus(feedId)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<Feed>() {
                    @Override
                    protected boolean onFailed(ApiException e) {
                        // On failure the error view is set only when offline with no adapter, or
                        // online with no feed; reply mode still asks once for the input to be
                        // focused.
                        if (!NetworkUtil.isConnected(PictureDetailActivity.this)) {
                            if (mAdapter == null) {
                                mErrorView.setState(1).setText(R.string.network_error);
                            }
                        } else if (feed == null) {
                            mErrorView.setState(3).setText("照片刚刚被主人删除了");
                        }
                        if (mIsResume && mCmd.equals(ECmd.SINGLE_REPLY)) {
                            Intent intent = new Intent(COMMENT_BROADCASET);
                            intent.putExtra(COMMENT_OPERATION, 1);
                            AppBroadcastHelper.sendBroadcast(intent);
                            mIsResume = false;
                        }
                        mRefreshView.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        return super.onFailed(e);
                    }

                    @Override
                    protected void onSuccess(Feed result) {
                        // A null post means it was deleted: the hint says video when the local
                        // copy has videos, and the list and input are disabled.
                        if (result == null) {
                            String errorHints = "照片刚刚被主人删除了";
                            if (feed.status.videos != null && feed.status.videos.size() > 0) {
                                errorHints = "视频刚刚被主人删除了";
                            }
                            mErrorView.setState(3).setText(errorHints);
                            mListView.setVisibility(View.GONE);
                            mBottomLayout.setEnabled(false);

                            sendContent.setFocusable(false);
                            sendContent.setFocusableInTouchMode(false);
                            sendContent.setClickable(false);
                            sendContent.setEnabled(false);
                        } else {
                            // Only status and like users are copied, so comments already on the
                            // feed remain; the header is redrawn and the error view cleared.
                            feed.status = result.status;
                            feed.likeUsers = result.likeUsers;
                            feed.isDetailMode = true;
                            mHeader.update(feed);
                            mErrorView.setState(0);
                            mListView.setVisibility(View.VISIBLE);
                            // Whichever callback in reply mode first sees mIsResume set sends
                            // operation 1 and clears it, so the comment callback pads with blank
                            // rows only if it runs before this one.
                            if (mIsResume && mCmd.equals(ECmd.SINGLE_REPLY)) {
                                Intent intent = new Intent(COMMENT_BROADCASET);
                                intent.putExtra(COMMENT_OPERATION, 1);
                                AppBroadcastHelper.sendBroadcast(intent);
                                mIsResume = false;
                            }
                            mRefreshView.setRefreshing(false);
                        }
                    }
                });

        ApiManager.getService()
            .getCommentList(feedId, -1, 20)
            .compose(RxUtil.io_main())
            .subscribe(new HttpResultSubscriber<CommentListResponse>() {
                @Override
                protected boolean onFailed(ApiException e) {
                    if (!super.onFailed(e) && !NetworkUtil.isConnected(PictureDetailActivity.this)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                    mRefreshView.setRefreshing(false);
                    mAdapter.setLoadMoreComplete();
                    return true;
                }

                @Override
                protected void onSuccess(CommentListResponse result) {
                    String key = "key_comment_since_id" + feed.status.mid;
                    PreferenceUtil.setLong(key, result.nextCursor);

                    if (Util.isNotEmpty(result.comments)) {
                        // Comments are deletable only when the post's author id equals the
                        // logged-in user's id.
                        if (feed != null && feed.status != null && feed.status.user != null && !
                                TextUtils.isEmpty(feed.status.user.id)
                                && feed.status.user.id.equals(LoginManager.getUserId())) {
                            for (Comment comment : result.comments) {
                                comment.canDelete = true;
                            }
                        }
                        if (feed != null) {
                            feed.comments = result.comments;
                        }
                        mAdapter.setLoadMoreEnable(result.hasMore());
                        mAdapter.clear();
                        mHeader.update(feed);
                        mAdapter.addList(result.comments);
                        if (mIsResume && mCmd.equals(ECmd.SINGLE_REPLY)) {
                            // For example, 3 comments give size 4, so 5 blank comments are added
                            // and there are 8 comment rows plus the header.
                            int size = result.comments.size() + 1;
                            List<Comment> list = new ArrayList<>();
                            if (size > 1 && size < 9) {
                                for (int i = 0; i < 9 - size; i++) {
                                    list.add(new Comment());
                                }
                                mAdapter.addList(list);
                            }
                        }
                        // The first page starts the accumulated list that onLoadMore extends, and
                        // the whole list is cached under this post's key for offline use.
                        mCommentList = result;
                        CacheManager.getInstance().putAsync(CACHE_COMMENT_KEY, mCommentList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page clears the list and stops load-more.
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setLoadMoreEnable(false);
                    }
                    mRefreshView.setRefreshing(false);
                    mAdapter.setLoadMoreComplete();
                }
            });
    }

    /**
     * 网络请求评论列表
     */
    @Override
    public void onLoadMore() {
        // Offline, a toast is shown when a post is loaded, or the error view when there is no
        // adapter; either way paging is ended for now.
        if (!NetworkUtil.isConnected(this)) {
            if (feed != null && feed.toString() != null && feed.status.user != null) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            } else if (mAdapter == null) {
                mErrorView.setState(1).setText(R.string.network_error);
            }
            mRefreshView.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }
        // A missing status shows the deleted state, and a mode other than the two known ones stops
        // without a request.
        if (feed == null || feed.status == null) {
            mErrorView.setState(3).setText("照片刚刚被主人删除了");
            mRefreshView.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        } else if (!mCmd.equals(ECmd.SINGLE) && !mCmd.equals(ECmd.SINGLE_REPLY)) {
            mRefreshView.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        } else if (!mCmd.equals(ECmd.SINGLE) && !mCmd.equals(ECmd.SINGLE_REPLY)) {
            mRefreshView.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            return;
        }
        String key = "key_comment_since_id" + feed.status.mid;
        // Continues from the cursor the previous page stored under the post's key and asks for 20
        // more.
        long nextCursor = PreferenceUtil.getLong(key);
        long feedId = Long.parseLong(feed.status.mid);
        ApiManager.getService()
            .getCommentList(feedId, nextCursor, 20)
            .compose(RxUtil.io_main())
            .subscribe(new HttpResultSubscriber<CommentListResponse>() {
                @Override
                protected boolean onFailed(ApiException e) {
                    if (!super.onFailed(e) && !NetworkUtil.isConnected(PictureDetailActivity.this)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                    mAdapter.setLoadMoreComplete();
                    return true;
                }

                @Override
                protected void onSuccess(CommentListResponse result) {
                    String key = "key_comment_since_id" + feed.status.mid;
                    PreferenceUtil.setLong(key, result.nextCursor);
                    if (Util.isNotEmpty(result.comments)) {
                        if (feed != null && feed.status != null && feed.status.user != null && !
                                TextUtils.isEmpty(feed.status.user.id)
                                && feed.status.user.id.equals(LoginManager.getUserId())) {
                            for (Comment comment : result.comments) {
                                comment.canDelete = true;
                            }
                        }
                        // When the stored cursor was 0, the comments held in feed.comments are
                        // taken out of the adapter first, so this page replaces them instead of
                        // being added after them.
                        if (nextCursor == 0) {
                            mAdapter.removeList(feed.comments);
                        }
                        if (feed != null) {
                            // feed.comments keeps only the latest page, which deleteComment and
                            // the cursor-0 case above use.
                            feed.comments = result.comments;
                        }
                        mAdapter.setLoadMoreEnable(result.hasMore());
                        mAdapter.addList(result.comments);
                        mAdapter.notifyDataSetChanged();
                        // New comments are added to the accumulated list, which is cached again
                        // whole; if no first page was stored, this page starts it.
                        if (mCommentList == null) {
                            mCommentList = result;
                        } else {
                            mCommentList.comments.addAll(result.comments);
                        }
                        CacheManager.getInstance().putAsync(CACHE_COMMENT_KEY, mCommentList);
                    } else {
                        mAdapter.setLoadMoreEnable(false);
                    }
                    mRefreshView.setRefreshing(false);
                    mAdapter.setLoadMoreComplete();
                    if (null != mAdapter) {
                        mErrorView.setState(0);
                    }
                }
            });
    }

    /**
     * Saved in onPause and read in onResume to decide whether the input row stays open.
     */
    private boolean isShowinputLayout = false;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // The root shrinking by more than mKeyHeight means the keyboard opened: with the emoji
        // panel up the keyboard is hidden again, otherwise the panel closes and the input row
        // shows. For example, bottom 1800 to 1000 is a drop of 800 > 640.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > mKeyHeight) {
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                InputMethodUtil.hiddenInputMethod(PictureDetailActivity.this);
                mInputLayout.setVisibility(View.GONE);
            } else {
                mEmotionView.setVisibility(View.GONE);
                mInputLayout.setVisibility(View.VISIBLE);
                emotionView.setImageResource(R.drawable.input_icon_emotion);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > mKeyHeight) {
            mInputLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInputState == INPUT_STATE_EMOTION) {
                        mEmotionView.setVisibility(View.VISIBLE);
                        mInputLayout.setVisibility(View.VISIBLE);
                    } else {
                        mInputLayout.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }
    }

    private void clickSendCommend() {
        // Empty text shows a toast; otherwise the send goes to the current reply target, and the
        // keyboard and emoji panel close at once without waiting for the result.
        if (!TextUtils.isEmpty(sendContent.getText().toString())) {
            StatisticsManager.onEvent(PictureDetailActivity.this, "1152");
            sendComment(sendContent.getText().toString(), comment);
            InputMethodUtil.hiddenInputMethod(PictureDetailActivity.this);
            mEmotionView.setVisibility(View.GONE);
            emotionView.setImageResource(R.drawable.input_icon_emotion);
        } else {
            ToastUtils.showToast(R.string.comment_no_data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT_CODE || requestCode == REQUEST_INPUT_AT_CODE) {
            // The flag stops the inserted name or topic from opening the picker again; if nothing
            // is inserted it stays set until the next text change, which then clears it.
            noAutoJump = true;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String name = data.getStringExtra("key_result_name");
                String type = data.getStringExtra("key_result_type");
                if (TagItem.TagType.user.toString().equals(type)) {
                    // For a picker opened by typing '@', the '@' is already in the text, so the
                    // name is inserted without another prefix; names that already start with '@'
                    // are left as they are.
                    if (!name.startsWith("@") && requestCode != REQUEST_INPUT_AT_CODE) {
                        name = "@" + name;
                    }
                    int start = sendContent.getSelectionStart();
                    sendContent.getText().insert(start, name + " ");
                } else if (TagItem.TagType.topic.toString().equals(type)) {
                    // Topics are wrapped as #name#, unless the returned name already starts with
                    // '#'.
                    if (!name.startsWith("#")) {
                        name = "#" + name + "#";
                    }
                    int start = sendContent.getSelectionStart();
                    sendContent.getText().insert(start, name);
                }
                // The cursor moves to the end of the text, which is the insertion point only when
                // the cursor was already last.
                sendContent.setSelection(sendContent.getText().length());
            }
            // The keyboard comes back unless the emoji panel is in use.
            if (mEmotionView.getVisibility() != View.VISIBLE) {
                InputMethodUtil.showInputMethod(sendContent);
            }
        }
    }

    /**
     * SINGLE is a plain post page; SINGLE_REPLY opens with a reply target and focuses the input
     * after the first load.
     */
    public enum ECmd {
        SINGLE,
        SINGLE_REPLY
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always hides the keyboard; when the emoji panel is open it closes the panel and the
        // input row and the event is consumed, otherwise default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodUtil.hiddenInputMethod(PictureDetailActivity.this);
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDeleteDialog(String cid) {
        // The dialog cannot be dismissed by tapping outside; only the right button deletes, and it
        // closes the dialog first.
        SimpleAlertDialog.create(this).setMessage(R.string.delete_this_comment, Gravity.CENTER)
                .setCancelable(false)
                .setLeftButton(R.string.no)
                .setRightButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    deleteComment(cid);
                })
                .create()
                .show();
    }

    /**
     * Focuses the field, asks for the keyboard and shows the input row with the emoji panel
     * closed, so mInputState becomes WORDS.
     */
    private void showSendCommentView() {
        sendContent.requestFocus();
        InputMethodManager imm = (InputMethodManager) sendContent.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(sendContent, 0);
        mInputLayout.setVisibility(View.VISIBLE);
        mEmotionView.setVisibility(View.GONE);
        emotionView.setImageResource(R.drawable.input_icon_emotion);
        mInputState = INPUT_STATE_WORDS;
    }

    public static void statisticsReport(Activity activity) {
        // 上报页面id
        Map<String, String> details = new HashMap<>();
        // The page id comes from the calling activity, not from this page.
        details.put("page_id", PageIdUtil.getPageIdByActivityName(activity));
        StatisticsManager.onEvent("30000123", null, details);
    }

    /**
     * 删除评论
     */
    private void deleteComment(String cid) {
        // An empty id sends no request, and offline only a toast is shown.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        if (!NetworkUtil.isConnected(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        ApiManager.getService()
            .delComment(Long.parseLong(cid))
            .compose(RxUtil.io_main())
            .subscribe(new ResultSubscriber() {
                @Override
                protected boolean onFailed(ApiException e) {
                    if (!super.onFailed(e) && !NetworkUtil.isConnected(PictureDetailActivity.this)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                    return true;
                }

                @Override
                protected void onSuccess(Result result) {
                    if (feed != null) {
                        // The deleted comment is taken out of feed.comments by cid, so a later
                        // load-more with cursor 0 does not try to remove it again.
                        List<Comment> temp = feed.comments;
                        if (temp != null && temp.size() > 0) {
                            Comment deleteComment = null;
                            for (Comment comment : temp) {
                                if (cid.equals(comment.cid)) {
                                    deleteComment = comment;
                                    break;
                                }
                            }
                            if (deleteComment != null) {
                                temp.remove(deleteComment);
                            }
                        }

                        // The row is removed from the adapter by cid, and the header's comment
                        // count drops by one.
                        List<Comment> list = mAdapter.getList();
                        if (Util.isNotEmpty(list)) {
                            Comment c = null;
                            for (Comment comment : list) {
                                if (cid.equals(comment.cid)) {
                                    c = comment;
                                    break;
                                }
                            }
                            if (c != null) {
                                list.remove(c);

                                String countStr = feed.status.comment_count;
                                if (!TextUtils.isEmpty(countStr)) {
                                    // The count is stored as a string; for example "5" becomes
                                    // "4", while "0" would become -1 and is therefore left as it
                                    // is.
                                    int count = Integer.parseInt(countStr);
                                    count--;
                                    if (count >= 0) {
                                        feed.status.comment_count = count + "";
                                        mHeader.update(feed);
                                    }
                                }
                                mAdapter.removeItem(c);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
    }

    public void scrollVertical(ListView listView, int value) {
        // Both arguments are negated and passed to the list's trackMotionScroll through
        // reflection, moving the content by value pixels.
        invokeMethod(listView, "trackMotionScroll", new Object[]{-value, -value},
                new Class<?>[]{int.class, int.class});
    }

    /**
     * Looks for a declared method with these parameter types, starting at the owner's runtime
     * class and stopping before Object, so methods declared in a superclass are found; the result
     * is the call's return value, or null if owner is null, no method matches, or the call throws.
     */
    public Object invokeMethod(Object owner, String methodName, Object[] args, Class<?>[] types) {
        if (owner == null) {
            return null;
        }

        Class<?> ownerClass = owner.getClass();
        Method method = null;
        while (ownerClass != Object.class) {
            try {
                method = ownerClass.getDeclaredMethod(methodName, types);
                break;
            } catch (NoSuchMethodException | SecurityException e) {
                e.printStackTrace();
                // getDeclaredMethod sees only the class's own methods, so each miss is logged and
                // the search moves to the superclass.
                ownerClass = ownerClass.getSuperclass();
            }
        }

        if (method == null) {
            return null;
        } else {
            // The method is made accessible so that non-public methods can be invoked.
            method.setAccessible(true);
        }

        try {
            return method.invoke(owner, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Set around emoji edits and before inserting picker results; onTextChanged skips the picker
     * check for one change and then clears it.
     */
    private boolean noAutoJump;
}
