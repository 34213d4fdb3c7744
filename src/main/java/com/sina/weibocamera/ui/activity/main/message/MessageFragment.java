/*
 * Shows the message tab: a paged notice list under up to two header rows that summarize likes and
 * new fans. getData loads 20 notices per cursor page. The first page ("-1") rebuilds the headers,
 * replaces the list, clears NoticeManager's count and posts the new number; later pages are
 * appended. Tapping a comment or mention notice stores a Feed and a reply target in fields and
 * opens the comment composer. onActivityResult then reads the composer's result, and sendComment
 * posts it using those stored fields. Refreshes come from the swipe gesture, a tap on the error
 * view, or a tab click event.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.NoticeManager;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Notice;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.TabClickEvent;
import com.sina.weibocamera.model.response.CommentResponse;
import com.sina.weibocamera.model.response.NoticeResponse;
import com.sina.weibocamera.ui.activity.comment.PostCommentActivity;
import com.sina.weibocamera.ui.activity.user.UserListActivity;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.SchemeRouter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private BaseRecyclerCommonAdapter<Notice> mAdapter;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.title)
    TextView mTitleText;

    private LinearLayoutManager mLayoutManager;
    /**
     * Cursor for the next load more. Only the first page is requested with "-1", and each
     * successful non-empty response replaces this value.
     */
    private String mNextCursor = "-1";

    /**
     * Set when a comment or mention notice is tapped and read after the composer returns, so
     * sendComment depends on such a tap having come first. mCommentReply is cleared after a
     * successful post.
     */
    private Feed mFeed;
    private Comment mCommentReply;

    /**
     * Both holders are built once in initListView and added again as headers on every first-page
     * load.
     */
    private HeaderViewHolder mHeaderFansHolder;
    private HeaderViewHolder mHeaderPraiseHolder;

    /**
     * One header row. It inflates its own layout with mContext, so it can only be built once the
     * fragment has a context, and it forwards a tap on the name to the avatar.
     */
    class HeaderViewHolder {
        @BindView(R.id.msg_avatar)
        UserAvatarView avatar;
        @BindView(R.id.msg_num)
        TextView num;
        @BindView(R.id.msg_name)
        TextView name;
        @BindView(R.id.msg_tip)
        TextView tip;

        View root;

        HeaderViewHolder() {
            root = LayoutUtils.inflate(mContext, R.layout.item_message_header);
            ButterKnife.bind(this, root);
            name.setOnClickListener(v -> avatar.onClick());
        }
    }


    public MessageFragment() {
        mPageId = "30000012";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }


    @Override
    public void initView(View view) {
        // Pads the top by the status bar height and the bottom by main_bottom_height.
        view.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, getResources().getDimensionPixelSize(R.dimen
                .main_bottom_height));
        // The fields must be bound here, before any of the lines below use them; the returned
        // unbinder is kept in mUnbinder.
        mUnbinder = ButterKnife.bind(this, view);
        mTitleText.setText(R.string.message);
        mRefreshLayout.setOnRefreshListener(this);
        mErrorView.setOnClickListener(v -> onRefresh());

        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.background));
        ListItemDecoration decoration = new ListItemDecoration(colorDrawable, 2);
        mRecyclerView.addItemDecoration(decoration);

        // Must come before onRefresh, which uses mAdapter and the header holders.
        initListView();

        // Paired with unregisterSafely in onDestroyView, so onEvent is only delivered while the
        // view exists.
        EventBusUtils.registerSafely(this);

        onRefresh();
    }

    private void initListView() {
        mHeaderFansHolder = new HeaderViewHolder();
        mHeaderPraiseHolder = new HeaderViewHolder();
        mAdapter = new BaseRecyclerCommonAdapter<Notice>(mRecyclerView) {
            @Override
            public AdapterItem<Notice> createItem(Object type) {
                return new MessageItem(mContext);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((view, position, itemView) -> onItemClick(position, itemView));
    }

    private void onItemClick(int position, View view) {
        // Adapter positions count the headers first, so with both headers shown, position 2 is
        // data position 0.
        int dataPosition = position - mAdapter.getHeaderCount();
        if (dataPosition >= 0 && dataPosition < mAdapter.getDataSize()) {
            Notice item = mAdapter.getItem(dataPosition);
            onMessageItemClick(item);
            // Marks the notice read and redraws the row by its adapter position, not its data
            // position.
            item.setRead();
            mAdapter.notifyItemChanged(position);
        } else if (mAdapter.isHeader(position)) {
            // The two headers are told apart by comparing the clicked view with each holder's
            // root.
            if (view.equals(mHeaderFansHolder.root)) {
                UserListActivity.launch(mContext, 0, UserSession.getCurrentUserId());
                // Hides the badge locally until the next first-page load sets it again from the
                // response.
                showNoticeNumber(mHeaderFansHolder.num, 0);
            } else if (view.equals(mHeaderPraiseHolder.root)) {
                LikeMessageActivity.launch(mContext);
                showNoticeNumber(mHeaderPraiseHolder.num, 0);
            }
        }
    }

    private void onMessageItemClick(Notice item) {
        if (item == null || item.body == null) {
            return;
        }
        // Comment and reply notices take the mid and cid from body.comment, and mention notices
        // take them from body.at. Both open the composer with the sender's screen name as the
        // hint. Push notices route their scheme, and other types do nothing.
        switch (item.type) {
            case Notice.TYPE_COMMENT:
            case Notice.TYPE_COMMENT_REPLY:
                if (item.body.comment != null) {
                    // mFeed carries only the mid and source needed to post and to report.
                    // mCommentReply holds the cid that the new comment replies to.
                    mFeed = new Feed();
                    mFeed.status = new Status();
                    mFeed.status.mid = item.body.comment.mid;
                    mFeed.source = item.source;
                    mCommentReply = new Comment();
                    mCommentReply.cid = item.body.comment.cid;
                    Intent intent = new Intent(mContext, PostCommentActivity.class);
                    intent.putExtra("tag_feed", mFeed);
                    intent.putExtra("reply_hint", item.user.screenName);
                    // The result comes back to onActivityResult with this request code.
                    startActivityForResult(intent, PostCommentActivity.REQUEST_CODE);
                }
                break;
            case Notice.TYPE_AT:
            case Notice.TYPE_AT_COMMENT:
                if (item.body.at != null) {
                    mFeed = new Feed();
                    mFeed.status = new Status();
                    mFeed.status.mid = item.body.at.mid;
                    mFeed.source = item.source;
                    mCommentReply = new Comment();
                    mCommentReply.cid = item.body.at.cid;
                    Intent intent = new Intent(mContext, PostCommentActivity.class);
                    intent.putExtra("tag_feed", mFeed);
                    intent.putExtra("reply_hint", item.user.screenName);
                    startActivityForResult(intent, PostCommentActivity.REQUEST_CODE);
                }
                break;
            case Notice.TYPE_PUSH:
                if (item.body.push != null) {
                    doJumpMessage(item.body.push.scheme);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Posts only when the composer returned data with "send" set to true; otherwise nothing is
        // sent.
        if (requestCode == PostCommentActivity.REQUEST_CODE) {
            if (data != null) {
                String comment = data.getStringExtra("comment");
                boolean isSend = data.getBooleanExtra("send", false);
                if (isSend) {
                    sendComment(comment);
                }
            }
        }
    }

    private void sendComment(String commentText) {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        // cid is null when no reply target is stored, so the post carries none. mid is parsed from
        // the stored feed.
        Long cid = mCommentReply != null ? NumberUtil2.parseLong(mCommentReply.cid) : null;
        long mid = NumberUtil2.parseLong(mFeed.status.mid);
        ApiProvider.getService().postComment(mid, cid, commentText).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<CommentResponse>(this) {
                    @Override
                    protected void onSuccess(CommentResponse data) {
                        if (data != null) {
                            ToastUtils.showToast(R.string.evaluate_succeed, R.drawable.comments_icon_success);
                            mCommentReply = null;
                            // Broadcasts a CommentEvent with the feed, so subscribers elsewhere
                            // learn of the new comment.
                            EventBusUtils.postEvent(new CommentEvent(mFeed));
                            // The behavior report is sent only when the notice carried a non-empty
                            // source.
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

                    @Override
                    protected boolean onFailed(ApiException e) {
                        // Updates the empty or error state only when the base handler did not deal
                        // with the failure, and returns true in every case.
                        if (!super.onFailed(e)) {
                            updateEmpty(!NetworkUtils.isConnected(MessageFragment.this.mContext));
                        }
                        return true;
                    }
                });
    }

    /**
     * Removes the old headers first so a refresh never stacks duplicates. The likes header is
     * added before the fans header, so it takes position 0 when both exist.
     */
    private void updateHeader(NoticeResponse data) {
        mAdapter.removeHeaders();

        if (data.likes != null) {
            User user = data.likes.user;
            if (user != null) {
                mHeaderPraiseHolder.avatar.updateView(user);
                mHeaderPraiseHolder.name.setText(CommonUtils.ellipsize(user.name, 6.0F));
            }
            String text;
            // Totals above 999 read "999+": 1500 shows "999+", while 999 shows "999".
            if (data.likes.total > 999) {
                text = "999+";
            } else {
                text = String.valueOf(data.likes.total);
            }
            mHeaderPraiseHolder.tip.setText(getString(R.string.praise_format, text));
            showNoticeNumber(mHeaderPraiseHolder.num, data.likes.newNum);

            mAdapter.addHeader(mHeaderPraiseHolder.root);
        }
        if (data.fans != null) {
            User user = data.fans.user;
            if (user != null) {
                mHeaderFansHolder.avatar.updateView(user);
                mHeaderFansHolder.name.setText(CommonUtils.ellipsize(user.name, 6.0F));
            }
            // Fan totals go through formatCount, so a total of 0 puts an empty string into the
            // format.
            mHeaderFansHolder.tip.setText(getString(R.string.follow_format, formatCount(data.fans.total)));
            showNoticeNumber(mHeaderFansHolder.num, data.fans.newNum);

            mAdapter.addHeader(mHeaderFansHolder.root);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TabClickEvent event) {
        // Reacts only to index 3, scrolling to the top and then refreshing.
        if (event.index == 3) {
            mLayoutManager.scrollToPosition(0);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Ends any pending load more and always requests the first page.
        mRefreshLayout.setRefreshing(true);
        mAdapter.setLoadMoreComplete();
        getData("-1");
    }

    @Override
    public void onLoadMore() {
        // Uses the cursor saved by the last non-empty response.
        mRefreshLayout.setRefreshing(false);
        getData(mNextCursor);
    }

    private void getData(String cursor) {
        ApiProvider.getService().getNotices(cursor, 20).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<NoticeResponse>(this) {
                    @Override
                    protected void onSuccess(NoticeResponse data) {
                        mRefreshLayout.setRefreshing(false);
                        // Any response, even an empty one, clears the error view before the list
                        // state is decided.
                        mErrorView.setState(ErrorView.STATE_NONE);
                        mAdapter.setLoadMoreComplete();

                        // An empty first page clears the list and shows the empty state. An empty
                        // later page only turns load more off. The headers are not touched on this
                        // path.
                        if (data == null || !ListUtils.isNotEmpty(data.notices)) {
                            if ("-1".equals(cursor)) {
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.clear();
                                }
                                updateEmpty(false);
                            } else {
                                mAdapter.setLoadMoreEnable(false);
                            }
                            return;
                        }

                        // hasMore decides whether reaching the end of the list asks for another
                        // page.
                        mAdapter.setLoadMoreEnable(data.hasMore());

                        mNextCursor = data.cursor;

                        // Only the first page rebuilds the headers, replaces the rows, clears
                        // NoticeManager's count and posts the new number to subscribers. Later
                        // pages are appended.
                        if ("-1".equals(cursor)) {
                            updateHeader(data);
                            mAdapter.setList(data.notices);
                            NoticeManager.getInstance().clearNotice();
                            EventBusUtils.postEvent(NoticeManager.getInstance().getNoticeNumber());
                        } else {
                            mAdapter.addList(data.notices);
                        }

                        updateEmpty(false);
                    }

                    @Override
                    protected boolean onFailed(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // Passes true when the device is offline, which adds the network toast and
                        // picks the error state over the empty state.
                        updateEmpty(!NetworkUtils.isConnected(MessageFragment.this.mContext));
                        return super.onFailed(e);
                    }
                });
    }

    /**
     * With computeError true and no rows, the error state shows. With no rows and computeError
     * false, the empty state shows. Any loaded rows hide the view. The toast appears whenever
     * computeError is true, even with rows on screen.
     */
    private void updateEmpty(boolean computeError) {
        if (computeError) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        }
        // 1 shows the network error state, 3 the empty state, 0 hides the error view
        if (mAdapter.isEmpty()) {
            if (computeError) {
                mErrorView.setState(ErrorView.STATE_ERROR);
            } else {
                mErrorView.setState(ErrorView.STATE_EMPTY);
            }
        } else {
            mErrorView.setState(ErrorView.STATE_NONE);
        }
    }

    private void doJumpMessage(String path) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent;
            Uri uri = Uri.parse(path);
            if (uri != null) {
                // SchemeRouter gets the first chance. Only when it returns false is the uri handed
                // to other apps through ACTION_VIEW.
                if (!SchemeRouter.handleSchemeUri(mContext, uri)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this link, so the tap does nothing.
                    }
                }
            }
        }
    }

    private String formatCount(int count) {
        // Counts over 9999 are divided by 10000 and passed to roundFloat with 1, then the million
        // string is appended; for example, 12345 gives roundFloat(1.2345, 1). Counts from 1 to
        // 9999 show as they are, and 0 or less gives an empty string.
        if (count > 9999) {
            return NumberUtil2.roundFloat((float) count / 10000, 1) + getString(R.string.million);
        } else if (count > 0) {
            return String.valueOf(count);
        }

        return "";
    }

    private void showNoticeNumber(TextView textView, int num) {
        // The badge takes three forms. Over 99 shows the more_than_99 text, and 10 to 99 shows the
        // number; both use 5dp by 2dp padding on shape_badge_bg. 1 to 9 shows the number with no
        // padding on shape_badge_bg1, and 0 or less hides the badge. For example, 42 gets the
        // padded badge and 7 the plain one.
        if (num > 9) {
            if (num > 99) {
                textView.setText(R.string.more_than_99);
            } else {
                textView.setText(String.valueOf(num));
            }
            int horizontalPadding = DensityUtil.dpToPx(5.0F);
            int verticalPadding = DensityUtil.dpToPx(2.0F);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setBackgroundResource(R.drawable.shape_badge_bg);
            textView.setVisibility(View.VISIBLE);
        } else if (num > 0) {
            textView.setText(String.valueOf(num));
            textView.setPadding(0, 0, 0, 0);
            textView.setBackgroundResource(R.drawable.shape_badge_bg1);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
