/*
 * Runs a user search in one of two modes, chosen by the KEY_FROM_DISCOVERY extra. With the extra,
 * rows are UserItem views under a tip header; recommended users load at once and return whenever
 * the query is emptied, and a search swaps them for results. Without it, the keyboard opens, and
 * each edit clears the list and offers a row to search for the typed text. In that mode, tapping a
 * result finishes with RESULT_OK and the name, type and id extras. doSearch checks the query and
 * resets the list, doSearchUser fetches pages of 20 through mCursor, and pull-to-refresh and
 * load-more rerun it with mSearchContent.
 */
package com.sina.weibocamera.ui.activity.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.base.adapter.ViewHolder;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.SearchUsers;
import com.sina.weibocamera.ui.activity.user.UserItem;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,
        OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Boolean intent extra read once in onCreate; when it is absent the activity runs in picking
     * mode.
     */
    public static final String KEY_FROM_DISCOVERY = "key_search_alluser";
    /**
     * Tip header text, assigned only in discovery mode; each use sits behind a mFromDiscovery
     * check or on a path reachable only in that mode.
     */
    TextView mTipSearchText;
    @BindView(R.id.search_edit_text)
    EditText mSearchEditText;
    @BindView(R.id.x)
    ImageView mClearText;
    @BindView(R.id.cancel_text)
    TextView mCancelText;
    @BindView(R.id.item_search_topic)
    TextView mTopicContent;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.error_view)
    ErrorView mEmptyView;
    /**
     * Paging position from the last successful non-empty search page; refreshes send "-1", so only
     * load-more reads it.
     */
    private String mCursor = "-1";
    private BaseRecyclerCommonAdapter<User> mAdapter;
    /**
     * Last non-empty search response; onLoadMore does nothing until it is set, so load-more cannot
     * run before a search has produced rows.
     */
    private SearchUsers mCurrentSearchUsersList;
    /**
     * Trimmed query, set by doSearch and, in picking mode, by every text change; refresh and
     * load-more reuse it.
     */
    private String mSearchContent;
    private boolean mFromDiscovery = false;
    /**
     * True while recommendations are listed. The discovery row binder reads it for the focus
     * button flag, and the empty view reads it to choose its retry action.
     */
    private boolean mShowRecommendUser = true;
    /**
     * Cached so that clearing the query can show recommendations again without a new request.
     */
    private List<User> mRecommendUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        mSearchEditText.setOnKeyListener(this);
        mCancelText.setOnClickListener(this);
        mTopicContent.setOnClickListener(this);
        mClearText.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until doSearch enables it, and showRecommendUsers turns it off
        // again, so it only ever reruns a search.
        mRefreshLayout.setEnabled(false);
        if (getIntent() != null) {
            mFromDiscovery = getIntent().getBooleanExtra(KEY_FROM_DISCOVERY, false);
        }

        if (mFromDiscovery) {
            mAdapter = new BaseRecyclerCommonAdapter<User>(mRecyclerView) {

                @Override
                public AdapterItem<User> createItem(Object type) {
                    return new UserItem(SearchActivity.this);
                }

                @Override
                public void onBindHolder(ViewHolder holder, int position) {
                    // The AdapterItem is read from the row's R.id.tag_item tag, and rows without
                    // it are skipped. The flag is set before bindItem, so each bind reflects the
                    // current mode as rows rebind after switching between recommendations and
                    // results.
                    UserItem item = (UserItem) holder.itemView.getTag(R.id.tag_item);
                    if (item != null) {
                        item.setShowFocusButton(mShowRecommendUser);
                        item.bindItem(getConvertedData(getItem(position), getItemType(getItem(position))), position);
                    }
                }
            };

            mSearchEditText.setHint(R.string.search_user);
            // The cursor stays hidden until the field is touched; the touch listener below reveals
            // it.
            mSearchEditText.setCursorVisible(false);
            View headerView = LayoutUtils.inflate4(SearchActivity.this, R.layout.item_tip_text);
            mTipSearchText = (TextView) headerView.findViewById(R.id.tip_search_text);
            mAdapter.addHeader(headerView);
            // Recommendations are requested straight away; no row click listener is set in this
            // mode.
            getRecommendUser();
        } else {
            mAdapter = new BaseRecyclerCommonAdapter<User>(mRecyclerView) {

                @Override
                public AdapterItem<User> createItem(Object type) {
                    return new SearchUserItem();
                }
            };
            // Picking mode never lists recommendations, so the empty view's retry always reruns
            // the search.
            mShowRecommendUser = false;
            mSearchEditText.setHint(R.string.value_input_search_people_hint);
            mSearchEditText.postDelayed(() -> KeyboardUtils.showSoftInput(mSearchEditText), 200L);

            // These are the same result extras that AtSearchActivity relays when it started this
            // activity with its request code.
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
        }

        mSearchEditText.addTextChangedListener(mWatcher);
        // Returning false lets the EditText still handle the touch normally after the cursor is
        // shown.
        mSearchEditText.setOnTouchListener((v, event) -> {
            mSearchEditText.setCursorVisible(true);
            return false;
        });

        // Load-more starts off; only a non-empty search page whose response reports more pages
        // turns it on.
        mAdapter.setLoadMoreEnable(false);
        mAdapter.setOnLoadMoreListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.background)),
                2));
        mRecyclerView.setAdapter(mAdapter);
        // Hidden until a load returns users.
        mRecyclerView.setVisibility(View.GONE);
        // Touching the list hides the keyboard and the cursor, and returns false so scrolling and
        // row clicks still work.
        mRecyclerView.setOnTouchListener((v, event) -> {
            mSearchEditText.setCursorVisible(false);
            KeyboardUtils.hideSoftInput(SearchActivity.this);
            return false;
        });

        // Retry repeats whatever is currently shown: the recommendations or the last search.
        mEmptyView.setOnClickListener((v) -> {
            if (mShowRecommendUser) {
                getRecommendUser();
            } else {
                doSearch();
            }
        });
    }

    @Override
    public String getPageId() {
        return "30000135";
    }

    private void getRecommendUser() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mEmptyView.setState(ErrorView.STATE_ERROR);
        } else {
            mRefreshLayout.setRefreshing(true);

            ApiProvider.getService().getRecommendUsers()
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<SearchUsers>(this) {

                        @Override
                        protected void onSuccess(SearchUsers model) {
                            mRefreshLayout.setRefreshing(false);
                            // A response with at least one user makes the list visible and fills
                            // it through showRecommendUsers; a null or empty one only clears the
                            // adapter.
                            if (model != null && model.getUsers() != null && model.getUsers().size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mRecommendUsers = model.getUsers();
                                showRecommendUsers();
                            } else {
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        protected boolean onFailed(ApiException error) {
                            mRefreshLayout.setRefreshing(false);
                            // The empty view appears only when nothing is listed, with a network
                            // message when the device is offline and a no-data message otherwise.
                            if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                                if (mAdapter == null || mAdapter.getDataSize() <= 0) {
                                    mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.network_error);
                                }
                            } else {
                                if (mAdapter == null || mAdapter.getDataSize() <= 0) {
                                    mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.value_no_data_result);
                                }
                            }
                            return super.onFailed(error);
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.x:
                // setText fires mWatcher's afterTextChanged before the steps below run.
                mSearchEditText.setText("");
                mSearchEditText.requestFocus();
                mRefreshLayout.setRefreshing(false);
                mAdapter.setLoadMoreEnable(false);
                if (mFromDiscovery && mRecommendUsers != null) {
                    showRecommendUsers();
                }
                KeyboardUtils.showSoftInput(mSearchEditText);
                break;
            // The row offering to search for the typed text.
            case R.id.item_search_topic:
                doSearch();
                break;
            case R.id.cancel_text:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the list back to the cached recommendations and turns off load-more and
     * pull-to-refresh, which only serve search results. Each caller checks first that
     * mRecommendUsers is non-null and that the activity is in discovery mode, where mTipSearchText
     * exists.
     */
    private void showRecommendUsers() {
        mShowRecommendUser = true;
        mEmptyView.setState(ErrorView.STATE_NONE);
        mTipSearchText.setText(R.string.search_user_recommend_tip);
        mAdapter.setList(mRecommendUsers);
        mAdapter.setLoadMoreEnable(false);
        mRefreshLayout.setEnabled(false);
    }

    /**
     * A query that is empty after trimming only shows a toast. Otherwise the list is cleared,
     * load-more is disabled and the search row is hidden before a refresh search, so a new query
     * never mixes with old rows. Example: "  abc " becomes "abc" and is sent with cursor "-1".
     */
    void doSearch() {
        mSearchContent = mSearchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mSearchContent)) {
            ToastUtils.showToast(R.string.value_input_search_empty);
            mRefreshLayout.setRefreshing(false);
        } else {
            KeyboardUtils.hideSoftInput(SearchActivity.this);
            mAdapter.clear();
            mAdapter.setLoadMoreEnable(false);
            mTopicContent.setVisibility(View.GONE);
            if (mFromDiscovery) {
                mShowRecommendUser = false;
                mTipSearchText.setText(R.string.search_result_tip);
            }
            mRefreshLayout.setEnabled(true);
            doSearchUser(mSearchContent, true);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only an Enter key-down on the search field starts a search, so the key-up of the same
        // press does not search again; returning false leaves the event to the field.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.search_edit_text:
                    mAdapter.setLoadMoreEnable(false);
                    doSearch();
                    break;
            }
        }
        return false;
    }

    /**
     * isRefresh true sends cursor "-1" and replaces the rows; false sends mCursor and appends.
     * Pages hold up to 20 users.
     */
    private void doSearchUser(String topic, boolean isRefresh) {
        // Offline, no request is made: the spinner and load-more are reset, and the error state
        // shows only when the adapter is empty.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            mAdapter.setLoadMoreComplete();
            if (mAdapter.isEmpty()) {
                mEmptyView.setState(ErrorView.STATE_ERROR);
            } else {
                mEmptyView.setState(ErrorView.STATE_NONE);
            }
        } else {
            String cursor = mCursor;
            if (isRefresh) {
                mRefreshLayout.setRefreshing(true);
                cursor = "-1";
            }
            ApiProvider.getService().searchUsers(topic, cursor, 20)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<SearchUsers>(this) {

                        @Override
                        protected void onSuccess(SearchUsers model) {
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            // A non-empty page updates mCurrentSearchUsersList and mCursor and
                            // sets load-more from hasMore. Example: a refresh returning 20 users,
                            // hasMore true and cursor c1 enables load-more; the next onLoadMore
                            // asks for c1 and appends.
                            if (model != null && model.getUsers() != null && model.getUsers().size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mCurrentSearchUsersList = model;
                                if (isRefresh) {
                                    mAdapter.setList(model.getUsers());
                                } else {
                                    mAdapter.addList(model.getUsers());
                                }

                                mAdapter.setLoadMoreEnable(mCurrentSearchUsersList.hasMore());
                                mCursor = model.cursor;
                                mEmptyView.setState(ErrorView.STATE_NONE);
                            } else {
                                // An empty page clears the rows only on refresh, and a later empty
                                // page keeps what is already listed; the no-data state appears
                                // only when no rows remain.
                                if (isRefresh) {
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                if (mAdapter == null || mAdapter.getDataSize() <= 0) {
                                    mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.value_no_data_result);
                                    mAdapter.setLoadMoreEnable(false);
                                }
                            }
                        }

                        @Override
                        protected boolean onFailed(ApiException error) {
                            mRefreshLayout.setRefreshing(false);
                            mAdapter.setLoadMoreComplete();
                            // On failure, existing rows stay. The empty view appears only without
                            // rows, showing the network message when offline and the no-data
                            // message otherwise.
                            if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                                if (mAdapter == null || mAdapter.getDataSize() <= 0) {
                                    mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.network_error);
                                }
                            } else {
                                if (mAdapter == null || mAdapter.getDataSize() <= 0) {
                                    mEmptyView.setState(ErrorView.STATE_EMPTY).setMessage(R.string.value_no_data_result);
                                } else {
                                    mEmptyView.setState(ErrorView.STATE_NONE);
                                }
                            }
                            return super.onFailed(error);
                        }
                    });
        }
    }

    /**
     * Runs after each edit. Discovery mode only toggles the clear button, and restores the
     * recommendations when the query becomes empty. Picking mode resets the results, load-more and
     * list visibility on every edit, and shows the search row with the query formatted into it. As
     * a result, listed results always belong to the text that was submitted.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (mFromDiscovery) {
                if (s.length() > 0) {
                    mClearText.setVisibility(View.VISIBLE);
                } else {
                    mClearText.setVisibility(View.GONE);
                    if (mRecommendUsers != null) {
                        showRecommendUsers();
                    }
                }
            } else {
                mSearchContent = mSearchEditText.getText().toString().trim();
                mEmptyView.setVisibility(View.GONE);
                mAdapter.clear();
                mAdapter.setLoadMoreEnable(false);
                mAdapter.setLoadMoreVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mSearchContent)) {
                    mClearText.setVisibility(View.VISIBLE);
                    mTopicContent.setVisibility(View.VISIBLE);
                    mTopicContent.setText(String.format(getResources().getString(R.string.format_search_item_tips_search_people),
                            mSearchContent));
                } else {
                    mClearText.setVisibility(View.GONE);
                    mTopicContent.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    };

    /**
     * Reachable only after doSearch has enabled pull-to-refresh; reruns the last query from the
     * first page.
     */
    @Override
    public void onRefresh() {
        mTopicContent.setVisibility(View.GONE);
        doSearchUser(mSearchContent, true);
    }

    @Override
    public void onLoadMore() {
        if (mCurrentSearchUsersList != null) {
            doSearchUser(mSearchContent, false);
        }
    }

}
