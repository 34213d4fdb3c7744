/*
 * Shows the signed-in user's black list as a paged list in which each row can be blocked or
 * unblocked in place. A refresh resets the shared GetUserBlockList params to since id "1", and
 * getBlockList then fetches /user/blocks. It replaces the rows on refresh, appends them on load
 * more, and stores the returned since id and next-page flag for the next call. Each row's button
 * reads its own text to choose /block/destroy or /block/create, and the callbacks of those
 * requests set the JsonBlock's isBlocked flag, which decides the button style on the next bind.
 * When the list has no rows, the empty view shows no-data or network text, and its button reruns
 * onRefresh.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.JsonRequest;
import com.sina.weibocamera.controller.api.request.StringRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.json.JsonBlock;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.request.GetUserBlockList;
import com.sina.weibocamera.model.request.PostUserBlockParams;
import com.sina.weibocamera.model.request.PostUserUnblockParams;
import com.sina.weibocamera.model.response.DUserBlockList;
import com.sina.weibocamera.ui.activity.ActionBarListViewActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.sina.weibocamera.utils.speeder.ViewBinders;

import java.util.ArrayList;

/**
 * @Description : 添加黑名单记录
 */
public class SettingsBlackListActivity extends ActionBarListViewActivity {

    /**
     * Created in initView before the first refresh; the request callbacks and the click handlers
     * all read rows through it.
     */
    private BlackListAdapter mAdapter;
    /**
     * Paging cursor shared by every list request: onRefresh replaces it, and each non-empty page
     * writes back its since id and next-page flag.
     */
    private GetUserBlockList mGetUserBlockList;

    /** 将用户加入黑名单 */
    private void blockUser(final TextView textView, final PostUserBlockParams userBlockParams, int positon) {
        // With no network the request is not sent and the row keeps its current state.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
        } else {
            // The row's JsonBlock is captured now, so the callbacks update this item without
            // looking up the position again.
            final JsonBlock block = mAdapter.getList().get(positon);
            final String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/block/create", withUser(userBlockParams));
            new StringRequest(url) {

                @Override
                protected void onResponse(ApiResponse<String> response) {
                    mRefreshLayout.setRefreshing(false);
                    mAdapter.finishLoadMore();
                    // On success the tapped button is restyled at once; notifyDataSetChanged then
                    // rebinds the visible rows from isBlocked, and getItemView maps true to the
                    // same grey remove style.
                    if (response.code == 0) {
                        block.isBlocked = true;
                        textView.setText(getResources().getString(R.string.remove_blacklist));
                        textView.setTextColor(ContextCompat.getColor(SettingsBlackListActivity.this,R.color.color_common_text_999999));
                        textView.setBackgroundResource(R.drawable.event_item_focus_btn_grey);
                    } else {
                        ToastUtils.showShortTextToast( R.string.add_blacklist_fail);
                        block.isBlocked = false;
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onError(Exception e) {
                    mRefreshLayout.setRefreshing(false);
                    mAdapter.finishLoadMore();
                    // Any error leaves the item marked as not blocked, so the rebind shows the red
                    // add style again.
                    block.isBlocked = false;
                    mAdapter.notifyDataSetChanged();
                    // The network is checked a second time to tell a lost connection apart from
                    // other failures in the toast.
                    if (!NetworkUtils.isNetworkAvailable(SettingsBlackListActivity.this)) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    } else {
                        ToastUtils.showShortTextToast( R.string.add_blacklist_fail);
                    }
                }
            }.execute();
        }
    }

    /**
     * ****************** load more related methods ******************
     */
    @Override
    public void onLoadMore() {
        // Load more reuses the cursor left by the last page, so this request carries the since id
        // stored by that page.
        getBlockList(false);
    }

    @Override
    public void onRefresh() {
        // New params drop the old cursor, so every refresh sends since id "1" instead of one from
        // earlier pages.
        mGetUserBlockList = new GetUserBlockList();
        mGetUserBlockList.setSinceId("1");

        // The spinner is shown until either callback of getBlockList stops it.
        mRefreshLayout.setRefreshing(true);
        getBlockList(true);
    }

