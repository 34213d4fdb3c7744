/*
 * Lists users for the search screen: with no search text it shows users cached in the database,
 * and with text it pages through a server user search. initData restores delete ids from
 * ObjectCache and, when online, getDefaultUsers syncs the cached ids with the server, stores
 * updated users and merges new delete ids. Both paths end in getJsonUserFromDB, which reads the
 * uid-scoped cached users, drops deleted ids and fills the adapter. setSearchKey runs the search,
 * where since id "0" starts over and any other value appends a page; initStatus, given the typed
 * text, shows or hides the header that starts it.
 */
package com.sina.weibocamera.ui.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.cache.ObjectCache;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.controller.net.request.JsonRequest;
import com.sina.weibocamera.controller.net.response.ApiResponse;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.database.UserProvider;
import com.sina.weibocamera.model.json.DynamicFriendList;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.SearchUsers;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.activity.camera.tagpoint.TagData;
import com.sina.weibocamera.ui.activity.profile.ProfileActivity;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.LoadingView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.KeyboardUtils;
import com.sina.weibocamera.utils.task.BackgroundTask;
import com.sina.weibocamera.utils.task.TaskConfig;
import com.sina.weibocamera.utils.task.TaskExecutor;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both pull-to-refresh and load-more listener, and its annotated views are filled by the
 * ButterKnife bind in onCreateView.
 */
