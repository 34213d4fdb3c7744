/*
 * Shows one category of messages, SYSTEM or INTERACT, chosen from the fragment arguments, in a
 * pull-to-refresh list with paging. onCreate builds a single list request, which is then reused.
 * onRefresh calls setToRefresh on it and onLoadMore calls setToLoadMore, and both send it through
 * BModel. BModel's callbacks fill the adapter and switch paging on or off. When the response
 * reports data source 1, they also reset unread counts and broadcast that the tab dot should be
 * removed. mIsLoadMore, set by those two entry points, tells the callbacks whether a failure or an
 * empty page may wipe the list. Visibility changes and update clicks check unread counts to decide
 * between refreshing and switching tabs.
 */
package com.sina.weibocamera.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventController;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.push.unread.UnreadManager;
import com.sina.weibocamera.model.json.JsonMessage;
import com.sina.weibocamera.model.request.RInteractDelete;
import com.sina.weibocamera.model.request.RInteractList;
import com.sina.weibocamera.model.request.RMessageDelete;
import com.sina.weibocamera.model.request.RMessageList;
import com.sina.weibocamera.model.response.DInteractList;
import com.sina.weibocamera.model.response.DMessageList;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.activity.UserListActivity;
import com.sina.weibocamera.ui.activity.feed.FeedDetailActivity;
import com.sina.weibocamera.ui.adapter.MessageAdapter;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.NewsNumberTextView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, EventController.UpdateListener,
        BaseLoadMoreAdapter.OnLoadMoreListener, MessageAdapter.OnMessageClickListener, BModel.IModelCallback {

    private static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * Becomes true at the end of onCreate, so a setUserVisibleHint call made before creation does
     * not try to refresh.
     */
    private boolean mIsCreated = false;
    private BModel mBModel;
    /**
     * If this is already set when onCreate runs, onCreate skips building a request and the initial
     * load and calls refreshCurFragment instead.
     */
    public BRequest mRequest;

    private DelayedHandler mHandler = new DelayedHandler();

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.listview)
    ListView mListView;

    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    public MessageAdapter mAdapter;

    /**
     * True while the last request came from onLoadMore. The failure and empty-result handlers use
     * it to keep loaded items when only a further page fails.
     */
    private boolean mIsLoadMore = false;

    private View mHeaderView;
    private NewsNumberTextView mNewsCount;

    /**
     * Stays SYSTEM when there are no arguments; otherwise onParsingBundle replaces it from the
     * arguments.
     */
    private MessageCategory mCmd = MessageCategory.SYSTEM;

    public enum MessageCategory {
        SYSTEM, //系统消息
        INTERACT // 互动消息
    }

    /**
     * Key under which doJumpMessage logs the message type.
     */
    static final String STATISTIC_KEY_TYPE = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is created before the arguments are read because the first onRefresh below
        // sends the request through it.
        mBModel = new BModel(getContext());
        mBModel.setCallback(this);

        if (getArguments() != null) {
            onParsingBundle(getArguments());
        }
        mIsCreated = true;
        // A new fragment builds the list request for its category and loads it at once; SYSTEM
        // uses RMessageList.build(0).
        if (mRequest == null) {
            switch (mCmd) {
                case SYSTEM:
                    mRequest = RMessageList.build(0);
                    break;
                case INTERACT:
                    mRequest = RInteractList.build();
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected cmd -> " + mCmd);
            }
            onRefresh();
        } else {
            refreshCurFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment_layout, null);
        ButterKnife.bind(this, rootView);
        mRefreshLayout.setColorSchemeResources(R.color.refresh_color);
        mRefreshLayout.setOnRefreshListener(this);
        // Only SYSTEM gets the new-fans header. It is added before setAdapter, which older
        // ListView versions require for header views.
        switch (mCmd) {
            case SYSTEM:
                initMessageHeader();
                mListView.addHeaderView(mHeaderView);
                break;
            case INTERACT:
                break;
            default:
                break;
        }
        mAdapter = new MessageAdapter(getContext(), mListView);
        mAdapter.setCategory(mCmd);
        mAdapter.setLoadMoreListener(this);
        // Paging stays off until a successful response reports a next page.
        mAdapter.setLoadMoreEnabled(false);
        mAdapter.setAutoLoadEnabled(false);
        mAdapter.setOnMessageClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Positions count the header row, so the header count is subtracted. For example,
                // in SYSTEM a long press at list position 3 reads adapter item 2.
                JsonMessage message = mAdapter
                        .getItem(pos - mListView.getHeaderViewsCount());
                onLongClick(message);
                return false;
            }
        });
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                onRefresh();
            }
        });
        return rootView;
    }

    private void initMessageHeader() {
        mHeaderView = LayoutInflater.from(getActivity())
                .inflate(R.layout.message_list_item_new_fans, null);
        mNewsCount = (NewsNumberTextView) mHeaderView.findViewById(R.id.news_textview);
        // Seeds the badge from the current unread-fans count; refreshCurFragment updates it again
        // each time the fragment becomes visible.
        updateMessageFansNum(UnreadManager.getInstance(getActivity()).getUnreadInfo().getNewFansNum());
        mHeaderView.setOnClickListener(this);
    }

    public void dealTabData() {
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Stored under the same key that getArgument uses.
        out.putSerializable("keyutils_cmd", mCmd);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestStart(BRequest request) {

    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject error) {
        // Every failure stops both the refresh spinner and the load-more footer. Offline,
        // updateEmpty(true) reports the network problem. Online, a failed first page of a list
        // request empties the list, while a failed further page or a failed delete request leaves
        // the items in place.
        mRefreshLayout.setRefreshing(false);
        mAdapter.finishLoadMore();
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            updateEmpty(true);
            return;
        }
        if (!mIsLoadMore
                && (request instanceof RMessageList || request instanceof RInteractList)) {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            updateEmpty(false);
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        // Same handling as onResponseFailed, for requests that end with an exception rather than
        // an error body.
        mRefreshLayout.setRefreshing(false);
        mAdapter.finishLoadMore();
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            updateEmpty(true);
            return;
        }
        if (!mIsLoadMore
                && (request instanceof RMessageList || request instanceof RInteractList)) {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            updateEmpty(false);
        }
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        // A successful delete request matches neither branch below, so it only stops the load-more
        // footer.
        mAdapter.finishLoadMore();
        if (request instanceof RMessageList) {
            DMessageList dResponse = (DMessageList) request.getSuccessResponse();
            mRefreshLayout.setRefreshing(false);
            mAdapter.finishLoadMore();
            // A missing or empty page clears the list only on a refresh. An empty further page
            // just returns and leaves the loaded items and paging state as they were.
            if (dResponse == null || dResponse.getList() == null
                    || dResponse.getList().size() <= 0) {
                if (!mIsLoadMore) {
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    updateEmpty(false);
                }
                return;
            }
            // The page goes to the adapter, and paging stays enabled only while the response
            // reports another page.
            mAdapter.updateData(dResponse.msgs);
            mAdapter.setLoadMoreEnabled(dResponse.isHaveNextPage());
            mAdapter.setAutoLoadEnabled(dResponse.isHaveNextPage());
            mAdapter.notifyDataSetChanged();

            // When getDataSource() returns 1, a SYSTEM fragment clears the new-message flag, sets
            // the message count to 0 and broadcasts the dot_type_message removal. The switch
            // leaves an INTERACT fragment untouched here.
            if (dResponse.getDataSource() == 1) {
                Intent intent = new Intent("com.sina.weibocamera.action.REMOVE_DOT_ON_MESSAGETAB");
                switch (mCmd) {
                    case SYSTEM:
                        intent.putExtra("message_dot_type", "dot_type_message");
                        UnreadManager.getInstance(getActivity()).setHasNewMessage(false);
                        UnreadManager.getInstance(getActivity()).setNewMessageNum(0, true);
                        getActivity().sendBroadcast(intent);
                        break;
                }
            }
            updateEmpty(false);
        } else if (request instanceof RInteractList) {
            DInteractList dResponse = (DInteractList) request.getSuccessResponse();
            mRefreshLayout.setRefreshing(false);
            mAdapter.finishLoadMore();
            if (dResponse == null || dResponse.getList() == null
                    || dResponse.getList().size() <= 0) {
                if (!mIsLoadMore) {
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    updateEmpty(false);
                }
                return;
            }
            // Mirrors the SYSTEM branch. With data source 1, only an INTERACT fragment zeroes the
            // interaction count and broadcasts the dot_type_like removal.
            mAdapter.updateData(dResponse.notice);
            mAdapter.setLoadMoreEnabled(dResponse.isHaveNextPage());
            mAdapter.setAutoLoadEnabled(dResponse.isHaveNextPage());
            mAdapter.notifyDataSetChanged();
            if (dResponse.getDataSource() == 1) {
                Intent intent = new Intent("com.sina.weibocamera.action.REMOVE_DOT_ON_MESSAGETAB");
                switch (mCmd) {
                    case INTERACT:
                        intent.putExtra("message_dot_type", "dot_type_like");
                        UnreadManager.getInstance(getActivity()).setNewInteractionNum(0);
                        getActivity().sendBroadcast(intent);
                        break;
                }
            }
            updateEmpty(false);
        }
    }

    /**
     * Stores the category in the arguments, which onCreate reads back before it builds the
     * request.
     */
    public static MessageFragment build(MessageCategory cmd) {
        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setArguments(getArgument(cmd));
        return messageFragment;
    }

    public static Bundle getArgument(MessageCategory cmd) {
        Bundle bd = new Bundle();
        bd.putSerializable("keyutils_cmd", cmd);
        return bd;
    }

    protected void onParsingBundle(Bundle params) {
        mCmd = (MessageCategory) params.getSerializable("keyutils_cmd");
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on through mHandler so it runs after the current call. onCreate
        // calls onRefresh before onCreateView has bound mRefreshLayout.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
        // Clearing mIsLoadMore marks this request as a refresh, so the failure and empty-result
        // handlers may wipe the list.
        mIsLoadMore = false;
        mRequest.setToRefresh();
        mBModel.performRequest(mRequest);
    }

    @Override
    public void onClickUpdate() {
        // A SYSTEM tab with unread interactions switches to the interact tab. An INTERACT tab with
        // zero unread switches to the system tab if the message dot shows, and refreshes
        // otherwise. Every other case refreshes once the list view exists. For example, INTERACT
        // with 0 unread and no dot refreshes in place.
        if (getActivity() instanceof MessageActivity
                && UnreadManager.getInstance(getActivity()).getUnreadInfo().getNewInteractionNum() > 0
                && mCmd == MessageCategory.SYSTEM) {
            ((MessageActivity) getActivity()).jumpToInteractTab();
        } else if (getActivity() instanceof MessageActivity
                && UnreadManager.getInstance(getActivity()).getUnreadInfo().getNewInteractionNum() == 0
                && mCmd == MessageCategory.INTERACT) {
            if (((MessageActivity) getActivity()).isMessageDotVisible()) {
                ((MessageActivity) getActivity()).jumpToSystemTab();
            } else {
                if (mListView != null) {
                    onRefresh();
                }
            }
        } else {
            if (mListView != null) {
                onRefresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The new-fans header opens the fans list for the current user and logs an event.
            case R.id.new_fans_layout:
                UserListActivity.jumpToThis(getActivity(), this,
                        UserListActivity.ListCommand.FANS, null, CameraApplication.sInstance.getUid());
                EventLogger.onEvent(getActivity(), "1144");
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Waits until onCreate has run, because the request is still null before then.
        if (mIsCreated && isVisibleToUser) {
            refreshCurFragment();
        }
    }

    /**
     * SYSTEM refreshes only when the host MessageActivity shows its message dot, and it also
     * updates the fans badge. INTERACT refreshes only when unread interactions are above zero.
     */
    private void refreshCurFragment() {
        boolean canRefresh = false;
        switch (mCmd) {
            case SYSTEM:
                canRefresh = ((getActivity() instanceof MessageActivity)
                        && ((MessageActivity) getActivity()).isMessageDotVisible());
                if (mCmd == MessageCategory.SYSTEM) {
                    updateMessageFansNum(
                            UnreadManager.getInstance(getActivity()).getUnreadInfo().getNewFansNum());
                }
                break;
            case INTERACT:
                canRefresh = (UnreadManager.getInstance(getActivity()).getUnreadInfo()
                        .getNewInteractionNum() > 0);
                break;
            default:
                throw new IllegalArgumentException("Unexpected cmd -> " + mCmd);
        }

        // Offline, nothing is requested. An empty list shows the network state in the empty view,
        // or a toast if the view is not bound yet, and a non-empty list gets a toast.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            if (mAdapter == null || mAdapter.getCount() < 1) {
                if (mEmptyView != null) {
                    updateEmpty(true);
                } else {
                    ToastUtils.showShortIconToast(
                            R.string.network_connect_fail, R.drawable.toest_img_network);
                }
            } else {
                ToastUtils.showShortIconToast(
                        R.string.network_connect_fail, R.drawable.toest_img_network);
            }
        } else {
            // mListView is null until onCreateView runs, so this check skips the refresh while the
            // views are unbound.
            if (canRefresh && mListView != null) {
                onRefresh();
            }
        }
    }

    /**
     * When the adapter has data, the empty view is hidden and only a network error shows a toast.
     * With no data, INTERACT fills in and shows the empty view with either network or no-message
     * text, while SYSTEM leaves its empty view alone and only shows a toast on a network error.
     */
    private void updateEmpty(boolean hasNetError) {
        if ((mAdapter != null && mAdapter.getDataCount() > 0)) {
            mEmptyView.setVisibility(View.GONE);
            if (hasNetError) {
                ToastUtils.showShortIconToast(
                        R.string.network_connect_fail, R.drawable.toest_img_network);
            }
            return;
        }
        if (mCmd == MessageCategory.INTERACT) {
            if (hasNetError) {
                mEmptyView.setNetworkText("糟糕，网络好像链接不上了", "重试");
                mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
            } else {
                mEmptyView.setEmptyText("还木有消息，过会再来看看吧", "");
                mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
            }
            mEmptyView.updateState(false);
            mEmptyView.setVisibility(View.VISIBLE);
        } else if (hasNetError) {
            ToastUtils.showShortIconToast(
                    R.string.network_connect_fail, R.drawable.toest_img_network);
        }
    }

    @Override
    public void onLoadMore() {
        // Set before the network check, so a failure callback for this page keeps the existing
        // items.
        mIsLoadMore = true;
        // Offline, the footer is stopped and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            mAdapter.finishLoadMore();
            updateEmpty(true);
            return;
        }
        mRequest.setToLoadMore();
        mBModel.performRequest(mRequest);
    }

    @Override
    public void onShortClick(JsonMessage message) {
        if (message == null) {
            return;
        }
        // Sets is_read to "0" before the jump, and the adapter is redrawn so the row reflects it.
        message.is_read = "0";
        doJumpMessage(message);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLongClick(final JsonMessage message) {
        if (message == null) {
            return;
        }
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
        actionSheetDialog
                .setItems(new String[]{"确定删除"}, new int[]{
                        ContextCompat.getColor(getContext(), R.color.color_common_text_red_fa4b19)
                });
        actionSheetDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position,
                    long l) {
                switch (position) {
                    case 0:
                        switch (mCmd) {
                            case INTERACT:
                                RInteractDelete request_i =
                                        RInteractDelete.build(message.msgid);
                                mBModel.performRequest(request_i);
                                break;
                            case SYSTEM:
                                RMessageDelete request_s =
                                        RMessageDelete.build(message.msgid);
                                mBModel.performRequest(request_s);
                                break;
                            default:
                                break;
                        }
                        // The item is removed locally right after the delete is sent, without
                        // waiting for its response; the response callbacks ignore delete requests.
                        mAdapter.removeItem(message);
                        updateEmpty(false);
                        actionSheetDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        actionSheetDialog.show();
    }

    private void doJumpMessage(JsonMessage message) {
        String scheme = message.schema;
        LogUtils.d(TAG, " schema -> " + scheme);
        if (!TextUtils.isEmpty(scheme)) {
            // Feed links open the feed detail screen for the message's status, and any other
            // non-empty scheme goes to JumpUtils. Both paths log the message type, and an empty
            // scheme does nothing.
            if (scheme.startsWith("weibocamera://feed?")) {
                FeedDetailActivity
                        .jumpToThis(getActivity(), this, message.status);
            } else {
                JumpUtils.jumpTo(getActivity(), this, scheme);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put(STATISTIC_KEY_TYPE, message.type);
            EventLogger.onEvent(getActivity(), "1146",
                    map);
        }
    }

    public void updateMessageFansNum(int num) {
        // Compares by enum name, so only a SYSTEM fragment whose header has been inflated shows
        // the count; in any other case the call does nothing.
        if (mCmd != null && MessageCategory.SYSTEM.toString()
                .equals(mCmd.toString()) && mNewsCount != null) {
            mNewsCount.setNumber(num);
        }
    }
}
