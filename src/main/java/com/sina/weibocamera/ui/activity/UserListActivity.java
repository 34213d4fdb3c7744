/*
 * Shows a paged list of users in one of three modes, FANS, FOLLOWS or LIKE, chosen by a
 * ListCommand stored under "keyutils_cmd" in the intent extras. jumpToThis and jumpToLikeList
 * build that bundle, onCreate reads it through dealIntent and onParsingBundle, then initView sets
 * up the adapter and the title. onResume calls onRefresh, which makes new request params so paging
 * starts over, and doGetList replaces the items; onLoadMore reuses the same params, whose since-id
 * was moved forward by the last successful response, and appends. The params objects are created
 * only in onRefresh, so a refresh has to happen before any load-more.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.controller.net.request.JsonRequest;
import com.sina.weibocamera.controller.net.response.ApiResponse;
import com.sina.weibocamera.controller.push.unread.UnreadManager;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.request.GetFansParams;
import com.sina.weibocamera.model.request.GetFollowUserParams;
import com.sina.weibocamera.model.request.GetLikeParams;
import com.sina.weibocamera.model.response.DUserList;
import com.sina.weibocamera.ui.adapter.UserListAdapter;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

public class UserListActivity extends ActionBarListViewActivity {
    static final String TAG = UserListActivity.class.getSimpleName();

    public enum ListCommand {
        FANS,
        FOLLOWS,
        LIKE
    }

    /**
     * 用户
     */
    static final String KEY_USER = "user";
    /**
     * 点赞用户列表的状态id
     */
    static final String KEY_LIKE_STATUS = "key_like_status";
    /**
     * 点赞用户列表类型
     */
    static final String KEY_LIKE_TYPE = "key_like_type";

    /**
     * Created in initView before any request is sent; doGetList's callbacks call it directly, and
     * its item count decides whether the empty view shows.
     */
    public UserListAdapter mAdapter;
    /**
     * Exactly one of these three params objects is used, depending on mCmd, and it carries the
     * since-id cursor from one page to the next.
     */
    private GetFansParams mGetFansParams;
    private GetFollowUserParams mGetFollowUserParams;
    private GetLikeParams mGetLikeParams;

    private JsonUser mUser;
    private String mUserId;
    private String mStatusId;
    private String mLikeType;
    private ListCommand mCmd;

    private DelayedHandler mHandler = new DelayedHandler();

    /**
     * A null intent or missing extras leaves mCmd null, and every switch on mCmd depends on it
     * being set.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                onParsingBundle(extras);
            }
        }
    }

    /**
     * loadMore picks between setItems, which replaces the list on a refresh, and addItems, which
     * appends a page. Both callbacks first stop the refresh spinner and call loadComplete on the
     * adapter, so the list can ask for the next page again.
     */
    private void doGetList(String url, RequestParams params, final boolean loadMore) {
        mRefreshLayout.setRefreshing(true);
        String requestUrl = RequestBuilder.build(url, params);
        JsonRequest request = new JsonRequest<DUserList>(requestUrl) {
            @Override
            protected void onSuccess(ApiResponse<DUserList> mdata) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.loadComplete();
                DUserList data = mdata.data;
                // A response with no data body changes no items; the mode's "no data" text is
                // shown only when the adapter is still empty, so a failed later page keeps the
                // rows already loaded.
                if(data == null) {
                    if(mAdapter==null || mAdapter.getCount() < 1){
                        switch (mCmd) {
                            case FANS:
                                mEmptyView.setEmptyText(getString(R.string.fans_no_data),"");
                                break;
                            case FOLLOWS:
                                mEmptyView.setEmptyText(getString(R.string.follows_no_data),"");
                                break;
                            case LIKE:
                                mEmptyView.setEmptyText(getString(R.string.like_no_data),"");
                                break;
                        }
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lazy);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }

                } else {
                    // hasMore comes from the server flag for this page, so the adapter stops
                    // asking for more once a page reports none.
                    mAdapter.setHasMore(data.isHaveNextPage());
                    switch (mCmd) {
                        case FANS:
                            if(!loadMore) {
                                mAdapter.setItems(data.fans);
                            } else {
                                mAdapter.addItems(data.fans);
                            }
                            // Saving the response since-id in the shared params is what lets the
                            // next onLoadMore request the following page instead of the same one.
                            mGetFansParams.setSinceId(data.getSinceId());
                            // Only the fans mode clears an unread counter, setting the fans unread
                            // count to zero once the list has loaded.
                            UnreadManager.getInstance(UserListActivity.this).setFansUnread(0);
                            // This check runs after the items are set, so an empty first page
                            // shows the empty view, while an empty later page keeps the rows
                            // already shown.
                            if(mAdapter==null || mAdapter.getCount() < 1){
                                mEmptyView.setEmptyText(getString(R.string.fans_no_data),"");
                                mEmptyView.setEmptyPicId(R.drawable.blank_img_lazy);
                                mEmptyView.updateState(false);
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                            break;
                        case FOLLOWS:
                            if(!loadMore) {
                                mAdapter.setItems(data.follows);
                            } else {
                                mAdapter.addItems(data.follows);
                            }
                            mGetFollowUserParams.setSinceId(data.getSinceId());
                            if(mAdapter==null || mAdapter.getCount() < 1){
                                mEmptyView.setEmptyText(getString(R.string.follows_no_data),"");
                                mEmptyView.setEmptyPicId(R.drawable.blank_img_lazy);
                                mEmptyView.updateState(false);
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                            break;
                        case LIKE:
                            if(!loadMore) {
                                mAdapter.setItems(data.likes);
                            } else {
                                mAdapter.addItems(data.likes);
                            }
                            mGetLikeParams.setSinceId(data.getSinceId());
                            if(mAdapter==null || mAdapter.getCount() < 1){
                                mEmptyView.setEmptyText(getString(R.string.like_no_data),"");
                                mEmptyView.setEmptyPicId(R.drawable.blank_img_lazy);
                                mEmptyView.updateState(false);
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                            break;
                    }
                    // A single notify after the switch covers all three modes.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError(Exception e) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.loadComplete();
                // When the device is offline, an empty list shows the network message with a retry
                // prompt, whose button calls onRefresh; a list that already has rows keeps them
                // and shows a toast instead.
                if(!NetworkUtils.isNetworkAvailable(UserListActivity.this)) {
                    if (mAdapter == null || mAdapter.getCount() < 1) {
                        mEmptyView.setNetworkText(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                        mEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    // When online, an error shows the mode's "no data" text together with the
                    // network picture, and only when nothing has been loaded yet.
                    if(mAdapter==null || mAdapter.getCount() < 1){
                        switch (mCmd) {
                            case FANS:
                                mEmptyView.setEmptyText(getString(R.string.fans_no_data),"");
                                break;
                            case FOLLOWS:
                                mEmptyView.setEmptyText(getString(R.string.follows_no_data),"");
                                break;
                            case LIKE:
                                mEmptyView.setEmptyText(getString(R.string.like_no_data),"");
                                break;
                        }
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }

                }
            }
        };
        request.execute();
    }

    /**
     * Paging stays off until the first successful response sets hasMore, so onLoadMore cannot run
     * before onRefresh has created the params. The switch sets the title to match mCmd.
     */
    private void initView() {
        mAdapter = new UserListAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setHasMore(false);

        switch (mCmd) {
            case FANS:
                mActionBar.setTitle(R.string.value_title_fans);
                break;
            case FOLLOWS:
                mActionBar.setTitle(R.string.value_title_follows);
                break;
            case LIKE:
                mActionBar.setTitle(R.string.like);
                break;
        }
    }

    /**
     * Only the status id and view type are passed, not KEY_USER, so in LIKE mode mUserId stays
     * null and onRefresh builds GetLikeParams from these two values.
     */
    public static void jumpToLikeList(Context context, String statusId, String viewType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyutils_cmd", ListCommand.LIKE);
        bundle.putString(KEY_LIKE_STATUS, statusId);
        bundle.putString(KEY_LIKE_TYPE, viewType);

        Intent intent = new Intent();
        intent.setClass(context, UserListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * With no user object, a user is built from the id alone; for example user null and userId
     * "42" gives a JsonUser whose only set field is id "42". If both are missing, the method
     * returns without navigating.
     */
    public static void jumpToThis(Activity activity, Fragment fromFragment, ListCommand cmd, JsonUser user, String userId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyutils_cmd", cmd);
        if(user == null) {
            if(TextUtils.isEmpty(userId)) {
                return;
            }
            user = new JsonUser();
            user.setId(userId);
        }
        bundle.putSerializable(KEY_USER, user);

        JumpUtils.jumpTo(activity, fromFragment, UserListActivity.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be parsed before initView, because initView switches on mCmd to pick the
        // title.
        dealIntent(getIntent());
        initView();

        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener(){

            @Override
            public void onButtonClick() {
                // The empty view's retry button runs a full refresh, so paging starts again from
                // the first page.
                onRefresh();
            }
        });
    }

    /**
     * Reuses the params kept from the previous request, whose since-id was moved forward on
     * success, and passes loadMore true so the results are appended.
     */
    @Override
    public void onLoadMore() {
        switch (mCmd) {
            case FANS:
                doGetList(ApiConfig.baseUrl + "/friendships/followers/list", mGetFansParams, true);
                break;
            case FOLLOWS:
                doGetList(ApiConfig.baseUrl + "/friendships/list", mGetFollowUserParams, true);
                break;
            case LIKE:
                doGetList(ApiConfig.baseUrl + "/like/showbatch", mGetLikeParams, true);
                break;
        }
    }

    /**
     * The same keys are read here and written by the jump helpers and onSaveInstanceState, so they
     * have to stay in sync. mUserId comes from the serialized user, so it is null when no user was
     * passed.
     */
    protected void onParsingBundle(Bundle bundle) {
        mCmd = (ListCommand) bundle.getSerializable("keyutils_cmd");
        mUser = (JsonUser) bundle.getSerializable(KEY_USER);
        if (mUser != null) {
            mUserId = mUser.getId();
        }

        mStatusId = bundle.getString(KEY_LIKE_STATUS);
        mLikeType = bundle.getString(KEY_LIKE_TYPE);
    }

    /**
     * Each call creates a new params object, which drops the previous since-id so the list reloads
     * from the start and setItems replaces what is shown.
     */
    @Override
    public void onRefresh() {
        switch (mCmd) {
            case FANS:
                mGetFansParams = new GetFansParams(mUserId);
                doGetList(ApiConfig.baseUrl + "/friendships/followers/list", mGetFansParams, false);
                break;
            case FOLLOWS:
                mGetFollowUserParams = new GetFollowUserParams(mUserId);
                doGetList(ApiConfig.baseUrl + "/friendships/list", mGetFollowUserParams, false);
                break;
            case LIKE:
                mGetLikeParams = new GetLikeParams(mStatusId, mLikeType);
                doGetList(ApiConfig.baseUrl + "/like/showbatch", mGetLikeParams, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume rather than onCreate reloads the list every time the screen comes
        // back to the foreground, not only on first open.
        onRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys and values that onParsingBundle reads, so a saved bundle has the
        // same layout as the launch extras.
        outState.putSerializable("keyutils_cmd", mCmd);
        outState.putSerializable(KEY_USER, mUser);
        outState.putString(KEY_LIKE_STATUS, mStatusId);
        outState.putString(KEY_LIKE_TYPE, mLikeType);
    }

}