    private void getBlockList(final boolean isRefresh) {
        // The cursor object is also the query, so onRefresh must have set mGetUserBlockList before
        // the first call; withUser adds the user id and token to it.
        final String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/user/blocks", withUser(mGetUserBlockList));
        new JsonRequest<DUserBlockList>(url) {

            @Override
            protected void onResponse(ApiResponse<DUserBlockList> response) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.finishLoadMore();
                DUserBlockList data = response.data;
                // An empty or missing page is handled on its own path. With rows on screen, a
                // refresh clears them and shows the no-data view, while a load more leaves the
                // rows and paging flags as they are. With no rows, the no-data view is shown
                // either way.
                if (data == null || data.getList() == null || data.getList().size() == 0) {
                    if(mAdapter != null && mAdapter.getCount() >= 1){
                        if(isRefresh){ //刷新
                            mAdapter.setList(new ArrayList<JsonBlock>());
                            mEmptyView.setEmptyText(getString(R.string.black_no_data), "");
                            mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                            mEmptyView.updateState(false);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }else{ //本地空的直接显示nodata
                        mEmptyView.setEmptyText(getString(R.string.black_no_data), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    ArrayList<JsonBlock> list = (ArrayList<JsonBlock>) data.getList();
                    if (isRefresh) {
                        mAdapter.setList(list);
                    } else {
                        mAdapter.addList(list);
                    }
                    // Example: the refresh sends since id "1". If the reply has a next page and
                    // since id S, load more and auto load stay on, and the next onLoadMore sends S
                    // and appends its rows after the first page. A reply with no next page turns
                    // both off.
                    mGetUserBlockList.setHaveNextPage(data.isHaveNextPage());
                    mAdapter.setLoadMoreEnabled(data.isHaveNextPage());
                    mAdapter.setAutoLoadEnabled(data.isHaveNextPage());
                    mGetUserBlockList.setSinceId(data.getSinceId());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError(Exception e) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.finishLoadMore();
                // The rows already shown are always kept. With no network, a toast is shown if
                // rows exist; otherwise the empty view shows network and retry text. Other errors
                // show the no-data view only when the list is empty.
                if (!NetworkUtils.isNetworkAvailable(SettingsBlackListActivity.this)) {

                    if(mAdapter != null && mAdapter.getCount() >= 1){
                        ToastUtils.showShortIconToast( R.string.network_connect_fail,  R.drawable.toest_img_network);
                    }else{ //本地空的直接显示网络问题
                        mEmptyView.setNetworkText(getString(R.string.network_connect_fail),
                                getString(R.string.click_retry));
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(mAdapter == null || mAdapter.getCount() < 1){//本地空的直接显示nodata
                        mEmptyView.setEmptyText(getString(R.string.black_no_data), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView already starts the first refresh, before the retry listener below is set.
        initView();
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Retry from the empty view is a full refresh that starts again from since id "1".
                onRefresh();
            }
        });
    }

    private void initView() {
        mActionBar.setTitle(getString(R.string.blacklist));
        mAdapter = new BlackListAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setLoadMoreListener(this);
        // Load more stays off until a page reports that it has a next page.
        mAdapter.setLoadMoreEnabled(false);
        onRefresh();
    }

    /**
     * Binds JsonBlock rows. Each bind sets the button style from isBlocked and wires the two click
     * handlers to the row's position and user.
     */
    public class BlackListAdapter extends BaseLoadMoreAdapter<JsonBlock> {
        private Context mContext;

        public BlackListAdapter(Context context, AbsListView listView) {
            super(context, listView);
            mContext = context;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            BlackViewHolder holder = null;
            // A view without a holder tag is inflated again, so only views created here are
            // reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.block_list_item, null);
                holder = new BlackViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BlackViewHolder) convertView.getTag();
            }

            final JsonBlock item = getItem(position);
            JsonUser author = item.user;
            holder.mUserHeadView.setUser(author);
            // With a null user the name view keeps whatever text it had before, which matters for
            // reused views.
            if (author != null) {
                holder.mItemNameView.setText(author.getScreen_name());
            }
            // The position tag lets the button find its row, and the user tag lets the row open
            // the profile. Both are set on every bind, so a reused view keeps no other row's tags.
            holder.mUnBlackView.setTag(position);
            holder.mClickLayout.setTag(author);

            // isBlocked true gives the grey remove style and false the red add style; the block
            // and unblock callbacks apply the same pairs.
            if (item.isBlocked) {
                holder.mUnBlackView.setText(getResources().getString(R.string.remove_blacklist));
                holder.mUnBlackView.setTextColor(ContextCompat.getColor(SettingsBlackListActivity.this,R.color.color_common_text_999999));
                holder.mUnBlackView.setBackgroundResource(R.drawable.event_item_focus_btn_grey);
            }else{
                holder.mUnBlackView.setText(getResources().getString(R.string.add_blacklist));
                holder.mUnBlackView.setTextColor(ContextCompat.getColor(SettingsBlackListActivity.this,R.color.color_common_text_red_fa4b19));
                holder.mUnBlackView.setBackgroundResource(R.drawable.event_item_focus_btn_red);
            }

            holder.mUnBlackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button text doubles as the row state: the remove text sends an unblock,
                    // the add text sends a block, and any other text does nothing.
                    TextView textView = (TextView) view;
                    String string = textView.getText().toString();
                    if (getString(R.string.remove_blacklist).equals(string)) {
                        int position = (int) view.getTag();
                        JsonBlock block = mAdapter.getList().get(position);
                        // A row without a user sends no request.
                        if(block.user != null){
                             PostUserUnblockParams params = new PostUserUnblockParams(block.user);
                             unblockUser(textView, params, position);
                        }
                    } else {
                        if (getString(R.string.add_blacklist).equals(string)) {
                            int position = (int) view.getTag();
                            JsonBlock block = mAdapter.getList().get(position);
                            if(block.user != null){
                                PostUserBlockParams params = new PostUserBlockParams(block.user);
                                blockUser(textView, params, position);
                            }
                        }
                    }
                }
            });

            holder.mClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is null when the row has no user, and then the click is ignored.
                    if(view.getTag() instanceof JsonUser){
                         JsonUser mUser = (JsonUser) view.getTag();
                         UserActivity.launchById(SettingsBlackListActivity.this, mUser.getId());
                    }
                }
            });

