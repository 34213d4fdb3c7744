/*
 * Shows a feed's comments in a sliding panel over a playing video and lets the user post, reply to
 * and delete comments. Two requests started from onRefresh fill the screen: one reloads the feed
 * and its comment count, the other loads the first page of comments, and onLoadMore then appends
 * further pages by cursor. Posting is done by PostCommentActivity, whose result returns through
 * onActivityResult to dealComment and sendComment. Count changes and feed reloads are broadcast
 * over EventBus, and mActivityState decides whether pausing or resuming this screen posts a
 * VideoPauseEvent.
 */
package com.sina.weibocamera.ui.activity.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.CommonDialog;
import com.sina.weibocamera.common.view.recycler.RecyclerItemEvents;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.event.VideoPauseEvent;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.model.response.CommentResponse;
import com.sina.weibocamera.ui.widget.slidingupview.SlidingUpPanelLayout;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListActivity extends BaseActivity implements OnLoadMoreListener,
        RecyclerItemEvents.OnItemClickListener, RecyclerItemEvents.OnItemLongClickListener {

    /**
     * Intent extra keys: launch sets only the feed and uuid, while parsingBundle can also rebuild
     * a feed from the mid, cid and user keys.
     */
    private static final String KEY_FEED = "key_feed";
    private static final String KEY_MID = "key_mid";
    private static final String KEY_CID = "key_cid";
    private static final String KEY_USER = "key_user";
    private static final String KEY_UUID = "key_uuid";
    @BindView(R.id.mainLayout)
    FrameLayout mainLayout;

    @BindView(R.id.recycler)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.emptyView)
    ErrorView mEmptyView;
    @BindView(R.id.inputComment)
    TextView mInputCommend;
    @BindView(R.id.commentCount)
    TextView mCommentCount;
    @BindView(R.id.closeBtn)
    ImageView mCloseBtn;
    @BindView(R.id.bottomLayout)
    LinearLayout mBottomLayout;
    @BindView(R.id.rootView)
    SlidingUpPanelLayout mRootView;

    private Feed mFeed;
    private Comment mCommentReply;
    private BaseRecyclerCommonAdapter<Comment> mAdapter;
    /**
     * Cursor for the next comment page; "-1" is the same cursor onRefresh uses for the first page,
     * and each loaded page replaces it with the server's cursor.
     */
    private String mNextCursor = "-1";
    /**
     * Every page loaded since the last refresh: a refresh replaces it, and onLoadMore appends each
     * further page's comments to it.
     */
    private CommentListResponse mCommentList;

    private LinearLayoutManager manager;
    private SafeHandler mWeakHandler = new SafeHandler();
    private String mJumpUUID;
    /**
     * Set while scrollItemToTop has appended five blank placeholder comments, which
     * onActivityResult removes again.
     */
    private boolean mHasPlaceHolder = false;

    /**
     * Lifecycle flag: INIT until the first onResume, NORMAL after it, and NO_PAUSE_VIDEO once a
     * close or a jump to the post screen begins, so that onPause does not post a VideoPauseEvent.
     */
    private static final int STATE_INIT = 0x101;
    private static final int STATE_NORMAL = 0x102;
    private static final int STATE_NO_PAUSE_VIDEO = 0x103;
    private int mActivityState = STATE_INIT;

    /**
     * Starts the screen for a feed; uuid is passed on to every VideoPauseEvent and to the post
     * screen.
     */
    public static void launch(Context context, Feed feed, String uuid) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(KEY_FEED, feed);
        intent.putExtra(KEY_UUID, uuid);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the window out fullscreen, behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.vw_video_comment_window);
        // Binding must follow setContentView so that the annotated views exist.
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);
        // parsingBundle must run before initView, which reads mFeed.status.comment_count and
        // mCommentReply.
        parsingBundle();
        setTitle(R.string.comment);
        initView();
        initData();
        EventBusUtils.registerSafely(this);
    }

    /**
     * Wires the list, the count label, the close paths and the input bar. Every close path sets
     * NO_PAUSE_VIDEO before finishing.
     */
    private void initView() {

        mAdapter = new BaseRecyclerCommonAdapter<Comment>(mRecyclerView) {

            @Override
            public AdapterItem<Comment> createItem(Object type) {
                return new CommentItem(mContext);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        // Load-more starts off; each page response turns it back on only when data.hasMore() says
        // so.
        mAdapter.setLoadMoreEnable(false);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnItemLongClickListener(this);
        // The error view stands in for the list; tapping it retries by calling onRefresh.
        mEmptyView.setContentView(mRecyclerView);
        mEmptyView.setOnClickListener(view -> onRefresh());

        mCommentCount.setClickable(true);
        // Builds the label from the count the feed was launched with; onRefresh updates it later
        // from the reloaded feed.
        mCommentCount.setText(formatCount(mFeed.status.comment_count) + "条评论");
        mCloseBtn.setImageResource(R.drawable.icon_close);
        mCloseBtn.setOnClickListener(view -> {
            mActivityState = STATE_NO_PAUSE_VIDEO;
            finish();
        });
        mRootView.setKeepScreenOn(false);
        mRootView.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        mRootView.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                // Dragging the panel down to COLLAPSED closes the screen the same way the close
                // button does.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mActivityState = STATE_NO_PAUSE_VIDEO;
                    finish();
                }
            }
        });

        mainLayout.setBackgroundColor(getResources().getColor(R.color.black_alpha_40));
        mInputCommend.setText(getString(R.string.comment_hint));
        // The post screen opens only after LoginRequiredAction lets the queued task reach its
        // callback.
        mInputCommend.setOnClickListener(view -> TaskScheduler.getInstance()
                .reset()
                .enqueue(new LoginRequiredAction(this))
                .setCallback(() -> showSendCommentView())
                .dispatch());

        // The empty listener makes the bottom bar consume taps, so they do not reach
        // closeBottomLayout, which closes the screen.
        mBottomLayout.setOnClickListener(view -> {
        });

        // When parsingBundle built a reply target from the extras, the reply input opens on its
        // own after a 300 ms delay.
        if (mCommentReply != null) {
            mInputCommend.postDelayed(() -> raiseCommentLayout(), 300);
        }
    }

    /**
     * Opens PostCommentActivity with the feed, the uuid and, when replying, the target user's name
     * as a hint. NO_PAUSE_VIDEO is set first so the onPause this causes posts no event; the result
     * arrives in onActivityResult.
     */
    private void showSendCommentView() {
        mActivityState = STATE_NO_PAUSE_VIDEO;
        Intent intent = new Intent(this, PostCommentActivity.class);
        intent.putExtra("tag_feed", mFeed);
        intent.putExtra(KEY_UUID, mJumpUUID);
        if (mCommentReply != null && mCommentReply.user != null) {
            intent.putExtra("reply_hint", mCommentReply.user.screenName);
        }
        startActivityForResult(intent, PostCommentActivity.REQUEST_CODE);
        mRootView.setmIsShowInput(true);
    }

    /**
     * Tapping the area outside the panel closes the screen without posting a pause event.
     */
    @OnClick({R.id.closeBottomLayout})
    public void onViewClicked() {
        mActivityState = STATE_NO_PAUSE_VIDEO;
        finish(); // 点击空白关闭
    }

    @Override
    protected void onPause() {
        // Posts a VideoPauseEvent with false only when the pause is not part of a close or a jump
        // to the post screen.
        if (mActivityState != STATE_NO_PAUSE_VIDEO) {
            EventBusUtils.postEvent(new VideoPauseEvent(mJumpUUID, false));
        }
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // The state is set after super, which is safe because the pause callback triggered by
        // finishing runs later on the main thread, so onPause still sees NO_PAUSE_VIDEO.
        super.onBackPressed();
        mActivityState = STATE_NO_PAUSE_VIDEO;
    }

    @Override
    protected void onResume() {
        // The first resume, still in STATE_INIT, posts nothing. Later resumes, such as the return
        // from the post screen, post a VideoPauseEvent with true.
        if (mActivityState != STATE_INIT) {
            EventBusUtils.postEvent(new VideoPauseEvent(mJumpUUID, true));
        }
        mActivityState = STATE_NORMAL;
        super.onResume();
    }

    @Override
    public void onItemClick(RecyclerView parent, int position, View view) {
        // The recycler position counts header rows, so they are subtracted before indexing the
        // data; clicks on headers or the footer are ignored.
        int dataPosition = position - mAdapter.getHeaderCount();
        if (dataPosition < 0 || dataPosition >= mAdapter.getDataSize())
            return;
        final Comment comment = mAdapter.getItem(dataPosition);
        // 评论可回复
        TaskScheduler.getInstance()
                .reset()
                .enqueue(new LoginRequiredAction(this))
                .setCallback(() -> showCommentInput(position, comment))
                .dispatch();
    }

    /**
     * Only the comment's author, when logged in, gets the delete dialog; returning true consumes
     * the long click, and any other case returns false.
     */
    @Override
    public boolean onItemLongClick(RecyclerView parent, int position, View view) {
        int dataPosition = position - mAdapter.getHeaderCount();
        if (dataPosition < 0 || dataPosition >= mAdapter.getDataSize())
            return false;
        Comment comment = mAdapter.getItem(dataPosition);
        // 长按删除自己评论
        User commentOwner = comment.user;
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(commentOwner.id)
                && commentOwner.id.equals(UserSession.getCurrentUserId())) {
            showDeleteDialog(comment.cid);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        EventBusUtils.unregisterSafely(this);
    }

    /**
     * parsing the data that passed by other activity
     */
    private void parsingBundle() {
        // With a feed extra, its draft text is cleared. Without one, a feed holding only the mid
        // is built, and a reply target is built from the cid and user extras.
        mFeed = (Feed) getIntent().getSerializableExtra(KEY_FEED);
        mJumpUUID = getIntent().getStringExtra(KEY_UUID);
        if (mFeed == null) {
            mFeed = new Feed();
            mFeed.status = new Status();
            mFeed.status.mid = getIntent().getStringExtra(KEY_MID);
            mCommentReply = new Comment();
            mCommentReply.cid = getIntent().getStringExtra(KEY_CID);
            mCommentReply.user = (User) getIntent().getSerializableExtra(KEY_USER);
        } else {
            mFeed.tempComments = "";
        }
    }


    private void initData() {
        // Posted through the handler so the first refresh runs after onCreate has finished and the
        // views are bound.
        mWeakHandler.post(this::onRefresh);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        // Closes this screen when the shown feed is deleted elsewhere, without posting a pause
        // event.
        if (mFeed.equals(event.feed)) {
            mActivityState = STATE_NO_PAUSE_VIDEO;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PostCommentActivity.REQUEST_CODE:
                // Returning without data, as on a plain cancel, changes nothing, and the input
                // flag and placeholders stay as they were.
                if (data != null) {
                    String comment = data.getStringExtra("comment");
                    boolean bSend = data.getBooleanExtra("send", false);
                    dealComment(comment, bSend);
                    mRootView.setmIsShowInput(false);
                    // dealComment has just set tempComments to the returned text. When that text
                    // is empty, the reply target and hint are reset. Otherwise the draft, or the
                    // sent text until sendComment succeeds, is shown in the input bar with
                    // emoticons.
                    if (TextUtils.isEmpty(mFeed.tempComments)) {
                        mCommentReply = null;
                        mInputCommend.setText(getString(R.string.comment_hint));
                    } else {
                        TextPaint textPaint = mInputCommend.getPaint();
                        Paint.FontMetrics fm = textPaint.getFontMetrics();
                        // Emoticon height follows the input font: with descent 5.2 and top -20.1,
                        // ceil(25.3) is 26 and adding 2 gives 28 pixels.
                        int height = (int) Math.ceil(fm.descent - fm.top) + 2;
                        SpannableString spannableString = new SpannableString(comment);
                        SpanUtils.faceableContent(this, spannableString, height);
                        mInputCommend.setText(spannableString);
                    }
                    // Removes the five blank rows that scrollItemToTop appended, always from the
                    // end of the list.
                    if (mHasPlaceHolder) {
                        for (int i = 0; i < 5; i++) {
                            mAdapter.removeItem(mAdapter.getDataSize() - 1);
                        }
                        // After 200 ms, if the list is back at its top row (first visible position
                        // 0), the load-more footer is hidden.
                        mRootView.postDelayed(() -> {
                            int position = manager.findFirstVisibleItemPosition();
                            if (position < 1) {
                                mAdapter.setLoadMoreVisibility(View.GONE);
                            }
                        }, 200);
                        mHasPlaceHolder = false;
                    }
                }
                break;
        }
    }

    /**
     * Leaves tempComments equal to comment in every case, so the text is kept as a draft, and only
     * sends it when the post screen reported a send.
     */
    private void dealComment(String comment, boolean bSend) {
        if (TextUtils.isEmpty(mFeed.tempComments) || !mFeed.tempComments.equals(comment)) {
            mFeed.tempComments = comment;
        }

        if (bSend)
            sendComment(comment);
    }

    private void sendComment(String content) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        // A null reply_cid posts a top-level comment; otherwise the comment replies to
        // mCommentReply.
        Long reply_cid = mCommentReply != null ? NumberUtil2.parseLong(mCommentReply.cid) : null;
        ApiProvider.getService()
                .postComment(NumberUtil2.parseLong(mFeed.status.mid), reply_cid, content)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<CommentResponse>(this) {

                    @Override
                    protected boolean showError(ApiException e) {
                        // On failure, the empty, error or list state is recomputed from the
                        // adapter and connectivity before the default error handling.
                        updateEmpty();
                        return super.showError(e);
                    }

                    @Override
                    protected void onSuccess(CommentResponse response) {
                        if (response != null) {
                            ToastUtils.showToast(R.string.evaluate_succeed, R.drawable.comments_icon_success);
                            // When the response carries the new comment, it is inserted at the top
                            // after a 100 ms delay following the relayout; otherwise the whole
                            // list is reloaded.
                            if (response.comment == null) {
                                onRefresh();
                            } else {
                                mRootView.requestLayout();
                                mRootView.postDelayed(() -> {
                                    mAdapter.addItem(0, response.comment);
                                    mRecyclerView.scrollToPosition(0);
                                }, 100);
                            }
                            manager.scrollToPosition(0);
                            mInputCommend.setText(getString(R.string.comment_hint));
                            mCommentReply = null;
                            mFeed.tempComments = "";
                            // The count is held as a string, so it is parsed, incremented and
                            // written back: "41" becomes "42", which the label and the
                            // CommentEvent then carry.
                            int commentCount = NumberUtil2.parseInt(mFeed.status.comment_count);
                            commentCount++;

                            mFeed.status.comment_count = commentCount + "";
                            EventBusUtils.postEvent(new CommentEvent(mFeed));
                            mCommentCount.setText(formatCount(mFeed.status.comment_count) + "条评论");
                            mEmptyView.setState(ErrorView.STATE_NONE);

                            // A comment action is reported only for feeds that carry a source.
                            if (!TextUtils.isEmpty(mFeed.source)) {
                                ActionInfo actionInfo = new ActionInfo();
                                actionInfo.type = "comment";
                                ItemInfo itemInfo = new ItemInfo();
                                itemInfo.id = mFeed.status.mid;
                                itemInfo.source = mFeed.source;
                                BehaviorReporter.sendReport(actionInfo, itemInfo);
                            }
                        }
                    }
                });
    }

    /**
     * Deletes a comment on the server, then removes it locally. An empty cid or no network stops
     * before any request is made.
     */
    private void deleteComment(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        ApiProvider.getService()
                .deleteComment(NumberUtil2.parseLong(cid))
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected boolean showError(ApiException e) {
                        updateEmpty();
                        return super.showError(e);
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (mFeed != null) {
                            // mFeed.comments holds only the most recently loaded page, so the
                            // comment is removed there only if it is found.
                            Collection<Comment> list = mFeed.comments;
                            if (list != null && list.size() > 0) {
                                Comment delComment = null;
                                for (Comment c : list) {
                                    if (cid.equals(c.cid)) {
                                        delComment = c;
                                        break;
                                    }
                                }
                                if (delComment != null) {
                                    list.remove(delComment);
                                }
                            }

                            List<Comment> datas = mAdapter.getList();
                            if (ListUtils.isNotEmpty(datas)) {
                                Comment delComment = null;
                                for (Comment c : datas) {
                                    if (cid.equals(c.cid)) {
                                        delComment = c;
                                        break;
                                    }
                                }
                                if (delComment != null) {
                                    // The count drops only when the comment was found in the
                                    // adapter, and only when the result is not negative: "1"
                                    // becomes "0", while "0" stays as it is.
                                    String countStr = mFeed.status.comment_count;
                                    if (!TextUtils.isEmpty(countStr)) {
                                        int commentCount = NumberUtil2.parseInt(countStr);
                                        commentCount--;
                                        if (commentCount >= 0) {
                                            mFeed.status.comment_count = commentCount + "";
                                        }
                                    }
                                    mAdapter.removeItem(delComment);
                                }
                            }

                            EventBusUtils.postEvent(new CommentEvent(mFeed));
                            mCommentCount.setText(formatCount(mFeed.status.comment_count) + "条评论");
                            // Deleting the last shown comment switches to the empty state.
                            if (mAdapter.isEmpty()) {
                                mEmptyView.setState(ErrorView.STATE_EMPTY);
                            }
                        }
                    }
                });
    }

    /**
     * A modal confirmation: "no" only closes it, while "yes" closes it and then deletes the
     * comment.
     */
    private void showDeleteDialog(final String commentId) {
        CommonDialog.builder(this)
                .setMessage(R.string.delete_this_comment, Gravity.CENTER)
                .setCancelable(false)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog1, which1) -> {
                    dialog1.dismiss();
                    deleteComment(commentId);
                }).create().show();
    }

    /**
     * Appends the next page of 20 comments from mNextCursor. Every branch calls
     * setLoadMoreComplete so the footer does not stay in its loading state.
     */
    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if ((mFeed == null || mFeed.status == null) && mAdapter == null) {
                mEmptyView.setState(ErrorView.STATE_ERROR);
            }
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mAdapter.setLoadMoreComplete();
        } else if (mFeed != null && mFeed.status != null) {
            long mid = NumberUtil2.parseLong(mFeed.status.mid);
            ApiProvider.getService()
                    .getCommentList(mid, mNextCursor, 20)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                        @Override
                        protected void onSuccess(CommentListResponse data) {
                            mAdapter.setLoadMoreComplete();
                            // The cursor is advanced even when the page is empty, and an empty
                            // page turns load-more off.
                            mNextCursor = data.cursor;
                            if (ListUtils.isNotEmpty(data.comments)) {
                                if (mFeed != null) {
                                    // Replaces mFeed.comments with only this page, while the
                                    // adapter and mCommentList append it.
                                    mFeed.comments = data.comments;
                                }
                                mAdapter.setLoadMoreEnable(data.hasMore());
                                mAdapter.addList(data.comments);

                                if (mCommentList == null) {
                                    mCommentList = data;
                                } else
                                    mCommentList.comments.addAll(data.comments);
                            } else
                                mAdapter.setLoadMoreEnable(false);
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            updateEmpty();
                            mAdapter.setLoadMoreComplete();
                            return super.showError(e);
                        }
                    });
        } else {
            mEmptyView.setState(ErrorView.STATE_EMPTY);
            mAdapter.setLoadMoreComplete();
        }
    }

    /**
     * Reloads the feed and the first comment page as two separate requests, which may finish in
     * any order. It also serves as the retry action of the error view.
     */
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without network, the error state is shown only when nothing is listed yet; otherwise
            // the list is kept and just a toast is shown.
            if (mFeed == null || mFeed.status == null || mAdapter == null || mAdapter.isEmpty()) {
                mEmptyView.setState(ErrorView.STATE_ERROR);
            }
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mAdapter.setLoadMoreComplete();
        } else if (mFeed != null && mFeed.status != null) {
            mEmptyView.setState(ErrorView.STATE_LOADING);
            long mid = NumberUtil2.parseLong(mFeed.status.mid);
            ApiProvider.getService()
                    .getFeedDetail(mid)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<Feed>(this) {
                        @Override
                        protected void onSuccess(Feed data) {
                            // A null feed hides the list and disables the bottom bar. Otherwise
                            // the fresh status and like users are copied into mFeed and broadcast
                            // so other screens can update their counts.
                            if (data == null) {
                                mRecyclerView.setVisibility(View.GONE);
                                mBottomLayout.setEnabled(false);
                            } else {
                                mFeed.status = data.status;
                                mFeed.likeUsers = data.likeUsers;
                                EventBusUtils.postEvent(new CommentEvent(mFeed));
                                EventBusUtils.postEvent(new LikeEvent(mFeed, false));
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mCommentCount.setText(formatCount(mFeed.status.comment_count) + "条评论");
                            }

                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            mAdapter.setLoadMoreComplete();
                            return super.showError(e);
                        }
                    });

            ApiProvider.getService()
                    .getCommentList(mid, "-1", 20)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<CommentListResponse>(this) {
                        @Override
                        protected void onSuccess(CommentListResponse data) {
                            // A non-empty page replaces the whole list and resets the cursor. An
                            // empty one clears the adapter and shows the empty state, leaving
                            // mNextCursor unchanged.
                            if (ListUtils.isNotEmpty(data.comments)) {
                                mNextCursor = data.cursor;
                                if (mFeed != null) {
                                    mFeed.comments = data.comments;
                                }
                                mAdapter.setLoadMoreEnable(data.hasMore());
                                mAdapter.setList(data.comments);
                                mCommentList = data;
                                mEmptyView.setState(ErrorView.STATE_NONE);
                            } else {
                                mAdapter.clear();
                                mAdapter.setLoadMoreEnable(false);
                                mEmptyView.setState(ErrorView.STATE_EMPTY);
                            }
                            mAdapter.setLoadMoreComplete();
                            mRecyclerView.scrollToPosition(0);
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            updateEmpty();
                            mAdapter.setLoadMoreComplete();
                            return super.showError(e);
                        }
                    });
        } else {
            // Without a feed status there is nothing to load, so the list is hidden and the bottom
            // bar disabled.
            mEmptyView.setState(ErrorView.STATE_EMPTY);
            mRecyclerView.setVisibility(View.GONE);
            mBottomLayout.setEnabled(false);
            mAdapter.setLoadMoreComplete();
        }
    }

    /**
     * Makes the clicked comment the reply target, scrolls it to the top and opens the post screen
     * after 100 ms, giving the scroll time to settle.
     */
    private void showCommentInput(int position, Comment comment) {
        mCommentReply = comment;

        scrollItemToTop(position);

        mRecyclerView.postDelayed(() -> raiseCommentLayout(), 100);
    }

    private void scrollItemToTop(int position) {
        // Near the end of the list there are not enough rows below the item to scroll it to the
        // top, so five blank comments are appended: with 10 comments, position 7 is greater than 5
        // and adds them.
        if (position > mAdapter.getDataSize() - 5) {
            for (int i = 0; i < 5; i++) {
                mAdapter.addItem(new Comment());
            }
            mHasPlaceHolder = true;
        }
        manager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Puts a reply hint with the target's name on the input bar, or resets it to the default text,
     * then opens the post screen.
     */
    private void raiseCommentLayout() {
        if (mCommentReply != null && mCommentReply.user != null) {
            mInputCommend.setHint("回复 @" + mCommentReply.user.screenName);
        } else
            mInputCommend.setText(R.string.comment_hint);
        showSendCommentView();
    }

    /**
     * Formats a count string for the label. Above 9999 it is divided by 10000 and rounded to one
     * decimal before the unit string is appended, so 12345 starts as 1.2345. Counts from 0 to 9999
     * are shown as they are, and anything negative becomes "0".
     */
    private String formatCount(String count) {
        int iCount = NumberUtil2.parseInt(count);
        String strValue;
        if (iCount > 9999) {
            strValue = NumberUtil2.roundFloat((iCount / 10000.0f), 1) + getString(R.string.million);
        } else if (iCount >= 0) {
            strValue = String.valueOf(iCount);
        } else {
            strValue = 0 + "";
        }
        return strValue;
    }

    /**
     * Shared by failure callbacks: an empty list shows the error state when offline and the empty
     * state when online, and a non-empty list hides the error view.
     */
    private void updateEmpty() {
        if (mAdapter.isEmpty()) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                mEmptyView.setState(ErrorView.STATE_ERROR);
            } else {
                mEmptyView.setState(ErrorView.STATE_EMPTY);
            }
        } else
            mEmptyView.setState(ErrorView.STATE_NONE);
    }

    @Override
    public String getPageId() {
        return "30000124";
    }

    /**
     * Every close path goes through here, so each one gets the slide-down exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
