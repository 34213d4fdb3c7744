/*
 * Shows user search results and, when no search term is set, a list of users cached for the
 * signed-in account. initData sets the account-specific cache tag and loads cached rows into
 * userList on the EventBus2 queue. initStatus either shows that list or a tip header for a new
 * term, and setSearchKey runs an RSearchUserList request. Tapping the tip calls getDefaultUsers,
 * which sends cached ids in an RDynamicList request. On success that request deletes the returned
 * ids, inserts updated users on a new thread, then re-reads the cache into cacheUsers.
 */
package com.sina.weibocamera.ui.activity.search;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.database.JsonUserCacheHead;
import com.sina.weibocamera.model.database.UserProvider;
import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.request.DDynamicList;
import com.sina.weibocamera.model.request.DSearchUserList;
import com.sina.weibocamera.model.request.RDynamicList;
import com.sina.weibocamera.model.request.RSearchUserList;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.task.EventBus2;
import com.sina.weibocamera.utils.task.Task;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchAllUserFragment extends SearchAllFragment {
    /**
     * Column name used in the cache query, which selects rows with "cacheType=?".
     */
    public static final String SEARCH_KEY = "cacheType";
    /**
     * Static and mutable: initData appends the account's user id, so each account's cached rows
     * stay apart. SearchPeopleFragment reads the same field, so both screens see the same cache.
     */
    public static String TYPE_SEARCH_USER = "TYPE_SEARCH_USER_";

    /**
     * Stamps each user with the current cache tag before inserting it. An exception stops the
     * remaining inserts, but the cache is still reloaded afterwards.
     */
    private void addUsersToDB(ArrayList<JsonUser> mLtSearchUser) {
        try {
            for (int i = 0; i < mLtSearchUser.size(); i++) {
                mLtSearchUser.get(i).cacheType = TYPE_SEARCH_USER;
                UserProvider.getInstance(getActivity()).insert(mLtSearchUser.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing false makes the reload replace cacheUsers rather than userList.
        getJsonUserFromDB(false);
    }

    /**
     * Runs on the worker thread started by onResponseSuccess. Each id is looked up and given the
     * current cache tag before delete. A failure abandons the remaining deletes, but the inserts
     * still follow.
     */
    final void deleteUsersFromDB(ArrayList<String> arrayList, ArrayList<JsonUser> mLtSearchUser) {
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                JsonUser user = UserProvider.getInstance(getActivity()).query(arrayList.get(i));
                user.cacheType = TYPE_SEARCH_USER;
                UserProvider.getInstance(getActivity()).delete(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addUsersToDB(mLtSearchUser);
    }

    /**
     * Last search term. initStatus compares against it, so a repeated term does not restart the
     * header or the search.
     */
    String key = "";
    /**
     * Shown when the term is empty. It is filled by the first cache read, then replaced by
     * update_users from an RDynamicList response.
     */
    ArrayList<JsonUser> userList = new ArrayList<>();
    /**
     * Rows read on non-first reloads replace this list, and getDefaultUsers sends their ids to the
     * server.
     */
    ArrayList<JsonUser> cacheUsers = new ArrayList<>();

    /**
     * Reads this account's cached users on the EventBus2 queue. With first set, the result
     * replaces userList. Otherwise it replaces cacheUsers.
     */
    private void getJsonUserFromDB(final boolean first) {
        // The query runs off the main thread on the EventBus2 queue, tagged "data_base" with
        // HIGH_IO priority.
        EventBus2.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String selection = SEARCH_KEY + "=?";
                UserProvider provider = UserProvider.getInstance(getActivity());
                String[] selectionArgs = new String[]{TYPE_SEARCH_USER};
                // Matches only rows whose cacheType equals the current account tag, with no
                // explicit sort order.
                Cursor cursor = provider.query(selection, selectionArgs, null);
                final ArrayList<JsonUser> users = new ArrayList<JsonUser>();
                final ArrayList<JsonUser> cached = new ArrayList<JsonUser>();
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            JsonUser user = JsonUserCacheHead.fromCursor(cursor, JsonUser.class);
                            // Inserting at size() appends, so both lists keep the cursor order.
                            int index = users.size();
                            users.add(index, user);
                            // On a first read, cached stays empty and only users is published.
                            if (!first) {
                                cached.add(index, user);
                            }

                        }
                    } finally {
                        // Closes the cursor even if row conversion throws.
                        cursor.close();
                    }
                }

                // Field assignment is posted to the main looper, so it lands after the query and
                // on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (first) {
                            userList = users;
                        } else {
                            cacheUsers = cached;
                        }
                    }
                });
            }
        }, Task.Priority.HIGH_IO, "data_base");
    }


    @Override
    public void initData() {
        // Must run before the read on the next line so the query uses the account tag; for user id
        // 123 the tag becomes "TYPE_SEARCH_USER_123".
        TYPE_SEARCH_USER = "TYPE_SEARCH_USER_" + CameraApplication.instance.getUserId();
        getJsonUserFromDB(true);
        // Pull-to-refresh stays off until a search result arrives; onResponseSuccess turns it back
        // on.
        getListView().setPullToRefreshEnabled(false);
        getListView().h = false;
        // Tapping the tip requests fresh data for the cached users.
        getTipsText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDefaultUsers();
            }
        });
    }

    /**
     * An empty key resets to the cached list; a non-empty key different from the last one shows a
     * tip header, and searches at once only when auto is true. A repeat of the same non-empty key
     * does nothing.
     */
    public void initStatus(String key, boolean auto) {
        if (TextUtils.isEmpty(key)) {
            this.key = key;
            setPageStatus(false);
            removeListViewHeader();
            getListView().setPullToRefreshEnabled(false);
            getListView().h = false;
            // The cache read is asynchronous, so userList can still be empty here right after
            // initData.
            getAdapter().setData(userList);
            // The offline toast shows whether or not cached rows exist; the empty view below
            // appears only with no rows.
            if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showShortTextToast(R.string.network_connect_fail);
            }
            if (getAdapter() == null || getAdapter().getCount() < 1) {
                if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(getContext())) {
                    mEmptyView.setErrorText(getString(R.string.network_connect_fail),
                            getString(R.string.click_retry));
                    mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                } else {
                    mEmptyView.setEmptyText(getString(R.string.value_input_search_no_user), "");
                    mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
                }
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);

            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else if (!this.key.equals(key)) {
            this.key = key;
            setPageStatus(false);
            removeListViewHeader();
            addListViewHeader();
            getTipsText().setText("搜索\"" + key + "\"相关的人");
            // With auto false the search waits for a later setSearchKey call.
            if (auto)
                setSearchKey(key);
        }
    }

    /**
     * Stores the term and sets the page status before handing a new RSearchUserList request to
     * setSearchTask.
     */
    public void setSearchKey(String key) {
        this.key = key;
        setPageStatus(true);
        setSearchTask(RSearchUserList.build(key));
    }

    /**
     * With no listener set, item clicks are ignored.
     */
    private OnItemClickListener listener;

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void getItemData(Object obj, int position) {
        if (listener != null) {
            listener.onItemSelected(obj, position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an RDynamicList built from an empty id string; getDefaultUsers replaces it.
        mRequest = RDynamicList.build("");
    }

    @Override
    public void onRequestStart(BRequest request) {
        super.onRequestStart(request);
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        // The two request types are told apart by class; other types only reach the superclass.
        super.onResponseSuccess(request, response);
        if (request instanceof RSearchUserList) {
            getListView().d();
            getListView().setPullToRefreshEnabled(true);
            getListView().h = true;
            // This list from the response is filtered in place and then shown.
            ArrayList<JsonUser> ltUsers = ((DSearchUserList) request.getSuccessResponse()).users;
            // Drops users with empty names; for [A, "", B] the blank at i = 1 is removed, i goes
            // back to 0, and the next pass checks B at index 1.
            for (int i = 0; i < ltUsers.size(); i++) {
                if (TextUtils.isEmpty(ltUsers.get(i).getName())) {
                    ltUsers.remove(i);
                    // the next element has moved to index i
                    i--;
                }
            }
            getAdapter().setData(ltUsers);
        } else if (request instanceof RDynamicList) {
            getListView().d();
            DDynamicList response_dynamic_list = (DDynamicList) request
                    .getSuccessResponse();
            // Final locals so the worker thread can capture them.
            final ArrayList<String> mLtDeleteUserIds = response_dynamic_list.delete_user_ids;
            final ArrayList<JsonUser> mLtSearchUser = response_dynamic_list.update_users;

            // Database work runs on a new thread. It ends with addUsersToDB posting a reload that
            // replaces cacheUsers.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteUsersFromDB(mLtDeleteUserIds, mLtSearchUser);
                }
            }).start();
            userList.clear();
            // userList now refers to the same response list the worker thread is inserting from.
            userList = response_dynamic_list.update_users;
            getAdapter().setData(response_dynamic_list.update_users);
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        super.onResponseFailed(request, response);
        if (request instanceof RSearchUserList) {
            getListView().d();
        } else if (request instanceof RDynamicList) {
            try {
                // Shows the server's "msg"; a missing key or a null response throws, and that is
                // only printed.
                setLoadResult(response.getString("msg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        super.onResponseError(request, error);
        if (request instanceof RSearchUserList) {
            getListView().d();
        } else if (request instanceof RDynamicList) {
            // A transport error shows a fixed failure text, whereas a server failure shows its own
            // message.
            setLoadResult("加载失败");
        }

    }

    /**
     * Ids are joined with a trailing comma: ids 11 and 22 give "11,22,". cacheUsers is filled only
     * after an RDynamicList success, so before that the id string is empty.
     */
    public void getDefaultUsers() {

        StringBuffer ltIds = new StringBuffer("");
        for (int i = 0; i < cacheUsers.size(); i++) {
            ltIds.append(cacheUsers.get(i).getId()).append(",");
        }
        // When offline, no request is sent; the error empty view appears only if nothing is
        // listed.
        if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            if (getAdapter() == null || getAdapter().getCount() < 1) {
                mEmptyView.setErrorText(getString(R.string.network_connect_fail),
                        getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);

            }
            return;
        }

        // Replaces the stored request so later calls send the current id list.
        mRequest = RDynamicList.build(ltIds.toString());
        mBModel.performRequest(mRequest);
    }

    @Override
    public View adapterGetView(int position, final View convertView, ArrayList<? extends BResponse> datas) {
        JsonUser user = (JsonUser) datas.get(position);
        UserItemHolder holder;
        View view = convertView;
        // A null or untagged view is inflated and its child views looked up; otherwise the holder
        // comes from the tag.
        if (view == null || view.getTag() == null) {
            view = getInflater().inflate(R.layout.search_all_tag_item, null);
            holder = new UserItemHolder();
            holder.line = view.findViewById(R.id.line);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.titleText = (TextView) view.findViewById(R.id.title_text);
            holder.headImage = (UserHeadRoundedImageView) view.findViewById(R.id.head_img);
        } else {
            holder = (UserItemHolder) view.getTag();
        }
        // Hides the divider and title and shows the avatar, so each row shows a head image and the
        // user's name.
        holder.line.setVisibility(View.GONE);
        holder.titleText.setVisibility(View.GONE);
        holder.headImage.setVisibility(View.VISIBLE);
        holder.headImage.setUser(user);
        holder.text.setText(user.name);
        return view;
    }


    /**
     * Holds one row's looked-up child views.
     */
    private class UserItemHolder {
        View line;
        TextView titleText;
        UserHeadRoundedImageView headImage;
        TextView text;
    }

    /**
     * Receives the row object and position forwarded by getItemData.
     */
    public interface OnItemClickListener {
        void onItemSelected(Object item, int position);
    }
}