            return convertView;
        }
    }

    /** 将用户移出黑名单 */
    private void unblockUser(final TextView textView, final PostUserUnblockParams userUnblockParams, int positon) {
        // Mirrors blockUser with the states swapped: success marks the item unblocked and shows
        // the red add style, while a non-zero code or an error keeps it marked blocked.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
        } else {
            final JsonBlock block = mAdapter.getList().get(positon);
            final String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/block/destroy", withUser(userUnblockParams));
            new StringRequest(url) {

                @Override
                protected void onResponse(ApiResponse<String> response) {
                    if (response.code == 0) {
                        block.isBlocked = false;
                        textView.setText(getResources().getString(R.string.add_blacklist));
                        textView.setTextColor(ContextCompat.getColor(SettingsBlackListActivity.this,R.color.color_common_text_red_fa4b19));
                        textView.setBackgroundResource(R.drawable.event_item_focus_btn_red);
                    } else {
                        block.isBlocked = true;
                        ToastUtils.showShortTextToast( R.string.remove_blakclist_fail);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onError(Exception e) {
                    // An error restores isBlocked to true, so the rebind shows the remove style
                    // again.
                    block.isBlocked = true;
                    mAdapter.notifyDataSetChanged();
                    if (!NetworkUtils.isNetworkAvailable(SettingsBlackListActivity.this)) {
                        ToastUtils.showShortIconToast( R.string.network_connect_fail, R.drawable.toest_img_network);
                    } else {
                        ToastUtils.showShortTextToast( R.string.remove_blakclist_fail);
                    }
                }
            }.execute();
        }
    }

    /** The older host knows the user by the id and token that each request of this layer carries. */
    private static <T extends RequestParams> T withUser(T params) {
        // Both values are read when the params are built, so each request carries the session
        // values current at that moment.
        params.put("cuid", UserSession.getCurrentUserId());
        params.put("access_token", UserSession.getAccessToken());
        return params;
    }

    public class BlackViewHolder {
        @BindView(R.id.click_layout)
        public RelativeLayout mClickLayout; /* 点击整个布局 */
        @BindView(R.id.user_head)
        public UserHeadRoundedImageView mUserHeadView; /* 用户头像 */
        @BindView(R.id.item_name)
        public TextView mItemNameView; /* 用户名 */
        @BindView(R.id.unblack)
        public TextView mUnBlackView; /* 移除黑名单 */

        public BlackViewHolder(View view) {
            ViewBinders.bind(this, view);
        }
    }
}
