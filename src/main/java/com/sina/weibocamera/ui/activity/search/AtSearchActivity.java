/*
 * Shows a paged list of the signed-in user's friends, fetched with ApiProvider's getFriends, so
 * one user can be picked. Tapping a row finishes with RESULT_OK and the extras key_result_name,
 * key_result_type and key_result_id. A pick returned from SearchActivity, opened from the search
 * bar, finishes the same way. getDefaultUsers is the single loader: onRefresh calls it to replace
 * the list from the first page, and onLoadMore calls it to append the next page. mCursor carries
 * the server's paging position between those calls, and the inherited mErrorView shows the
 * loading, error and empty states.
 */
package com.sina.weibocamera.ui.activity.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.response.UserListResponse;

public class AtSearchActivity extends BaseActivity implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Request code for the SearchActivity launch; onActivityResult relays only results carrying
     * this code, so any other result is ignored.
     */
    private static final int REQUEST_TAG_CODE = 2;
    @BindView(R.id.search_bar)
    View mSearchBar;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    private BaseRecyclerCommonAdapter<User> mAdapter;
    /**
     * Paging position returned by the last successful load; a refresh sends "-1" instead. Only
     * onSuccess updates it, so a failed load-more retries from the same position.
     */
    private String mCursor = "-1";

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pass the user picked in SearchActivity on to the caller
        if (requestCode == REQUEST_TAG_CODE && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("key_result_name", data.getStringExtra("key_result_name"));
            intent.putExtra("key_result_type", data.getStringExtra("key_result_type"));
            intent.putExtra("key_result_id", data.getStringExtra("key_result_id"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at);
        ButterKnife.bind(this);

        setTitle(R.string.title_at_friend);
        mRefreshLayout.setOnRefreshListener(this);
        // No KEY_FROM_DISCOVERY extra is added, so SearchActivity runs in its picking mode and
        // returns the same three extras used here.
        mSearchBar.setOnClickListener((v) -> startActivityForResult(new Intent(this, SearchActivity.class), REQUEST_TAG_CODE));

        // Every row is a SearchUserItem, whatever type is passed in.
        mAdapter = new BaseRecyclerCommonAdapter<User>(mRecyclerView){

            @Override
            public AdapterItem<User> createItem(Object type) {
                return  new SearchUserItem();
            }
        };
        mAdapter.setOnLoadMoreListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.background)),
                2));
        mRecyclerView.setAdapter(mAdapter);
        // When getItem yields null for the tapped position, nothing happens. The type is always
        // TagType.user, the same as SearchActivity returns, so callers read one result shape from
        // either path.
        mRecyclerView.setOnItemClickListener((parent, position, view) -> {
            User user = mAdapter.getItem(position);
            if (user != null){
                Intent intent = new Intent();
                intent.putExtra("key_result_name", user.screenName);
                intent.putExtra("key_result_type", TagItem.TagType.user.toString());
                intent.putExtra("key_result_id", user.id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Tapping the error view retries by showing the loading state and reloading from the first
        // page.
        mErrorView.setOnClickListener((v) -> {
            mErrorView.setState(ErrorView.STATE_LOADING);
            onRefresh();
        });
        // The first load runs at creation as a refresh, with the loading state already shown.
        mErrorView.setState(ErrorView.STATE_LOADING);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        getDefaultUsers(true);
    }

    @Override
    public void onLoadMore() {
        getDefaultUsers(false);
    }

    /**
     * refresh true sends cursor "-1" and replaces the list; false sends mCursor and appends.
     * Example: a refresh returns 30 users, hasMore true and cursor c1, which enables load-more;
     * the next onLoadMore requests c1 and adds the new users below the first 30.
     */
    private void getDefaultUsers(boolean refresh) {
        // Offline, no request is made, and the spinner and load-more are reset so neither stays
        // stuck. The error state appears only when nothing is listed, so friends already loaded
        // stay visible.
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            if (mAdapter.isEmpty()) {
                mErrorView.setState(ErrorView.STATE_ERROR);
            }
        } else {
            if (refresh){
                // Only a refresh shows the spinner; load-more calls leave it alone.
                mRefreshLayout.setRefreshing(true);
            }

            String cursor = refresh ? "-1" : mCursor;
            // Requests 30 friends per page for the signed-in user's id, composed with ioToMain
            // before the callbacks update views.
            ApiProvider.getService().getFriends(NumberUtil2.parseLong(UserSession.getCurrentUserId()).longValue(), cursor, 30)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<UserListResponse>(this) {
                        @Override
                        protected void onSuccess(UserListResponse response) {
                            mErrorView.setState(ErrorView.STATE_NONE);
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            // Load-more stays enabled only while the response reports more pages.
                            mAdapter.setLoadMoreEnable(response.hasMore());
                            if (refresh) {
                                mAdapter.setList(response.users);
                            } else {
                                mAdapter.addList(response.users);
                            }
                            // Stored after the list update, so the next onLoadMore continues from
                            // this page.
                            mCursor = response.cursor;
                        }

                        @Override
                        protected boolean onFailed(ApiException error) {
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            // With no rows loaded, a failure shows the empty state; otherwise the
                            // list stays and only a toast appears.
                            if (mAdapter.isEmpty()) {
                                mErrorView.setState(ErrorView.STATE_EMPTY);
                            } else {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                            return super.onFailed(error);
                        }
                    });
        }
    }
}