public class SearchUserFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseLoadMoreAdapter.OnLoadMoreListener {

    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.listview)
    ListView mListView;

    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    private SearchUserAdapter mUserListAdapter;
    /**
     * Set only by isMainSearch(); it decides whether a row tap opens the profile or finishes the
     * host activity with the user as a result.
     */
    private boolean isMainSearch;
    /**
     * Column name given to queryForEq; the cached list is the rows whose value there equals
     * TYPE_SEARCH_USER.
     */
    public static final String SEARCH_KEY = "cacheType";
    /**
     * initData rewrites this to the prefix plus the current uid, so database reads and inserts
     * after that are scoped to the logged-in user; before it runs the value is only the prefix.
     */
    public static String TYPE_SEARCH_USER = "TYPE_SEARCH_USER_";
    private ArrayList<JsonUser> userList = new ArrayList<JsonUser>();

    /**
     * Last users read from the database; getDefaultUsers sends their ids to the server. It stays
     * empty until the first database read, so the first sync sends an empty uids value.
     */
    private ArrayList<JsonUser> cacheUsers = new ArrayList<JsonUser>();

    private HeaderHolder mHeaderHolder;
    private String mSearchKey;
    /**
     * Accumulated result of the active search; null means no search result is shown, and
     * onLoadMore then does nothing.
     */
    private SearchUsers mCurrentSearchUsers;

    /**
     * Ids the server reported as deleted; they are saved inside the cached DynamicFriendList and
     * used to hide matching rows.
     */
    ArrayList<String> mDeleteUsers = new ArrayList<String>();
    /**
     * Inflated once, then added to or removed from the list by initStatus and by a successful
     * search.
     */
    private View header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_main_tag_layout, null);
        ButterKnife.bind(this, root);
        header = inflater.inflate(R.layout.search_all_fragment_headview, null);
        mHeaderHolder = new HeaderHolder(header);
        // The tag holds the raw search text set by initStatus, so a tap starts page one of that
        // search and hides the keyboard.
        mHeaderHolder.mTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                mSearchKey = tag;
                setSearchKey(mSearchKey, "0");
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading through parent.getAdapter() keeps position aligned with the header,
                // since ListView wraps the adapter while a header view is attached.
                JsonUser user = (JsonUser) parent.getAdapter().getItem(position);
                if (isMainSearch) {
                    ProfileActivity.jumpToThisByUser(getActivity(), null, user);
                } else {
                    // Outside the main search the host activity finishes with the user's screen
                    // name, the user tag type and the id as its result.
                    Intent intent = new Intent();
                    intent.putExtra("TAGNAME", user.getScreen_name());
                    intent.putExtra("TAGTYPE", TagData.TagType.user.toString());
                    intent.putExtra("TAGID", user.getId());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        mUserListAdapter = new SearchUserAdapter(getActivity(), mListView);
        // The adapter calls back onLoadMore; it stays disabled until a search page reports more
        // data.
        mUserListAdapter.setLoadMoreListener(this);
        mListView.setAdapter(mUserListAdapter);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Retry refreshes only while the empty view is actually shown.
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    onRefresh();
                }
            }
        });
        // initData runs last because it uses the adapter and views set up above.
        initData();
        return root;
    }

    @Override
    public void onLoadMore() {
        // Load more needs a current search result; the next page starts at the since id returned
        // by the last page.
        if (mCurrentSearchUsers != null) {
            setSearchKey(mSearchKey, mCurrentSearchUsers.getSinceId());

        }
    }

    @Override
    public void onRefresh() {
        // With no search text a refresh reloads the cached list; otherwise it restarts the search
        // from page one.
        if (TextUtils.isEmpty(mSearchKey)) {
            initData();
        } else {
            setSearchKey(mSearchKey, "0");
        }
    }

    /**
     * Binds mTipsText from the header view at construction; onCreateView then attaches its click
     * listener.
     */
    static class HeaderHolder {
        @BindView(R.id.tips_text)
        TextView mTipsText;

        HeaderHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Restores the saved delete ids, scopes TYPE_SEARCH_USER to the uid, then reads the database
     * when offline or syncs with the server when online.
     */
    private void initData() {
        ObjectCache cache = ObjectCache.getInstance();
        // The key has the same prefix-plus-uid form that getDefaultUsers writes, so the
        // DynamicFriendList saved there is read back here.
        Serializable obj = cache.get("TYPE_SEARCH_USER_" + CameraApplication.application.getUid());
        if (obj != null) {
            DynamicFriendList dynamicFriendList = (DynamicFriendList) obj;
            mDeleteUsers = dynamicFriendList.delete_user_ids;
        }
        // This must be set before getJsonUserFromDB or addUsersToDB run, since both use it as the
        // cache type.
        TYPE_SEARCH_USER = "TYPE_SEARCH_USER_" + CameraApplication.application.getUid();
        mUserListAdapter.setLoadMoreEnabled(false);
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.application)) {
            getJsonUserFromDB(null);
        } else {
            getDefaultUsers();
        }
    }

    /**
     * Builds a comma-separated id list with a trailing comma; ids 11 and 42 give "11,42,".
     */
    public void getDefaultUsers() {
        StringBuffer uids = new StringBuffer();
        for (int i = 0; i < cacheUsers.size(); i++) {
            uids.append(cacheUsers.get(i).getId());
            uids.append(",");
        }
        // Offline, the network empty state shows only when the adapter has no rows; otherwise the
        // rows stay and only a toast appears.
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.application)) {
            if (mUserListAdapter == null || mUserListAdapter.getItemCount() < 1) {
                mEmptyView.setNetworkText("糟糕，网络好像链接不上了", "重试");
                mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                mEmptyView.updateState(false);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
            }
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        RequestParams requestParams = new RequestParams();
        requestParams.put("uids", uids.toString());
        String url = RequestBuilder.buildUrl(ApiConfig.API_BASE_URL + "/friendships/dynamic", requestParams);
        new JsonRequest<DynamicFriendList>(url) {

            @Override
            protected void onSuccess(ApiResponse<DynamicFriendList> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                mUserListAdapter.finishLoadMore();
                DynamicFriendList dynamicFriendList = response.data;
                // A response without data falls back to the database list.
                if (dynamicFriendList == null) {
                    getJsonUserFromDB(null);
                    return;
                }
                ArrayList<String> deleteIds = dynamicFriendList.delete_user_ids;
                ArrayList<JsonUser> updateUsers = dynamicFriendList.update_users;
                // Updated users are tagged with TYPE_SEARCH_USER and inserted on a background
                // task.
                addUsersToDB(updateUsers);
                // New delete ids are appended to those restored from the cache, and the combined
                // list is saved back into the cached response under the user's key.
                if (deleteIds != null) {
                    if (mDeleteUsers == null) {
                        mDeleteUsers = new ArrayList<String>();
                    }
                    mDeleteUsers.addAll(deleteIds);
                }
                if (mDeleteUsers != null) {
                    dynamicFriendList.delete_user_ids = mDeleteUsers;
                    ObjectCache cache = ObjectCache.getInstance();
                    cache.put("TYPE_SEARCH_USER_" + CameraApplication.application.getUid(), dynamicFriendList);
                }
                // The shown list is rebuilt from the database and filtered by mDeleteUsers.
                getJsonUserFromDB(updateUsers);
            }

            @Override
            protected void onFailure(Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                mUserListAdapter.finishLoadMore();
                mUserListAdapter.setLoadMoreEnabled(false);
                getJsonUserFromDB(null);
            }
        }.execute();
    }

    private void addUsersToDB(final ArrayList<JsonUser> users) {
        if (users == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected Object doInBackground(Object... params) throws IOException, ApiException {
                // The try wraps the whole loop, so one failing insert skips all users after it.
                try {
                    for (int i = 0; i < users.size(); i++) {
                        users.get(i).cacheType = TYPE_SEARCH_USER;
                        UserProvider.getInstance(getActivity()).insert(users.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Requests up to 20 users for searchKey starting at sinceId. A sinceId of "0" is a new search:
     * the spinner shows, load more turns off and the result replaces the list, while any other
     * value appends to mCurrentSearchUsers.
     */
    private void setSearchKey(String searchKey, final String sinceId) {
        if ("0".equals(sinceId)) {
            mSwipeRefreshLayout.setRefreshing(true);
            mUserListAdapter.setLoadMoreEnabled(false);
        }
        RequestParams params = new RequestParams();
        params.put("searchtext", searchKey);
        params.put("since_id", sinceId);
        params.put("count", 20);
        String url = RequestBuilder.buildUrl(ApiConfig.API_BASE_URL + "/search/user", params);
        new JsonRequest<SearchUsers>(url) {
            @Override
            protected void onSuccess(ApiResponse<SearchUsers> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                mUserListAdapter.finishLoadMore();
                SearchUsers searchUsers = response.data;

                // For a later page, its users, next-page flag and since id are merged into the
                // current result; a null page leaves everything as it was.
                if (!sinceId.equals("0") && mCurrentSearchUsers != null) {
                    if (searchUsers != null) {
                        mCurrentSearchUsers.getUsers().addAll(searchUsers.getUsers());
                        mCurrentSearchUsers.setHave_next_page(searchUsers.getHave_next_page());
                        mCurrentSearchUsers.setSince_id(searchUsers.getSinceId());
                        mUserListAdapter.addData(searchUsers.getUsers());
                    }
                } else {
                    // A fresh search replaces the result; null data leaves mCurrentSearchUsers
                    // null, which shows the empty state below.
                    mCurrentSearchUsers = searchUsers;
                    if (mCurrentSearchUsers != null) {
                        mUserListAdapter.setData(mCurrentSearchUsers.getUsers());
                    }
                }
                if (mCurrentSearchUsers == null) {
                    mEmptyView.setEmptyText("一片荒芜，要不去别处看看","");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                    mEmptyView.updateState(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    if (mEmptyView.getVisibility() == View.VISIBLE) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    // Load more follows the server's next-page flag from the latest page.
                    if (mCurrentSearchUsers.haveNextPage()) {
                        mUserListAdapter.setLoadMoreEnabled(true);
                    } else {
                        mUserListAdapter.setLoadMoreEnabled(false);
                    }
                    // Once results show, the search header is removed, with the adapter detached
                    // and reattached around the change as initStatus does when adding it.
                    if (mListView.getHeaderViewsCount() == 1) {
                        mListView.setAdapter(null);
                        mListView.removeHeaderView(header);
                        mListView.setAdapter(mUserListAdapter);
                    }
                }
            }

            @Override
            protected void onFailure(Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                mUserListAdapter.finishLoadMore();
                if (!NetworkUtils.isNetworkAvailable(CameraApplication.application)) {
                    if (mCurrentSearchUsers == null && sinceId.equals("0")) {
                        mEmptyView.setNetworkText("糟糕，网络好像链接不上了", "重试");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    }
                } else {
                    if (mCurrentSearchUsers == null && sinceId.equals("0")) {
                        mEmptyView.setEmptyText("一片荒芜，要不去别处看看","");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    /**
     * Leaves search mode by clearing the search key and current result, so refresh and load more
     * act as on the default list, then reads cached users off the main thread.
     */
    private void getJsonUserFromDB(final ArrayList<JsonUser> userArray) {
        mSearchKey = "";
        mCurrentSearchUsers = null;
        mUserListAdapter.finishLoadMore();
        mUserListAdapter.setLoadMoreEnabled(false);
        TaskExecutor.getInstance().execute(new BackgroundTask<Void, Void, List<JsonUser>>() {

            @Override
            protected List<JsonUser> doInBackground(Void... params) {
                List<JsonUser> allList = null;
                try {
                    // Rows match when the cacheType column equals the uid-scoped TYPE_SEARCH_USER;
                    // the result also becomes cacheUsers for the next sync.
                    allList = UserProvider.getInstance(getActivity()).queryForEq(SEARCH_KEY, TYPE_SEARCH_USER);
                    cacheUsers = (ArrayList<JsonUser>) allList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return allList;
            }

            @Override
            protected void onPostExecute(List<JsonUser> users) {
                super.onPostExecute(users);
                mSwipeRefreshLayout.setRefreshing(false);

                // A null result, as after a failed query, becomes an empty list.
                userList = users != null ? (ArrayList<JsonUser>) users : new ArrayList<JsonUser>();
                // drop the cached users the server reported as deleted
                if (mDeleteUsers != null && mDeleteUsers.size() > 0) {
                    // Each delete id removes at most its first matching user, since the inner loop
                    // breaks after a removal; ids ["5"] with users 3, 5, 7 leave 3, 7.
                    for (int i = 0; i < mDeleteUsers.size(); i++) {
                        for (int j = 0; j < userList.size(); j++) {
                            if (mDeleteUsers.get(i) != null && userList.get(j) != null && userList.get(j).getId() != null) {
                                if (mDeleteUsers.get(i).equals(userList.get(j).getId())) {
                                    userList.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                }
                mUserListAdapter.setData(userList);
                // Offline with no rows shows the network empty view; offline with rows toasts and
                // hides it; online with rows hides it, and online with no rows leaves it as it
                // was.
                if (!NetworkUtils.isNetworkAvailable(CameraApplication.application)) {
                    if (mUserListAdapter == null || mUserListAdapter.getItemCount() <= 0) {
                        mEmptyView.setNetworkText("糟糕，网络好像链接不上了", "重试");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                        mEmptyView.setVisibility(View.GONE);
                    }
                } else if (mUserListAdapter != null && mUserListAdapter.getItemCount() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }, TaskConfig.Priority.HIGH_IO, "data_base");
    }

    /**
     * For empty text, removes the header and shows the cached list. For other text, adds the
     * header once (checked by header count), clears the rows and shows a tip whose tag holds the
     * text for the header click. In both cases load more stays off until a search page enables it.
     */
    public void initStatus(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            if (mListView.getHeaderViewsCount() == 1) {
                mListView.setAdapter(null);
                mListView.removeHeaderView(header);
                mListView.setAdapter(mUserListAdapter);
            }
            getJsonUserFromDB(null);
        } else {
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.setAdapter(null);
                mListView.addHeaderView(header);
                mListView.setAdapter(mUserListAdapter);
            }
            mUserListAdapter.clear();
            mUserListAdapter.notifyDataSetChanged();
            mHeaderHolder.mTipsText.setText("搜索\"" + tagName + "\"相关的人");
            mHeaderHolder.mTipsText.setTag(tagName);
        }
        mUserListAdapter.setLoadMoreEnabled(false);
    }

    /**
     * Marks this fragment as the main search so row taps open profiles instead of returning a tag.
     */
    public void isMainSearch() {
        isMainSearch = true;
    }

    class SearchUserAdapter extends BaseLoadMoreAdapter<JsonUser> {

        public SearchUserAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A convertView without a holder tag is inflated fresh rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.search_all_tag_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JsonUser user = (JsonUser) getItem(position);
            // Each bind hides the title and divider and shows the avatar, so a recycled row shows
            // only avatar and name.
            holder.mLine.setVisibility(View.GONE);
            holder.mTitleText.setVisibility(View.GONE);
            holder.mHeadImg.setVisibility(View.VISIBLE);
            holder.mHeadImg.setUser(user);
            holder.mText.setText(user.name);
            return convertView;
        }
    }

    /**
     * Fields are set through ButterKnife in the constructor, so all six ids must exist in
     * search_all_tag_item.
     */
    class ViewHolder {
        @BindView(R.id.title_text)
        TextView mTitleText;
        @BindView(R.id.delete)
        ImageView mDelete;
        @BindView(R.id.line)
        View mLine;
        @BindView(R.id.head_img)
        UserHeadRoundedImageView mHeadImg;
        @BindView(R.id.text)
        TextView mText;
        @BindView(R.id.content_layout)
        LinearLayout mContentLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
