/*
 * Shows the current user's message list below a header that holds new-fan and new-interaction
 * counts. onRefresh and onLoadMore both go through getData, which pages with a cursor: -1 replaces
 * the list with the first page, and any other value appends the page after mNextCursor. While the
 * activity exists it is registered on the event bus, so count changes repaint the header and can
 * trigger a refresh.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.manager.NoticeNumberManager;
import com.sina.weibocamera.model.entity.Message;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.response.MessageListResponse;
import com.sina.weibocamera.ui.activity.user.UserListActivity;
import com.sina.weibocamera.ui.view.NewsNumberTextView;
import com.sina.weibocamera.utils.SchemeRouter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseRecycleActivity {

    private BaseRecyclerCommonAdapter<Message> mAdapter;
    private HeaderViewHolder mHeadHolder;
    /**
     * Cursor for the next page, taken from the last non-empty response. Because -1 means the first
     * page, an onLoadMore call before any successful load would request and replace the first
     * page.
     */
    private long mNextCursor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.message);
        EventBusHelper.register(this);
        initListView();
        mErrorView.setOnClickListener(view -> onRefresh());
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    class HeaderViewHolder {
        @BindView(R.id.message_new_fan_num)
        NewsNumberTextView mNewFansCount;
        @BindView(R.id.message_new_notice_num)
        NewsNumberTextView mNewNoticeCount;

        HeaderViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Reads the shared counts from NoticeNumberManager.sInst. It is called once at setup and
         * again on each NoticeNumbers event.
         */
        void updateNewCounts() {
            NoticeNumbers numbers = NoticeNumberManager.sInst.getNumbers();
            mNewFansCount.updateNews(numbers.newFansNum);
            mNewNoticeCount.updateNews(numbers.newInteractionNum);
        }

        @OnClick(R.id.message_fan)
        void onFanClick() {
            UserListActivity.launch(MessageActivity.this, 0, UserSession.getCurrentUserId());
        }

        @OnClick(R.id.message_notice)
        void onNoticeClick() {
            startActivity(new Intent(MessageActivity.this, NoticeActivity.class));
        }
    }

    private void initListView() {
        // Inflated with attachToRoot false because the adapter, not the recycler, adds it as a
        // header row.
        View headerView = LayoutUtils.inflate(this, R.layout.vw_message_header,
                mRecyclerView, false);
        mHeadHolder = new HeaderViewHolder(headerView);
        mHeadHolder.updateNewCounts();
        mAdapter = new BaseRecyclerCommonAdapter<Message>(mRecyclerView) {
            @Override
            public AdapterItem<Message> createItem(Object type) {
                return new MessageItem(MessageActivity.this);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setLoadMoreEnable(true);
        mAdapter.addHeader(headerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((parent, position, itemView) -> {
            // Positions include the header row
            int dataPosition = position - mAdapter.getHeaderCount();
            // Example with one header: a tap at position 0 gives -1 and is ignored, and position 1
            // opens data item 0. Positions at or past the data size are also ignored.
            if (dataPosition >= 0 && dataPosition < mAdapter.getDataSize()) {
                Message message = mAdapter.getItem(dataPosition);
                if (message != null) {
                    doJumpMessage(message);
                }
            }
        });
    }

    /**
     * Toasts on a network error, then picks the ErrorView state. An empty list shows the empty
     * state with its content forced visible, unless the failure was a network error. In that case,
     * as with a non-empty list, it shows no state.
     */
    private void updateEmpty(boolean networkError) {
        if (networkError) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        }
        if (mAdapter.isEmpty()) {
            if (networkError) {
                mErrorView.setState(ErrorView.STATE_NONE);
            } else {
                mErrorView.setState(ErrorView.STATE_EMPTY);
                mErrorView.setContentVisible(View.VISIBLE);
            }
        } else {
            mErrorView.setState(ErrorView.STATE_NONE);
        }
    }

    /**
     * Runs on the main thread because it touches views. The header is repainted on every event,
     * but the list reloads only when the new-message count is nonzero. clearNewNumber posts a zero
     * count after a first-page load, so that post repaints the header without starting another
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeNumChanged(NoticeNumbers numEvent) {
        mHeadHolder.updateNewCounts();
        if (numEvent.newMessageNum != 0) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        mRefreshLayout.setRefreshing(true);
        getData(-1);
    }

    @Override
    public void onLoadMore() {
        getData(mNextCursor);
    }

    private void getData(final long cursor) {
        // Requests 20 messages starting at cursor. Both callbacks stop the refresh spinner and end
        // any pending load-more before deciding what to show.
        ApiManager.getService().getMessages(cursor, 20)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<MessageListResponse>(this) {
                    @Override
                    protected void onSuccess(MessageListResponse message) {
                        mRefreshLayout.setRefreshing(false);
                        mErrorView.setState(ErrorView.STATE_NONE);
                        mAdapter.setLoadMoreComplete();
                        // A non-empty page sets load-more from hasMore and advances the cursor. On
                        // an empty or null page, cursor -1 clears the list and shows the empty
                        // state; any other cursor switches load-more off instead.
                        if (message != null && ListUtils.isNotEmpty(message.push)) {
                            mAdapter.setLoadMoreEnable(message.hasMore());
                            mNextCursor = message.nextCursor;
                            if (-1 == cursor) {
                                mAdapter.setList(message.push);
                                clearNewNumber();
                            } else {
                                mAdapter.addList(message.push);
                            }
                            updateEmpty(false);
                        } else {
                            if (-1 == cursor) {
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                updateEmpty(false);
                            } else {
                                mAdapter.setLoadMoreEnable(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public boolean onFailed(ApiException apiException) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // Connectivity decides the message: being offline counts as a network
                        // error and gets the toast. The superclass handler still runs, and its
                        // result is returned.
                        updateEmpty(!NetworkUtils.isConnected(MessageActivity.this));
                        return super.onFailed(apiException);
                    }
                });
    }

    @Override
    public String getPageId() {
        return "30000012";
    }

    /**
     * Changes the object NoticeNumberManager returns and posts that same object, so this
     * activity's own subscriber receives it too.
     */
    private void clearNewNumber() {
        NoticeNumbers numObj = NoticeNumberManager.sInst.getNumbers();
        numObj.newMessageNum = 0;
        EventBusHelper.post(numObj);
    }

    /**
     * Ignores messages without a schema. SchemeRouter gets the first chance at the URI; if it
     * declines, an ACTION_VIEW intent hands the URI to another app.
     */
    private void doJumpMessage(Message message) {
        if (TextUtils.isEmpty(message.schema)) {
            return;
        }
        Uri uri = Uri.parse(message.schema);
        if (uri == null) {
            return;
        }
        if (!SchemeRouter.handleSchemeUri(this, uri)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this link; the tap is ignored.
            }
        }
    }
}
