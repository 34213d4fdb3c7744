/*
 * Shows the interaction notice list, paged and refreshed like the message list but with no header
 * and no event-bus subscription. Taps open the notice's target, and long presses offer deletion
 * through a bottom sheet that sends a delNotice request. getData loads pages with a cursor, where
 * -1 means the first page. A successful first page zeroes newInteractionNum on the shared
 * NoticeNumbers and posts it on the event bus.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.BottomSheetDialog;
import com.sina.weibocamera.common.view.recycler.RecyclerItemEvents;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.manager.NoticeNumberManager;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Message;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.response.NoticeListResponse;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.activity.picture.PictureWeiboDetailActivity;
import com.sina.weibocamera.utils.SchemeRouter;

public class NoticeActivity extends BaseRecycleActivity
        implements RecyclerItemEvents.OnItemClickListener, RecyclerItemEvents.OnItemLongClickListener {

    private BaseRecyclerCommonAdapter<Message> mAdapter;
    /**
     * Next-page cursor from the last non-empty response; -1 requests the first page.
     */
    private long mNextCursor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.interact);
        initListView();
        mErrorView.setOnClickListener(view -> onRefresh());
        onRefresh();
    }

    protected void initListView() {
        mAdapter = new BaseRecyclerCommonAdapter<Message>(mRecyclerView) {
            @Override
            public AdapterItem<Message> createItem(Object type) {
                return new MessageItem(NoticeActivity.this);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        // Load-more starts off; the first non-empty response turns it on when hasMore is true.
        mAdapter.setLoadMoreEnable(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnItemLongClickListener(this);
    }

    /**
     * On success the message is removed from the adapter and the empty state is recomputed. On
     * failure the superclass's showError runs first, and the delete-failed toast appears only when
     * it returns false. This override always returns true.
     */
    private void doDelMessage(final Message message) {
        ApiManager.getService().delNotice(message.mid)
                .compose(RxUtil.io_main())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(BaseResult response) {
                        mAdapter.removeItem(message);
                        updateEmpty(false);
                    }

                    @Override
                    protected boolean showError(ApiException apiException) {
                        if (!super.showError(apiException)) {
                            ToastUtils.showToast(R.string.del_failed);
                        }
                        return true;
                    }
                });
    }

    /**
     * Same rules as MessageActivity, except an empty list shows state 1 on a network error, and
     * state 3 without forcing its content visible otherwise.
     */
    private void updateEmpty(boolean networkError) {
        if (networkError) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        }
        if (mAdapter.isEmpty()) {
            if (networkError) {
                mErrorView.setState(ErrorView.STATE_ERROR);
            } else {
                mErrorView.setState(ErrorView.STATE_EMPTY);
            }
        } else {
            mErrorView.setState(ErrorView.STATE_NONE);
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
        // Requests 20 notices starting at cursor. Both callbacks stop the spinner and end any
        // pending load-more before deciding what to show.
        ApiManager.getService().getNotices(cursor, 20)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<NoticeListResponse>(this) {
                    @Override
                    protected void onSuccess(NoticeListResponse message) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // A non-empty page sets load-more from hasMore and advances the cursor; it
                        // replaces the list for cursor -1 and appends otherwise. On an empty or
                        // null page, cursor -1 clears the list and shows the empty state; any
                        // other cursor switches load-more off.
                        if (message != null && ListUtils.isNotEmpty(message.notices)) {
                            mAdapter.setLoadMoreEnable(message.hasMore());
                            mNextCursor = message.nextCursor;
                            if (-1 == cursor) {
                                mAdapter.setList(message.notices);
                                clearNewNumber();
                            } else {
                                mAdapter.addList(message.notices);
                            }
                            updateEmpty(false);
                        } else {
                            if (-1 == cursor) {
                                if (mAdapter != null && !mAdapter.isEmpty()) {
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
                    protected boolean onFailed(ApiException apiException) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        // Offline failures are reported as network errors, which turns an empty
                        // list into the error state.
                        updateEmpty(!NetworkUtils.isConnected(NoticeActivity.this));
                        return super.onFailed(apiException);
                    }
                });
    }

    /**
     * Counterpart of MessageActivity's clearNewNumber for the interaction count. The object from
     * NoticeNumberManager is changed in place and then posted.
     */
    private void clearNewNumber() {
        NoticeNumbers numObj = NoticeNumberManager.sInst.getNumbers();
        numObj.newInteractionNum = 0;
        EventBusHelper.post(numObj);
    }

    private void doJumpMessage(Message message) {
        if (TextUtils.isEmpty(message.schema)) {
            return;
        }
        Uri uri = Uri.parse(message.schema);
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Feed links open in the app from the attached status instead of through the URI. A status
        // with videos opens the video list with source msgbox and a scale-in animation; any other
        // status opens the picture detail. A feed link whose status or status mid is missing is
        // ignored.
        if ("weibocamera".equals(scheme) && "feed".equals(host)) {
            if (message.status == null || TextUtils.isEmpty(message.status.mid)) {
                return;
            }
            if (ListUtils.isNotEmpty(message.status.videos)) {
                Feed feed = new Feed();
                feed.status = message.status;
                feed.source = "msgbox";
                VideoListActivity.launch(this, feed);
                overridePendingTransition(R.anim.scale_in, 0);
            } else {
                Feed feed = new Feed();
                feed.status = message.status;
                PictureWeiboDetailActivity.launch(this, feed);
            }
        } else {
            // Any other link goes to SchemeRouter first, then to an ACTION_VIEW intent if the
            // router declines.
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

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        // There is no header here, so positions map straight to data indices. A position at or
        // past the data size is treated as the load-more row and starts loading the next page.
        // Example: with 20 items, position 20 shows the load-more view and calls onLoadMore.
        if (position >= mAdapter.getDataSize()) {
            mAdapter.setLoadMoreVisibility(View.VISIBLE);
            onLoadMore();
        } else {
            Message message = mAdapter.getItem(position);
            if (message != null) {
                // Marks the message read before navigating. The adapter is not notified here, so
                // the unread dot changes only when the row is bound again.
                message.setRead();
                doJumpMessage(message);
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int position, View view) {
        // The delete option calls doDelMessage for the pressed message. The long click is consumed
        // by returning true even when getItem returns null.
        final Message message = mAdapter.getItem(position);
        if (message != null) {
            new BottomSheetDialog(this).setColoredItem("\u786e\u5b9a\u5220\u9664", ContextCompat.getColor(this, R.color.common_highlight))
                    .setOnItemClickListener((parent, itemView, itemPosition, id) -> {
                        doDelMessage(message);
                        updateEmpty(false);
                    }).show();
        }
        return true;
    }

}
