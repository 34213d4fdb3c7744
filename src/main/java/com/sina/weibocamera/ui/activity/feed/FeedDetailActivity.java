/*
 * Shows one post with its comment thread and a reply box. Intent extras or a deep-link URI are
 * turned into a feed and an optional reply target, and the feed becomes row 0 of the list.
 * onRefresh fetches the post and the first comment page in two parallel requests, and onLoadMore
 * pages on using a since_id kept in preferences. Comments are cached per post so an offline
 * refresh can rebuild the list. While resumed, the activity sets isDetailMode on its feed and
 * listens for comment broadcasts; jumpToThis reads that flag to either broadcast into the running
 * screen or start a new one. The input row, keyboard and emotion panel are coordinated through
 * mInputState and root-layout height changes, and a typed '@' or the at/topic buttons open a
 * search screen whose result is inserted at the cursor.
 */
package com.sina.weibocamera.ui.activity.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.cache.CacheCallback;
import com.garlavik.library.core.cache.CacheManager;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.http.RequestBuilder;
import com.sina.weibocamera.controller.http.request.JsonRequest;
import com.sina.weibocamera.controller.http.request.StringRequest;
import com.sina.weibocamera.controller.http.response.ApiResponse;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.json.JsonComment;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.parser.JsonUtil;
import com.sina.weibocamera.model.response.CommentList;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.camera.tagpoint.TagData;
import com.sina.weibocamera.ui.activity.search.AtTopicSearchActivity;
import com.sina.weibocamera.ui.activity.search.SearchActivity;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.adapter.FeedListAdapter;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.dialog.ConfirmDialog;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.PageNameUtils;
import com.sina.weibocamera.utils.PreferenceUtils;
import com.sina.weibocamera.utils.KeyboardUtils;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博详情界面
 */
public class FeedDetailActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnLayoutChangeListener, BaseLoadMoreAdapter.OnLoadMoreListener {
    private static final String TAG = FeedDetailActivity.class.getSimpleName();

    /**
     * Extra keys; parsingBundle also fills STATUS_ID, REPLY_CID and REPLY_C_NICK from deep-link
     * query parameters, so both entry paths are read the same way afterwards.
     */
    public static final String STATUS_ID = "status_id";
    public static final String IS_REFRESH = "is_refresh";
    public static final String COMMENT_ID = "comment_id";
    public static final String REPLY_CID = "reply_comment_id";
    public static final String REPLY_C_NICK = "reply_comment_nick";

    /**
     * Two request codes tell a search opened by the at or topic button apart from one opened by
     * typing '@'. onActivityResult prepends '@' to a user name only for the former, because in the
     * latter case the typed '@' is already in the text.
     */
    private static final int REQUEST_AT_CODE = 0x2329;
    private static final int REQUEST_INPUT_AT_CODE = 0x232A;

    /**
     * listview
     */
    @BindView(R.id.lists)
    ListView mListView;

    /**
     * root view
     */
    @BindView(R.id.root_layout)
    View mRootView;

    /**
     * action bar
     */
    @BindView(R.id.feed_actionbar)
    ActionBar mActionBar;

    /**
     * pull refresh view
     */
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshView;

    /**
     * Reply input; its focus, touch and text listeners drive mInputLayout, mInputState and the
     * automatic '@' search.
     */
    @BindView(R.id.reply_edit)
    EditText sendContent;

    /**
     * Toggle button between emotion panel and keyboard; its icon switches to keyboard_normal in
     * emotion mode and back to input_icon_emotion in text mode.
     */
    @BindView(R.id.emotion_btn)
    ImageView emotionView;

    /**
     * Reply bar; jumpToDetail compares its window y with yBottom and does nothing while it is not
     * visible.
     */
    @BindView(R.id.comment_layout)
    RelativeLayout commentLayout;

    /**
     * Emotion picker panel; it is made visible only in onLayoutChange, after the keyboard closes
     * while mInputState is emotion.
     */
    @BindView(R.id.emotion_view)
    EmotionView mEmotionView;

    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    @BindView(R.id.send_btn)
    TextView mSendBtn;

    @BindView(R.id.bottom_layout)
    LinearLayout mBottomLayout;

    @BindView(R.id.topic_btn)
    ImageView mTopicView;

    @BindView(R.id.input_layout)
    LinearLayout mInputLayout;

    @BindView(R.id.at_btn)
    ImageView atView;

    /**
     * A new instance is registered in every onResume and unregistered in onPause.
     */
    protected CommentBroadcastReceiver receiver;
    /**
     * COMMENT_OPERATION selects 0 (open a reply, sent by jumpToThis), 1 (focus the input after a
     * refresh in reply mode, sent by onRefresh) or 2 (confirm deleting COMMENT_ID);
     * COMMENT_Y_SCROLL carries the y that jumpToDetail aligns to.
     */
    public static final String COMMENT_OPERATION = "comment_operation";
    public static final String COMMENT_BROADCASET = "comment_broadcast";
    public static final String COMMENT_Y_SCROLL = "comment_y_scroll";

    private Context mContext = null;


    /**
     * Base key for the cached CommentList; parsingBundle appends the status id once, e.g. status
     * id 42 gives detail_page_comment_cache42, so each post has its own cache entry; with no id
     * the bare base key is used.
     */
    private String CACHE_COMMENT_KEY = "detail_page_comment_cache";


    /**
     * 运行模式
     */
    public enum DetailMode {
        /**
         * SINGLE shows the post; SINGLE_REPLY also starts with a reply target and, right after
         * resume, makes onRefresh pad short lists and broadcast operation 1 so the input gets
         * focus.
         */
        SINGLE,//显示单条微博
        SINGLE_REPLY,//单条微博的回复列表
    }


    /**
     * Kept as adapter row 0 and updated in place by the status refresh.
     */
    private JsonFeed feed;//当前微博的微博信息
    /**
     * Null means the send button posts a new comment. Set from extras, the deep link or broadcast
     * operation 0, and cleared after a successful send.
     */
    private JsonComment comment;//当前回复的评论信息
    private FeedListAdapter adapter;
    /**
     * Starts as SINGLE and may be changed by parsingBundle; receiver operations 0 and 1 set it
     * back to SINGLE, so the reply-mode-only steps in onRefresh stop after the input has been
     * focused once.
     */
    private DetailMode mCmd;

    /**
     * mIsRefresh decides whether initData starts a refresh; mIsResume is set in each onResume that
     * has a feed and cleared once onRefresh has sent the operation-1 broadcast.
     */
    private boolean mIsRefresh = false;
    private boolean mIsResume = false;
    private boolean mIsHasRecord;

    /**
     * Set in onCreate to heightPixels / 3, e.g. a 1920-pixel screen gives 640.
     */
    private int mKeyHeight = 0;//超出屏幕三分之一 就认为是软键盘
    /**
     * Window y taken from broadcast operation 0; jumpToDetail scrolls the list by yBottom minus
     * the reply bar's current y.
     */
    private int yBottom;

    /**
     * Records whether the user last chose text or emotion input; onLayoutChange reads it when the
     * keyboard closes to decide whether to show the emotion panel.
     */
    private int mInputState = INPUT_STATE_NONE;
    private static final int INPUT_STATE_NONE = 0;//正常状态 输入法收起
    private static final int INPUT_STATE_WORDS = 1;// 文本输入状态
    private static final int INPUT_STATE_EMOTION = 2;// 表情输入

    protected int getLayoutId() {
        return R.layout.activity_feed_detail;
    }

    /**
     * Message 1 selects the row to land on after a reply-mode refresh, message 2 scrolls and then
     * loads more, and message 3 runs onRefresh, which is how initData starts the first refresh.
     */
    DelayedHandler handler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // With no reply target row 1 (the first comment after the feed) is selected, with
                // one row 2; both only when the list has more than one row, e.g. a feed with 3
                // comments has 4 rows.
                case 1:

                    if (comment == null) {
                        if (adapter.getDataList() != null && adapter.getDataList().size() > 1) {
                            mListView.setSelection(1);
                        }
                    } else {
                        if (adapter.getDataList() != null && adapter.getDataList().size() > 1) {
                            mListView.setSelection(2);
                        }
                    }

                    break;
                // Scrolls when data exists, then always asks for the next page.
                case 2:
                    if (null != adapter.getDataList()) {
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


    //方法的反射
    public Object invokeMethod(Object obj, String methodName, Object[] par, Class[] parType) {
        // Looks up methodName with the exact parameter types on the runtime class and then each
        // superclass up to but excluding Object; getDeclaredMethod also finds non-public methods,
        // and setAccessible lets them be called. A null obj, no match, or any failure in the call
        // yields null after the stack trace is printed, so callers cannot tell a failure from a
        // method that returns null.
        if (obj == null) {
            return null;
        }
        Method method = null;
        Class<?> cls = obj.getClass();
        while (cls != Object.class) {
            try {
                method = cls.getDeclaredMethod(methodName, parType);
            } catch (NoSuchMethodException | SecurityException e) {
                e.printStackTrace();
                cls = cls.getSuperclass();
                continue;
            }
            break;
        }
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        try {
            return method.invoke(obj, par);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Scrolls so the reply bar lines up with the y from broadcast operation 0. The work runs 200
     * ms later on a fresh handler and is skipped when the list is empty, the reply bar is not
     * visible, or the target is neither a comment nor a feed; both target types scroll the same
     * way.
     */
    public void jumpToDetail(final Object target) {
        if (null != target) {
            DelayedHandler handler = new DelayedHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getDataList().size() > 0) {
                        if (target instanceof JsonComment) {
                            if (null == commentLayout || commentLayout.getVisibility()!=View.VISIBLE){
                                return;
                            }
                            int[] location = new int[2];
                            commentLayout.getLocationInWindow(location);
                            // Example: yBottom 1500 and the reply bar at y 900 give a scroll
                            // height of 600.
                            int y = location[1];
                            scrollVertical(mListView, yBottom - y);
                        } else if (target instanceof JsonFeed) {
                            if (null == commentLayout || commentLayout.getVisibility()!=View.VISIBLE){
                                return;
                            }
                            int[] location = new int[2];
                            commentLayout.getLocationInWindow(location);
                            int y = location[1];
                            scrollVertical(mListView, yBottom - y);
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * Moves the list content by calling the list's non-public trackMotionScroll through
     * invokeMethod with both arguments negated, e.g. height 600 passes -600, -600. If the method
     * is not found, invokeMethod returns null and nothing moves.
     */
    public void scrollVertical(ListView view, int height) {
        invokeMethod(view, "trackMotionScroll", new Object[]{-height, -height}, new Class[]{int.class, int.class});
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy; DeleteStatusEvent is delivered to onEvent on the main thread.
        EventBus.getDefault().register(this);
        setContentView(getLayoutId());
        // Must follow setContentView, because the binder finds the views in the inflated layout
        // and fails on any that is absent.
        ButterKnife.bind(this);
        mContext = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mKeyHeight = dm.heightPixels / 3;
        mCmd = DetailMode.SINGLE;
        // Has to run before the title is set and before initData, since it sets mCmd, feed,
        // comment, mIsRefresh and the cache key.
        parsingBundle();

        if (mCmd.equals(DetailMode.SINGLE)) {
            mActionBar.setTitle(R.string.feed_detail_title);
        } else if (mCmd.equals(DetailMode.SINGLE_REPLY)) {
            mActionBar.setTitle(R.string.feed_detail_title);
        } else {
            mActionBar.setTitle(R.string.feed_list_title);
        }

        mRefreshView.setColorSchemeResources(R.color.refresh_color);
        mRefreshView.setOnRefreshListener(this);

        // Load more starts enabled but with no more data; the refresh and load-more responses then
        // set both flags from have_next_page.
        adapter = new FeedListAdapter(mContext, mListView, false, false);
        adapter.setOnLoadMoreListener(this);
        adapter.setHasMoreData(false);
        adapter.setLoadMoreEnabled(true);
        mListView.setAdapter(adapter);

        // Dragging or flinging the list closes the keyboard, the tool row and the emotion panel.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        KeyboardUtils.hideSoftInput(FeedDetailActivity.this);
                        mInputLayout.setVisibility(View.GONE);
                        if (mEmotionView.getVisibility() == View.VISIBLE) {
                            mEmotionView.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // Retry on the empty view refreshes only when a network is available; otherwise it only
        // shows the offline toast.
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {

                if (!NetworkUtils.isNetworkAvailable(FeedDetailActivity.this)) {
                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                } else {
                    onRefresh();
                }
            }
        });

        sendContent.setHint(getString(R.string.comment_hint));

        // The tool row with the emotion, topic and at buttons is visible only while the input has
        // focus.
        sendContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mInputLayout.setVisibility(View.VISIBLE);
                } else {
                    mInputLayout.setVisibility(View.GONE);
                }
            }
        });

        // Any touch on the input returns to text mode and closes the emotion panel; returning
        // false lets the EditText handle the touch as usual.
        sendContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendContent.requestFocus();
                mInputLayout.setVisibility(View.VISIBLE);
                mEmotionView.setVisibility(View.GONE);
                emotionView.setImageResource(R.drawable.input_icon_emotion);
                mInputState = INPUT_STATE_WORDS;
                return false;
            }
        });

        sendContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An insertion (count greater than before) that adds an '@' opens the user search,
                // unless noAutoJump is set. Every other change, including an insertion made while
                // the flag is set, takes the else branch and clears the flag, so a flag set just
                // before one programmatic insert covers exactly that change.
                if (count > before&&!noAutoJump) {//进入@状态,跳转@用户
                    // Checks both the last inserted character and the whole inserted range, so
                    // pasting 'hi @ ' also opens the search.
                    if ('@' == s.toString().charAt(start + count - 1) || s.toString().substring(start, start + count).contains("@")) {
                        Intent intent = new Intent(FeedDetailActivity.this, AtTopicSearchActivity.class);
                        intent.putExtra("keyutils_cmd", SearchActivity.SearchMode.USER);
                        startActivityForResult(intent, REQUEST_INPUT_AT_CODE);
                    }
                }else {
                    noAutoJump = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Grey for empty text and red otherwise; the send handler applies the same
                // emptiness check.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    mSendBtn.setTextColor(ContextCompat.getColor(FeedDetailActivity.this, R.color.text_color_grey_FF999999));
                } else {
                    mSendBtn.setTextColor(ContextCompat.getColor(FeedDetailActivity.this, R.color.text_color_red_FFFF5F5F));

                }
            }
        });

        // Sends a new comment, or a reply when comment is set, then closes keyboard and panel; the
        // input text is cleared only after the server accepts it.
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sendContent.getText().toString())) {
                    EventLogger.logEvent(FeedDetailActivity.this, "1152");
                    sendComment(sendContent.getText().toString(), comment);
                    KeyboardUtils.hideSoftInput(FeedDetailActivity.this);
                    mEmotionView.setVisibility(View.GONE);
                    emotionView.setImageResource(R.drawable.input_icon_emotion);
                }
            }
        });

        atView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(FeedDetailActivity.this);
                Intent intent = new Intent(FeedDetailActivity.this, AtTopicSearchActivity.class);
                intent.putExtra("keyutils_cmd", SearchActivity.SearchMode.USER);
                startActivityForResult(intent, REQUEST_AT_CODE);
            }
        });

        // If the panel is open, closes it and reopens the keyboard 100 ms later in text mode.
        // Otherwise it only hides the keyboard and sets emotion mode, and onLayoutChange shows the
        // panel when it sees the keyboard close.
        emotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionView.getVisibility() == View.VISIBLE) {
                    mEmotionView.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.showSoftInput(sendContent);
                            mInputState = INPUT_STATE_WORDS;
                        }
                    }, 100);
                    emotionView.setImageResource(R.drawable.input_icon_emotion);

                } else {
                    KeyboardUtils.hideSoftInput(FeedDetailActivity.this);
                    mInputState = INPUT_STATE_EMOTION;
                    emotionView.setImageResource(R.drawable.keyboard_normal);
                }
            }
        });

        // Uses REQUEST_AT_CODE like the at button; onActivityResult then wraps a topic name in '#'
        // and inserts it at the cursor.
        mTopicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CommonUtils.isFastClick()) {
                    KeyboardUtils.hideSoftInput(FeedDetailActivity.this);
                    EventLogger.logEvent(FeedDetailActivity.this, EventLogger.CLICK_TOPIC);
                    EventLogger.logPageEvent(PageNameUtils.getPageId(mContext), "1140");
                    Intent intent = new Intent(mContext, AtTopicSearchActivity.class);
                    intent.putExtra("keyutils_cmd", SearchActivity.SearchMode.TOPIC);
                    startActivityForResult(intent, REQUEST_AT_CODE);
                }
            }
        });

        Paint.FontMetrics fm = sendContent.getPaint().getFontMetrics();
        // Emotion image size from the input's font metrics: descent minus top, rounded up, plus 2;
        // e.g. top -30.5 and descent 8.2 give ceil(38.7) + 2 = 41 pixels.
        final int emotionSize = (int) Math.ceil(fm.descent - fm.top) + 2;

        mEmotionView.setListener(new EmotionView.EmotionListener() {
            @Override
            public void onDeleteClick() {
                // The flag is raised around the simulated delete key so the text watcher skips its
                // '@' check, then lowered again.
                noAutoJump = true;
                sendContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                noAutoJump = false;
            }

            @Override
            public void onEmotionClick(Emotion emotion) {
                noAutoJump = true;
                int index = sendContent.getSelectionStart(); //获取光标所在位置
                SpannableString span = LocalEmotionRepo.addEmotion(FeedDetailActivity.this, emotion, emotionSize);
                Editable edit = sendContent.getText();//获取EditText的文字
                // A selection of -1 or at the end appends; otherwise the emotion goes in at the
                // cursor, e.g. cursor 3 in 'abcde' inserts it between c and d.
                if (index < 0 || index >= edit.length()) {
                    edit.append(span);//在文字末尾添加
                } else {
                    edit.insert(index, span);//光标所在位置插入文字
                }

                noAutoJump = false;
            }
        });

        // An empty click listener makes the bottom bar consume taps instead of letting them fall
        // through.
        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Needs the adapter created above and the fields set by parsingBundle.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For either search request noAutoJump is set so inserting the result does not reopen the
        // search; if the search is cancelled nothing is inserted, the flag stays set, and the next
        // typed insertion only clears it.
        if (requestCode == REQUEST_AT_CODE || requestCode == REQUEST_INPUT_AT_CODE) {
            noAutoJump = true;
            if (resultCode == RESULT_OK && null != data) {
                String tagName = data.getStringExtra("TAGNAME");
                String tagType = data.getStringExtra("TAGTYPE");

                if (TagData.TagType.user.toString().equals(tagType)) {
                    String name = tagName;
                    // Example: 'alice' from the at button becomes '@alice ', while after a typed
                    // '@' it becomes 'alice ' next to the '@' already in the text; a name already
                    // starting with '@' is kept as is.
                    if (!tagName.startsWith("@") && requestCode != REQUEST_INPUT_AT_CODE) {
                        name = "@" + tagName;
                    }
                    int index = sendContent.getSelectionStart(); //获取光标所在位置
                    Editable edit = sendContent.getText();//获取EditText的文字
                    edit.insert(index, name+" ");


                } else if (TagData.TagType.topic.toString().equals(tagType)) {
                    String name = tagName;
                    // Example: 'cats' becomes '#cats#'; a name already starting with '#' is
                    // inserted unchanged, and topics get no trailing space.
                    if (!tagName.startsWith("#")) {
                        name = "#" + tagName + "#";
                    }

                    int index = sendContent.getSelectionStart(); //获取光标所在位置
                    Editable edit = sendContent.getText();//获取EditText的文字
                    edit.insert(index, name);
                }


                // The cursor moves to the end of the whole text, not just past the inserted name.
                sendContent.setSelection(sendContent.getText().length());
            }
            // The keyboard is reopened even when the search returned nothing.
            KeyboardUtils.showSoftInput(sendContent);
        }
    }

    /**
     * Normalises both entry paths into feed, comment, mCmd, mIsRefresh and the cache key. A
     * deep-link URI is first copied into the same extras jumpToThis uses, so everything after that
     * reads extras only.
     */
    private void parsingBundle() {
        LogUtils.debug(TAG, "parsingBundle");
        if (null != getIntent()) {
            Uri url = getIntent().getData();
            LogUtils.debug(TAG, "\t uri -> " + url);
            if (null != url) {
                // feedid is copied into STATUS_ID even when absent, in which case the extras-based
                // branch below is taken.
                String statusId = url.getQueryParameter("feedid");
                getIntent().putExtra(STATUS_ID, statusId);

                String cmt = url.getQueryParameter("comment");

                // A comment parameter carries URL-encoded JSON for the reply target, and a parse
                // failure is logged and leaves no reply extras. Without it, commentid and username
                // are used, the name being URL-decoded.
                if (!TextUtils.isEmpty(cmt)) {
                    try {
                        JSONObject object = new JSONObject(Uri.decode(cmt));
                        JsonComment item = JsonUtil.convert(object, JsonComment.class);
                        if (item != null) {
                            getIntent().putExtra(REPLY_CID, item.getId());
                            getIntent().putExtra(REPLY_C_NICK, item.getUser().getScreen_name());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.error(TAG, "exception -> " + e);
                    }
                } else {
                    String replyCid = url.getQueryParameter("commentid");
                    getIntent().putExtra(REPLY_CID, replyCid);
                    String replyNick = url.getQueryParameter("username");

                    if (!TextUtils.isEmpty(replyNick)) {
                        getIntent().putExtra(REPLY_C_NICK, Uri.decode(replyNick));
                    }
                }
            }


            String feedId = getIntent().getStringExtra(FeedDetailActivity.STATUS_ID);

            // IS_REFRESH defaults to true, and the status-id path below forces it to true.
            mIsRefresh = getIntent().getBooleanExtra(IS_REFRESH, true);
            // Status-id path: a feed holding only the id is built, so onRefresh must fetch
            // everything else. Reply mode needs both a reply id and a nick, e.g. a commentid
            // without a username stays SINGLE with no reply target.
            if (!TextUtils.isEmpty(feedId)) {
                feed = new JsonFeed();
                JsonStatus status = new JsonStatus();
                status.setId(feedId);
                feed.setStatus(status);
                feed.setId(feedId);
                comment = null;
                mCmd = DetailMode.SINGLE;
                mIsRefresh = true;
                String replyCid = getIntent().getStringExtra(FeedDetailActivity.REPLY_CID);
                String replyNick = getIntent().getStringExtra(FeedDetailActivity.REPLY_C_NICK);
                if (!TextUtils.isEmpty(replyCid) && !TextUtils.isEmpty(replyNick)) {
                    mCmd = DetailMode.SINGLE_REPLY;
                    JsonComment comment = new JsonComment();
                    comment.setId(replyCid);
                    JsonUser userComment = new JsonUser();
                    userComment.setScreen_name(replyNick);
                    comment.setUser(userComment);
                    this.comment = comment;
                }
                CACHE_COMMENT_KEY = CACHE_COMMENT_KEY + feedId;

            } else {
                // Object path: mode, feed and comment come from serialized extras as put by
                // jumpToThis; a missing mode leaves SINGLE, and the cache key is suffixed only
                // when the feed has a status.
                mCmd = DetailMode.SINGLE;
                if (null != getIntent() && null != getIntent().getExtras()) {
                    Object cmd = getIntent().getExtras().getSerializable("keyutils_cmd");
                    if (null != cmd) {
                        mCmd = (DetailMode) cmd;
                    }
                    feed = (JsonFeed) getIntent().getExtras().getSerializable("feed");
                    comment = (JsonComment) getIntent().getExtras().getSerializable("comment");
                    if (null != feed && null != feed.getStatus()) {
                        CACHE_COMMENT_KEY = CACHE_COMMENT_KEY + feed.getStatus().getId();
                    }
                }
                // With no feed this toast is shown here and initData then finishes the activity.
                if (null == feed) {
                    ToastUtils.showShortTextToast("照片刚刚被主人删除了");
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //详情页第一次进入时清空since_id
        if (null!= feed && null != feed.getStatus()) {
            // Clearing the stored since_id means the first onLoadMore after entering requests from
            // the start, until onRefresh stores the since_id from its first page.
            PreferenceUtils.putString("key_comment_since_id" + feed.getStatus().getId(),"");
        }


        // Both modes show only the feed as row 0 until a refresh adds comments; with no feed, or
        // in reply mode with no status, the activity finishes instead.
        if (mCmd.equals(DetailMode.SINGLE)) {
            if (null != feed) {
                feed.isDetailMode = true;
                adapter.clearData();
                List<JsonFeed> items = new ArrayList<>();
                items.add(feed);
                adapter.addDataList(items);
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
        } else if (mCmd.equals(DetailMode.SINGLE_REPLY)) {
            if (null != feed && null != feed.getStatus()) {
                feed.isDetailMode = true;
                adapter.clearData();
                List<JsonFeed> items = new ArrayList<>();
                items.add(feed);
                adapter.addDataList(items);
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
        } else {
            finish();
        }

        // The first refresh goes through handler message 3.
        if (mIsRefresh) {
            handler.sendEmptyMessage(3);
        }
    }

    public void onActionBarLeftButtonClick(View v) {
        finish();
    }

    public void onActionBarRightButtonClick(View v) {

    }

    /**
     * Reloads the post and its first comment page. Offline, it rebuilds the rows from the cached
     * CommentList when the post is already loaded, or shows the retry empty view otherwise.
     * Online, it sends a status request and a comment request at once, and each ends the spinner
     * and load-more state on its own.
     */
    @Override
    public void onRefresh() {
        mRefreshView.setRefreshing(true);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (null != feed && null != feed.getStatus() && null != feed.getStatus().getUser() && null != adapter && adapter.getCount() >= 1) {
                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);

                // Cached comments replace every row after the feed; when the post author's id
                // matches the signed-in uid, canDelete is set on every comment.
                CacheManager.getInstance().get(CACHE_COMMENT_KEY, new CacheCallback<CommentList>() {
                    @Override
                    public void onSuccess(CommentList result) {
                        if (null != result && null != result.comments && result.comments.size() > 0) {
                            if (null != feed && null != feed.getStatus() && null != feed.getStatus().getUser() && !TextUtils.isEmpty(feed.getStatus().getUser().getId()) &&
                                    feed.getStatus().getUser().getId().equals(CameraApplication.instance.getUid())) {
                                Iterator<JsonComment> iterator=result.comments.iterator();
                                while (iterator.hasNext()){
                                    JsonComment commentT=iterator.next();
                                    commentT.canDelete=true;
                                }
                            }
                            if (null != feed) {
                                feed.setComment_list(result.comments);
                            }
                            // Paging is on only when have_next_page is the string "1"; any other
                            // value, including null, turns it off.
                            if (!"1".equals(result.have_next_page)) {
                                adapter.setHasMoreData(false);
                                adapter.setLoadMoreEnabled(false);
                            } else {
                                adapter.setHasMoreData(true);
                                adapter.setLoadMoreEnabled(true);
                            }
                            adapter.clearData();
                            adapter.addData(feed);
                            adapter.addDataList(result.comments);
                            // Reply mode right after resume pads a short list with empty comments
                            // to nine rows in total: 3 comments give commentCount 4 and 5 blanks,
                            // so 1 + 3 + 5 = 9. An empty page never reaches here, and 8 or more
                            // comments get no padding.
                            if (mIsResume && mCmd.equals(DetailMode.SINGLE_REPLY)) {
                                int commentCount = result.comments.size() + 1;
                                List<JsonComment> items = new ArrayList<>();
                                if (commentCount > 1 && commentCount < 9) {
                                    for (int i = 0; i < (9 - commentCount); i++) {
                                        items.add(new JsonComment());
                                    }
                                    adapter.addDataList(items);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.setHasMoreData(false);
                            adapter.setLoadMoreEnabled(false);
                        }
                        mRefreshView.setRefreshing(false);
                        adapter.onLoadMoreComplete();
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            } else {
                // Nothing to show offline: the empty view's retry button calls onRefresh again.
                mEmptyView.setContentWithButton(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);
            }
            // These run at once; the cache callback repeats them when it completes.
            mRefreshView.setRefreshing(false);
            adapter.onLoadMoreComplete();
            // In reply mode after resume, operation 1 goes to this activity's own receiver to
            // focus the input and scroll; clearing mIsResume limits this to once per resume.
            if (mIsResume && mCmd.equals(DetailMode.SINGLE_REPLY)) {
                Intent intent = new Intent(COMMENT_BROADCASET);
                intent.putExtra(COMMENT_OPERATION, 1);
                sendBroadcast(intent);
                mIsResume = false;
            }
        } else {
            if (null != feed && null != feed.getStatus() ) {
                if (mCmd.equals(DetailMode.SINGLE) || mCmd.equals(DetailMode.SINGLE_REPLY)) {
                    //获取微博详情
                    RequestParams params = new RequestParams();
                    // Status request: on success, the fresh status and like list are copied into
                    // the existing feed, which is then put back as row 0.
                    params.put("mid", feed.getStatus().getId());
                    String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/status/show", params);
                    new JsonRequest<JsonFeed>(url) {
                        @Override
                        protected void onSuccess(ApiResponse<JsonFeed> response) {
                            JsonFeed result = response.data;
                            // No data means the post is gone: the list is hidden and the input
                            // disabled so no comment can be written.
                            if(null == result){
                                mEmptyView.setContent("照片刚刚被主人删除了", "");
                                mEmptyView.setEmptyPicId(R.drawable.blank_img_delete);
                                mEmptyView.setLoading(false);
                                mEmptyView.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                                mBottomLayout.setEnabled(false);
                                sendContent.setFocusable(false);
                                sendContent.setFocusableInTouchMode(false);
                                sendContent.setClickable(false);
                                sendContent.setEnabled(false);
                            }else {
                                // Only status and like list are copied, so the feed keeps the
                                // comment list set by the comment request.
                                feed.setStatus(result.getStatus());
                                feed.setLike_list(result.getLike_list());
                                feed.isDetailMode = true;
                                // Row 0 is swapped only when it is a feed, so the order holds
                                // whichever response arrives first: the comment response rebuilds
                                // feed plus comments, and this one puts the feed back at index 0.
                                if (null != adapter.getItem(0) && adapter.getItem(0) instanceof JsonFeed) {
                                    adapter.removeDataAt(0);
                                }
                                adapter.insertData(feed, 0);
                                adapter.notifyDataSetChanged();
                                mEmptyView.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                if (mIsResume && mCmd.equals(DetailMode.SINGLE_REPLY)) {
                                    Intent intent = new Intent(COMMENT_BROADCASET);
                                    intent.putExtra(COMMENT_OPERATION, 1);
                                    sendBroadcast(intent);
                                    mIsResume = false;
                                }
                                mRefreshView.setRefreshing(false);
                            }
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            // Offline with rows: toast only. Offline with no rows: the retry view
                            // is prepared and shown only if the feed has no status user. Online
                            // with no rows: the deleted state is prepared and shown only if the
                            // feed has no status.
                            if (!NetworkUtils.isNetworkAvailable(FeedDetailActivity.this)) {
                                if (null != adapter && adapter.getCount() >= 1) {
                                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);

                                } else {
                                    mEmptyView.setContentWithButton(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                                    mEmptyView.setEmptyPicId(R.drawable.blank_img_network);

                                    if (null == feed || null == feed.getStatus() || null == feed.getStatus().getUser()) {
                                        mEmptyView.setLoading(false);
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (null == adapter || adapter.getCount() < 1) {
                                    mEmptyView.setContent("照片刚刚被主人删除了", "");
                                    mEmptyView.setEmptyPicId(R.drawable.blank_img_delete);

                                    if (null == feed || null == feed.getStatus()) {
                                        mEmptyView.setLoading(false);
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            if (mIsResume && mCmd.equals(DetailMode.SINGLE_REPLY)) {
                                Intent intent = new Intent(COMMENT_BROADCASET);
                                intent.putExtra(COMMENT_OPERATION, 1);
                                sendBroadcast(intent);
                                mIsResume = false;
                            }
                            mRefreshView.setRefreshing(false);
                            adapter.onLoadMoreComplete();
                        }
                    }.execute(this);
                    //获取回复
                    params = new RequestParams();
                    // Comment request always asks for the first 20 with an empty since_id; the
                    // since_id in the response is stored per post for onLoadMore.
                    params.put("mid", feed.getStatus().getId());
                    params.put("since_id", "");
                    params.put("count", 20);
                    url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/comment/showbatch", params);
                    new JsonRequest<CommentList>(url) {
                        @Override
                        protected void onSuccess(ApiResponse<CommentList> response) {
                            CommentList result = response.data;

                            //获取评论成功后 更新since_id 然后缓存下一次的since_id为本次最新的保存到本地 下次续上
                            if(null !=result){
                                PreferenceUtils.putString("key_comment_since_id" + feed.getStatus().getId(),result.since_id);
                            }
                            if (null != result && null != result.comments && result.comments.size() > 0) {
                                if (null != feed && null != feed.getStatus() && null != feed.getStatus().getUser() && !TextUtils.isEmpty(feed.getStatus().getUser().getId()) &&
                                        feed.getStatus().getUser().getId().equals(CameraApplication.instance.getUid())) {
                                    Iterator<JsonComment> iterator=result.comments.iterator();
                                    while (iterator.hasNext()){
                                        JsonComment commentT=iterator.next();
                                        commentT.canDelete=true;
                                    }
                                }
                                if (null != feed) {
                                    feed.setComment_list(result.comments);
                                }
                                if (!"1".equals(result.have_next_page)) {
                                    adapter.setHasMoreData(false);
                                    adapter.setLoadMoreEnabled(false);
                                } else {
                                    adapter.setHasMoreData(true);
                                    adapter.setLoadMoreEnabled(true);
                                }
                                // Rows are rebuilt as the feed followed by this page, which drops
                                // rows added by earlier load-more calls.
                                adapter.clearData();
                                adapter.addData(feed);
                                adapter.addDataList(result.comments);
                                if (mIsResume && mCmd.equals(DetailMode.SINGLE_REPLY)) {
                                    int commentCount = result.comments.size() + 1;
                                    List<JsonComment> items = new ArrayList<>();
                                    if (commentCount > 1 && commentCount < 9) {
                                        for (int i = 0; i < (9 - commentCount); i++) {
                                            items.add(new JsonComment());
                                        }
                                        adapter.addDataList(items);
                                    }
                                }
                                // mCommentList restarts from this page and is cached, so a later
                                // offline refresh can show it.
                                mCommentList = result;
                                CacheManager.getInstance().put(CACHE_COMMENT_KEY, mCommentList);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.setHasMoreData(false);
                                adapter.setLoadMoreEnabled(false);
                            }
                            mRefreshView.setRefreshing(false);
                            adapter.onLoadMoreComplete();
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            // The toast appears only when offline; other failures just stop the
                            // spinner and load more.
                            if (!NetworkUtils.isNetworkAvailable(FeedDetailActivity.this)) {
                                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);

                            }
                            mRefreshView.setRefreshing(false);
                            adapter.onLoadMoreComplete();
                        }
                    }.execute(this);
                } else {
                    mRefreshView.setRefreshing(false);
                    adapter.onLoadMoreComplete();
                }
            } else {
                // With no status there is nothing to request; on an empty list the deleted state
                // is shown and the input disabled.
                if (null == adapter || adapter.getCount() < 1) {
                    //状态被删
                    mEmptyView.setContent("照片刚刚被主人删除了", "");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_delete);
                    mEmptyView.setLoading(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mBottomLayout.setEnabled(false);
                    sendContent.setFocusable(false);
                    sendContent.setFocusableInTouchMode(false);
                    sendContent.setClickable(false);
                    sendContent.setEnabled(false);
                }
                mRefreshView.setRefreshing(false);
                adapter.onLoadMoreComplete();
            }
        }

    }

    /**
     * Fetches the next 20 comments after the stored since_id and appends them to the rows and to
     * the cached list. Offline, it toasts when the post is loaded and otherwise shows the retry
     * view on an empty list.
     */
    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (null != feed && null != feed.getStatus() && null != feed.getStatus().getUser()) {
                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
            } else {
                if (null == adapter || adapter.getCount() < 1) {
                    mEmptyView.setContentWithButton(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_network);

                    mEmptyView.setLoading(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
            mRefreshView.setRefreshing(false);
            adapter.onLoadMoreComplete();
        } else {
            if (null != feed && null != feed.getStatus()) {
                if (mCmd.equals(DetailMode.SINGLE) || mCmd.equals(DetailMode.SINGLE_REPLY)) {
                    if (mCmd.equals(DetailMode.SINGLE) || mCmd.equals(DetailMode.SINGLE_REPLY)) {
                        //获取回复
                        //获取since_id
                        since_id = PreferenceUtils.getString("key_comment_since_id" + feed.getStatus().getId(),"");
                        // since_id comes from the last successful refresh or load more, and is
                        // empty right after initData cleared it.
                        RequestParams params = new RequestParams();
                        params.put("mid", feed.getStatus().getId());
                        params.put("since_id",since_id);
                        params.put("count", 20);
                        String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/comment/showbatch", params);
                        new JsonRequest<CommentList>(url) {
                            @Override
                            protected void onSuccess(ApiResponse<CommentList> response) {
                                CommentList result = response.data;
                                if(null !=result){
                                    // Stored before the emptiness check, so even a page with no
                                    // comments updates the saved since_id.
                                    PreferenceUtils.putString("key_comment_since_id" + feed.getStatus().getId(),result.since_id);
                                }
                                if (null != result && null != result.comments && result.comments.size() > 0) {
                                    if (null != feed && null != feed.getStatus() && null != feed.getStatus().getUser() && !TextUtils.isEmpty(feed.getStatus().getUser().getId()) &&
                                            feed.getStatus().getUser().getId().equals(CameraApplication.instance.getUid())) {
                                        Iterator<JsonComment> iterator=result.comments.iterator();
                                        while (iterator.hasNext()){
                                            JsonComment commentT=iterator.next();
                                            commentT.canDelete=true;
                                        }
                                    }
                                    if (!"1".equals(result.have_next_page)) {
                                        adapter.setHasMoreData(false);
                                        adapter.setLoadMoreEnabled(false);
                                    } else {
                                        adapter.setHasMoreData(true);
                                        adapter.setLoadMoreEnabled(true);
                                    }
                                    // When this page was requested with an empty since_id, the
                                    // comments in feed's comment list are taken out of the rows
                                    // before the new page is appended, so they are not listed
                                    // twice.
                                    if (TextUtils.isEmpty(since_id)) {
                                        adapter.removeDataList(feed.getComment_list());
                                    }
                                    adapter.addDataList(result.comments);
                                    adapter.notifyDataSetChanged();
                                    // mCommentList grows with every page and is re-cached whole,
                                    // so an offline refresh shows all pages loaded so far.
                                    if (null == mCommentList) {
                                        mCommentList = result;
                                    } else {
                                        mCommentList.comments.addAll(result.comments);
                                    }
                                    CacheManager.getInstance().put(CACHE_COMMENT_KEY, mCommentList);
                                } else {
                                    adapter.setHasMoreData(false);
                                    adapter.setLoadMoreEnabled(false);
                                }
                                mRefreshView.setRefreshing(false);
                                adapter.onLoadMoreComplete();
                                // Hides the empty view as soon as any row exists.
                                if (null != adapter && adapter.getCount() > 0) {
                                    mEmptyView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            protected void onFailure(Exception e) {
                                if (NetworkUtils.isNetworkAvailable(FeedDetailActivity.this)) {
                                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                }
                                adapter.onLoadMoreComplete();
                            }
                        }.execute(this);
                    } else {
                        mRefreshView.setRefreshing(false);
                        adapter.onLoadMoreComplete();
                    }
                } else {
                    mRefreshView.setRefreshing(false);
                    adapter.onLoadMoreComplete();
                }
            } else {
                if (null == adapter || adapter.getCount() < 1) {
                    //状态被删
                    mEmptyView.setContent("照片刚刚被主人删除了", "");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_delete);
                    mEmptyView.setLoading(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mRefreshView.setRefreshing(false);
                adapter.onLoadMoreComplete();
            }
        }
    }


    /**
     * since_id of the running load-more request; the stored copy lives in preferences under
     * key_comment_since_id plus the status id.
     */
    private String since_id = "";

    /**
     * Comments loaded so far: set by onRefresh, extended by onLoadMore, and written to the cache
     * after each change.
     */
    private CommentList mCommentList;

    /**
     * Unregistering throws IllegalArgumentException when the receiver is not registered, and that
     * is caught here. Clearing isDetailMode makes jumpToThis start a new screen instead of
     * broadcasting into this paused one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (null != feed) {
            feed.isDetailMode = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver each resume pairs with the unregister in onPause. Setting isDetailMode
        // and mIsResume below lets jumpToThis target this screen and lets the next reply-mode
        // refresh broadcast operation 1.
        IntentFilter filter = new IntentFilter(COMMENT_BROADCASET);
        receiver = new CommentBroadcastReceiver();
        registerReceiver(receiver, filter);

        if (null != feed) {
            feed.isDetailMode = true;
            mIsResume = true;
        }

        if (!mIsHasRecord) {
            mIsHasRecord = true;
        }

        // Each resume starts with the reply bar shown and the tool row hidden.
        commentLayout.setVisibility(View.VISIBLE);
        mInputLayout.setVisibility(View.GONE);

        // The keyboard is detected through root-layout size changes in onLayoutChange.
        mRootView.addOnLayoutChangeListener(this);

    }


    /**
     * Raised around programmatic edits so the text watcher does not open the user search; the
     * watcher lowers it on the next change it sees.
     */
    private boolean noAutoJump;
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms, as on a first layout, are ignored. A drop in bottom larger than mKeyHeight
        // means the keyboard opened, e.g. threshold 640 and bottom 1800 to 1000 is a drop of 800.
        // If the emotion panel is still open the keyboard is dismissed again; otherwise the
        // text-mode controls are shown.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > mKeyHeight)) {
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                KeyboardUtils.hideSoftInput(this);
                mInputLayout.setVisibility(View.GONE);
            } else {
                mEmotionView.setVisibility(View.GONE);
                mInputLayout.setVisibility(View.VISIBLE);
                emotionView.setImageResource(R.drawable.input_icon_emotion);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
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


    /**
     * Handles COMMENT_BROADCASET sent by jumpToThis (operation 0) and by this activity's onRefresh
     * (operation 1); operation 2 asks to confirm deleting the comment named by COMMENT_ID.
     */
    protected class CommentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            switch (bundle.getInt(COMMENT_OPERATION)) {
                case 0:
                    // Operation 0 stores the caller's y, opens the keyboard in text mode, makes
                    // the sent comment the reply target (null means a comment on the post) and
                    // aligns the reply bar via jumpToDetail.
                    yBottom = bundle.getInt(COMMENT_Y_SCROLL);
                    sendContent.requestFocus();
                    InputMethodManager imm = (InputMethodManager) sendContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(sendContent, 0);
                    mEmotionView.setVisibility(View.GONE);
                    emotionView.setImageResource(R.drawable.input_icon_emotion);

                    comment = (JsonComment) bundle.getSerializable("comment");
                    if (null != comment && null != comment.getUser() && !TextUtils.isEmpty(comment.getUser().getScreen_name())) {
                        sendContent.setHint("回复 @" + comment.getUser().getScreen_name());
                        jumpToDetail(comment);
                    } else {
                        sendContent.setHint(getString(R.string.comment_hint));
                        jumpToDetail(feed);
                    }

                    // Back to SINGLE so later refreshes neither pad the list nor broadcast
                    // operation 1.
                    mCmd = DetailMode.SINGLE;
                    break;
                case 1:
                    sendContent.requestFocus();
                    InputMethodManager imm1 = (InputMethodManager) sendContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.showSoftInput(sendContent, 0);
                    mEmotionView.setVisibility(View.GONE);
                    emotionView.setImageResource(R.drawable.input_icon_emotion);
                    if (null != comment && null != comment.getUser() && !TextUtils.isEmpty(comment.getUser().getScreen_name())) {
                        sendContent.setHint("回复 @" + comment.getUser().getScreen_name());
                    } else {
                        sendContent.setHint(getString(R.string.comment_hint));
                    }
                    // Operation 1 sets up keyboard and hint the same way, then message 1 after 300
                    // ms selects row 1, or row 2 when replying.
                    handler.sendEmptyMessageDelayed(1, 300);
                    mCmd = DetailMode.SINGLE;
                    break;
                case 2:
                    // Opens the confirmation dialog; nothing is deleted until the user confirms.
                    String cid = bundle.getString(COMMENT_ID);
                    showDeleteDialog(cid);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Posts content as a new comment, or as a reply carrying the target's id as cid. Empty text, a
     * feed without status, more than 280 places or no network stop it before any request.
     */
    private void sendComment(String content, final JsonComment comment) {
        if (TextUtils.isEmpty(content) || null == feed || null == feed.getStatus()) {
            return;
        }
        // The limit is in calculatePlaces units, e.g. 140 characters counted as 2 or 280 counted
        // as 1.
        if (calculatePlaces(content.toString()) > 280) {
            ToastUtils.showShortTextToast(R.string.delete_content_to_limit_number);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("mid", feed.getStatus().getId());
        // The text is URL-encoded before it goes into the params.
        params.put("comment", Uri.encode(content));
        if(null !=comment){
            params.put("cid",comment.getId());
        }
        String url = null == comment ? RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/comment/create", params) : RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/comment/reply", params);
        new StringRequest(url) {
            @Override
            protected void onSuccess(ApiResponse<String> response) {
                // Code 0 is success: the list is refreshed, the input emptied and the reply target
                // reset, so the next send is a new comment again.
                if (0 == response.code) {
                    ToastUtils.showShortIconToast("评论成功", R.drawable.comments_icon_success);
                    //重新拉取最新数据 清空输入框
                    onRefresh();

                    sendContent.setText("");
                    // Qualified with the class because the parameter named comment hides the
                    // field.
                    FeedDetailActivity.this.comment = null;
                    sendContent.setHint(getString(R.string.comment_hint));

                    EventLogger.logEvent(FeedDetailActivity.this, "1152");

                } else {
                    // Shows the server's message when there is one, otherwise a generic
                    // fetch-failure toast.
                    if (!TextUtils.isEmpty(response.msg)) {
                        ToastUtils.showShortTextToast(response.msg);
                    } else {
                        ToastUtils.showShortIconToast(R.string.network_get_text_fail, R.drawable.toest_img_network);
                    }
                }
            }

            @Override
            protected void onFailure(Exception e) {
                if (!NetworkUtils.isNetworkAvailable(FeedDetailActivity.this)) {
                    ToastUtils.showShortIconToast(R.string.network_connect_fail,R.drawable.toest_img_network);
                }
            }
        }.execute(this);
    }

    /**
     * Counts 2 for each char from 0x0391 to 0xFFE5, 1 for each from 0x0000 to 0x00FF, and 0 for
     * 0x0100 to 0x0390 and 0xFFE6 to 0xFFFF. Example: "ab" followed by two chars above 0x0391
     * gives 1 + 1 + 2 + 2 = 6. Each UTF-16 unit is counted on its own, so a surrogate pair counts
     * 4.
     */
    public static int calculatePlaces(String st) {
        int count = 0;
        char[] ch = st.toCharArray();
        for (char c : ch) {
            if (c >= 0x0391 && c <= 0xFFE5) {
                count += 2;
            } else if (c >= 0x0000 && c <= 0x00FF) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides the keyboard; with the emotion panel open, panel and tool row are
        // closed and the key is consumed, so only the next back leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyboardUtils.hideSoftInput(this);
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mInputLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the feed is null or has isDetailMode set, as this activity does while showing it,
     * operation 0 is broadcast with the reply target instead of starting another screen; otherwise
     * a new screen opens in reply mode with request code 1001. Both paths log the same page
     * action.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, JsonFeed feed, JsonComment comment, boolean isRefresh) {
        if (null == feed || feed.isDetailMode) {
            Intent intent = new Intent(COMMENT_BROADCASET);
            intent.putExtra(COMMENT_OPERATION, 0);
            intent.putExtra("comment", comment);
            activity.sendBroadcast(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("feed", feed);
            bundle.putSerializable("comment", comment);
            bundle.putSerializable("keyutils_cmd", DetailMode.SINGLE_REPLY);
            bundle.putBoolean(FeedDetailActivity.IS_REFRESH, isRefresh);
            JumpUtils.jumpTo(activity, fragment, FeedDetailActivity.class, bundle, 1001);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", PageNameUtils.getPageId(activity));
        EventLogger.logAction("30000123", null, params);
    }

    /**
     * Opens a post in SINGLE mode with no reply target; isRefresh decides whether initData
     * refreshes right away.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, JsonFeed feed, boolean isRefresh) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed", feed);
        bundle.putSerializable("comment", null);
        bundle.putSerializable("keyutils_cmd", DetailMode.SINGLE);
        bundle.putBoolean(FeedDetailActivity.IS_REFRESH, isRefresh);
        JumpUtils.jumpTo(activity, fragment, FeedDetailActivity.class, bundle, 1001);

        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", PageNameUtils.getPageId(activity));
        EventLogger.logAction("30000123", null, params);
    }

    /**
     * Like the reply overload, but also passes y as COMMENT_Y_SCROLL for jumpToDetail; no
     * IS_REFRESH is put, so parsingBundle's default of true applies.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, JsonFeed feed, JsonComment comment, int y) {
        if (null == feed || feed.isDetailMode) {
            Intent intent = new Intent(COMMENT_BROADCASET);
            intent.putExtra(COMMENT_OPERATION, 0);
            intent.putExtra(COMMENT_Y_SCROLL, y);
            intent.putExtra("comment", comment);
            activity.sendBroadcast(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("feed", feed);
            bundle.putSerializable("comment", comment);
            bundle.putSerializable("keyutils_cmd", DetailMode.SINGLE_REPLY);
            JumpUtils.jumpTo(activity, fragment, FeedDetailActivity.class, bundle, 1001);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", PageNameUtils.getPageId(activity));
        EventLogger.logAction("30000123", null, params);
    }

    /**
     * Only the id is passed, so parsingBundle builds a bare feed, forces a refresh and takes the
     * status-id branch.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, String statusId) {
        Bundle bundle = new Bundle();
        bundle.putString(FeedDetailActivity.STATUS_ID, statusId);
        JumpUtils.jumpTo(activity, fragment, FeedDetailActivity.class, bundle, 1001);

        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", PageNameUtils.getPageId(activity));
        EventLogger.logAction("30000123", null, params);
    }

    /**
     * Wraps the status in a new feed keyed by the status id and opens it in SINGLE mode with a
     * refresh.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, JsonStatus status) {
        JsonFeed feed = new JsonFeed();
        feed.setStatus(status);
        feed.setId(status.getId());
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed", feed);
        bundle.putSerializable("comment", null);
        bundle.putSerializable("keyutils_cmd", DetailMode.SINGLE);
        bundle.putBoolean(FeedDetailActivity.IS_REFRESH, true);
        JumpUtils.jumpTo(activity, fragment, FeedDetailActivity.class, bundle, 1001);
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", PageNameUtils.getPageId(activity));
        EventLogger.logAction("30000123", null, params);
    }

    /**
     * Wraps the status in a new feed and goes through the reply overload with a refresh.
     */
    public static void jumpToThis(Activity activity, Fragment fragment, JsonStatus status, JsonComment comment) {
        JsonFeed feed = new JsonFeed();
        feed.setStatus(status);
        feed.setId(status.getId());
        jumpToThis(activity, fragment, feed, comment, true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", PageNameUtils.getPageId(activity));
        EventLogger.logAction("30000123", null, params);
    }

    /**
     * If the deleted status matches any feed row, RESULT_OK with delete_feed_id is returned to the
     * caller and the screen closes; deletions of other posts are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteStatusEvent msg) {
        if (null != msg) {
            String sDeleteFeedId = msg.sDeleteFeedId;
            if (!TextUtils.isEmpty(sDeleteFeedId) && null != adapter.getDataList() && adapter.getDataList().size() > 0) {
                JsonFeed feed = null;
                for (Object item : adapter.getDataList()) {
                    if (item instanceof JsonFeed) {
                        if (sDeleteFeedId.equals(((JsonFeed) item).getStatus().getId())) {
                            feed = (JsonFeed) item;
                            break;
                        }
                    }
                }
                if (null != feed) {
                    Intent intent = new Intent();
                    intent.putExtra("delete_feed_id", sDeleteFeedId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set not cancelable; only the positive button calls deleteComment.
     */
    private void showDeleteDialog(final String comment_id) {
        ConfirmDialog comendDlg = new ConfirmDialog(this, getString(R.string.delete_this_comment), new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive() {
                deleteComment(comment_id);
            }
        });
        comendDlg.setCancelable(false);
        comendDlg.setNegativeText("否");
        comendDlg.setPositiveText("是");
        comendDlg.show();
    }
    /**
     * Deletes a comment by id on the server, then, on code 0, removes it from the feed's comment
     * list and from the rows and lowers the feed's comment count.
     */
    private void deleteComment(final String commentId) {
        // 删除评论接口
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail,R.drawable.toest_img_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("cid", commentId);
        final String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/comment/destroy", params);
        new StringRequest(url) {
            @Override
            protected void onSuccess(ApiResponse<String> response) {
                if (0 == response.code) {
                    if (null != feed) {
                        // The matching comment is found by id in the feed's own list and removed
                        // there before the rows are updated.
                        Collection<JsonComment> comments = feed.getComment_list();
                        JsonComment comment = null;
                        if (null != comments && comments.size() > 0) {
                            for (JsonComment commentTemp : comments) {
                                if (commentId.equals(commentTemp.getId())) {
                                    comment = commentTemp;
                                    break;
                                }
                            }
                            if (null != comment) {
                                comments.remove(comment);
                                feed.setComment_list(comments);
                            }
                        }

                        List items = adapter.getDataList();
                        if (null != items && items.size() > 0) {
                            Object commentTemp = null;
                            for (Object object : items) {
                                if (object instanceof JsonComment) {
                                    if (commentId.equals(((JsonComment) object).getId())) {
                                        commentTemp = object;
                                        break;
                                    }
                                }
                            }
                            if (null != commentTemp) {
                                items.remove(commentTemp);
                                // The count is a string and is lowered only when the row was found
                                // and the result stays non-negative, e.g. "5" becomes "4" while
                                // "0" is left as is.
                                String commentCount = feed.getStatus().getComment_count();
                                if (!TextUtils.isEmpty(commentCount)) {
                                    int temp = Integer.parseInt(commentCount) - 1;
                                    if(temp>=0){
                                        feed.getStatus().setComment_count("" + temp);
                                    }
                                }
                                adapter.removeData(commentTemp);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    }

                } else {
                    // A non-zero code only shows a toast when offline; the rows are not changed.
                    if (!NetworkUtils.isNetworkAvailable(FeedDetailActivity.this)) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail,R.drawable.toest_img_network);
                    }
                }

            }

            @Override
            protected void onFailure(Exception e) {
                if (!NetworkUtils.isNetworkAvailable(FeedDetailActivity.this)) {
                    ToastUtils.showShortIconToast(R.string.network_connect_fail,R.drawable.toest_img_network);
                }
            }
        }.execute(this);
    }

}
