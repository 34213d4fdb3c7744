/*
 * Shows the users cached for the signed-in account, with a letter bar for jumping through the
 * list. On first becoming visible it reads cached rows tagged with
 * SearchAllUserFragment.TYPE_SEARCH_USER on the EventBus2 queue. It sends their ids in an
 * RDynamicList request through BModel. On success it deletes the returned ids, inserts updated
 * users, re-reads the cache and shows it through sortContact on the UI thread. It shares the cache
 * table and tag with SearchAllUserFragment, so its queries depend on that static being set;
 * pull-to-refresh resends the last request.
 */
package com.sina.weibocamera.ui.activity.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.database.JsonUserCacheHead;
import com.sina.weibocamera.model.database.UserProvider;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.request.DDynamicList;
import com.sina.weibocamera.model.request.RDynamicList;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.QuickContactBar;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.RequestManager;
import com.sina.weibocamera.utils.task.EventBus2;
import com.sina.weibocamera.utils.task.Task;
import com.sina.weibocamera.utils.speeder.BListAdapterPro;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.BViewHolder;
import com.sina.weibocamera.utils.speeder.InjectView;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchPeopleFragment extends BaseFragment implements BasePullToRefresh.RefreshListener,
        QuickContactBar.OnLetterNaviListener, BModel.IModelCallback {

    static final String TAG = SearchPeopleFragment.class.getSimpleName();

    /**
     * Created in onCreate with this fragment as callback, so responses arrive at the three
     * onResponse methods below.
     */
    private BModel mBModel;
    @BindView(R.id.addTopicProgressbar)
    ImageView mAddTopicProgressbar;
    @BindView(R.id.listview)
    PullToRefreshListView mListView;
    /**
     * Created in onCreateView, so it is null before the view exists.
     */
    public BListAdapterPro<PersonViewHolder> mAdapter;
    /**
     * Null until getDataFromNet builds it; onRefresh does nothing while it is null.
     */
    public BRequest mRequest;
    @BindView(R.id.main_quickcontactbar)
    QuickContactBar mQuickContactBar;
    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;
    /**
     * Copy of the last list shown; naviToLetter searches it.
     */
    private ArrayList<JsonUser> listViewObjects = new ArrayList<>();
    /**
     * Ensures the initial cache read happens once per instance.
     */
    private boolean isFirstShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBModel = new BModel(getActivity());
        mBModel.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.people_fragment_layout, null);
        // Fills the @BindView fields through the generated binder; they must be set before the
        // listener and adapter below use mListView.
        ButterKnife.bind(this, view);
        mListView.setOnRefreshListener(this);
        // The adapter builds one PersonViewHolder per row on the list's refreshable view.
        mAdapter = new BListAdapterPro<PersonViewHolder>(this, (ListView) mListView.getRefreshableView()) {
            @Override
            protected PersonViewHolder onCreateViewHolder() {
                return new PersonViewHolder(getContext(), SearchPeopleFragment.this);
            }
        };
        return view;
    }

    /**
     * Joins ids with a trailing comma ("11,22,"); a null or empty list gives an empty id string.
     * It then sends the request through onRefresh.
     */
    public void getDataFromNet(List<JsonUser> mLtSearchUser) {

        StringBuffer ltIds = new StringBuffer("");
        if (mLtSearchUser != null) {
            for (int i = 0; i < mLtSearchUser.size(); i++) {
                ltIds.append(mLtSearchUser.get(i).getId() + ",");
            }
        }
        mRequest = RDynamicList.build(ltIds.toString());
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // When offline, the toast always shows; the error empty view appears only if no rows are
        // listed.
        if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            mListView.d();
            if (mAdapter == null || mAdapter.getCount() < 1) {
                mEmptyView.setErrorText(getString(R.string.network_connect_fail),
                        "");
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);

            }
            return;
        }
        if (mRequest == null) {
            return;
        }
        // Marks the request as a refresh before BModel performs it.
        mRequest.setToRefresh();
        mBModel.performRequest(mRequest);
    }

    @Override
    public void onRequestStart(BRequest request) {

    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        // Only RDynamicList is handled. The delete, insert and reload chain ends in sortContact.
        if (request instanceof RDynamicList) {
            mListView.d();
            DDynamicList response_dynamic_list = (DDynamicList) request
                    .getSuccessResponse();
            final ArrayList<String> mLtDeleteUserIds = response_dynamic_list.delete_user_ids;
            final ArrayList<JsonUser> mLtSearchUser = response_dynamic_list.update_users;
            deleteUsersFromDB(mLtDeleteUserIds, mLtSearchUser);
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        mListView.d();
        // Offline with no rows gives the network-failure empty view; online with no rows gives the
        // no-user view; with rows, nothing changes here.
        if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            if (mAdapter == null || mAdapter.getCount() < 1) {
                mEmptyView.setEmptyText(getString(R.string.network_connect_fail),
                        "");
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);

            }
            return;
        } else if (mAdapter == null || mAdapter.getCount() < 1) {
            mEmptyView.setEmptyText(getString(R.string.value_input_search_no_user),
                    "");
            mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
            mEmptyView.setLoading(false);
            mEmptyView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        mListView.d();
        // Same empty-view choice as onResponseFailed, based on network state and whether rows are
        // shown.
        if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            if (mAdapter == null || mAdapter.getCount() < 1) {
                mEmptyView.setEmptyText(getString(R.string.network_connect_fail),
                        "");
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);

            }
            return;
        } else if (mAdapter == null || mAdapter.getCount() < 1) {
            mEmptyView.setEmptyText(getString(R.string.value_input_search_no_user),
                    "");
            mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
            mEmptyView.setLoading(false);
            mEmptyView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void naviToLetter(int position, Object obj) {

        boolean letterInList = false;
        int section = 0;
        // Position 0 jumps to the top; a String selects the first user whose nameFirstLetter
        // equals it.
        if (position == 0) {
            ((ListView) mListView.getRefreshableView())
                    .setSelection(0);

            mQuickContactBar.invalidate();
        } else if (obj instanceof String) {
            for (int i = 0; i < listViewObjects.size(); i++) {
                String letter = (String) obj;
                if (listViewObjects.get(i).nameFirstLetter
                        .equals(letter)) {
                    letterInList = true;
                    // The selection is one past the match: a letter first found at index 2 selects
                    // row 3.
                    section = i + 1;
                    break;
                }
            }
        }

        // With no match, the list does not scroll.
        if (letterInList) {
            ((ListView) mListView.getRefreshableView())
                    .setSelection(section);

            mQuickContactBar.invalidate();
        }
    }

    static class PersonViewHolder extends BViewHolder {

        @InjectView(R.id.click_layout)
        private RelativeLayout clickLayout;
        @InjectView(R.id.user_head)
        private UserHeadRoundedImageView userHead;
        @InjectView(R.id.item_name)
        private TextView itemName;
        @InjectView(R.id.list_divider)
        private  View listDivider;

        public PersonViewHolder(Context context, Fragment fragment) {

            super(LayoutInflater.from(context).inflate(R.layout.people_list_item_style_search, null), fragment);
        }

        @Override
        protected void onInitiateViews() {
            super.onInitiateViews();
            // The click reads the user from the layout's tag, which updateView sets, and opens
            // that user's url.
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JsonUser mUser = (JsonUser) view.getTag();
                    RequestManager.loadAppUrlRequest(mUser.url, itemView);
                }
            });
        }

        @Override
        public void updateView(Object obj, int position) {
            super.updateView(obj, position);
            // Objects other than JsonUser leave the row unchanged.
            if (obj instanceof JsonUser) {
                JsonUser mUser = (JsonUser) obj;
                clickLayout.setVisibility(View.VISIBLE);
                listDivider.setBackgroundColor(Color.rgb(229,229,229));
                itemName.setText(mUser.getScreen_name());
                clickLayout.setTag(mUser);
                userHead.setUser(mUser);
            }
        }
    }

    /**
     * Shows the list in the order given, which is cursor order; no sorting happens here. It keeps
     * a copy for letter lookup and shows the empty view when no rows remain.
     */
    void sortContact(List<JsonUser> list) {
        listViewObjects.clear();
        listViewObjects.addAll(list);
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
        if (mAdapter == null || mAdapter.getCount() < 1) {
            mEmptyView.setEmptyText(getString(R.string.value_input_search_no_user),
                    "");
            mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
            mEmptyView.setLoading(false);
            mEmptyView.setVisibility(View.VISIBLE);

        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Stamps users with SearchAllUserFragment's tag so they land in the cache this class reads;
     * the reload then goes to sortContact.
     */
    private void addUsersToDB(ArrayList<JsonUser> mLtSearchUser) {
        try {
            for (int i = 0; i < mLtSearchUser.size(); i++) {
                mLtSearchUser.get(i).cacheType = SearchAllUserFragment.TYPE_SEARCH_USER;
                UserProvider.getInstance(getActivity()).insert(mLtSearchUser.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getJsonUserFromDB(false);
    }

    /**
     * Unlike the SearchAllUserFragment version, the looked-up user is deleted without restamping
     * its cacheType. A failure stops the remaining deletes, but the inserts still run.
     */
    private void deleteUsersFromDB(ArrayList<String> arrayList, ArrayList<JsonUser> mLtSearchUser) {
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                JsonUser user = UserProvider.getInstance(getActivity()).query(arrayList.get(i));
                UserProvider.getInstance(getActivity()).delete(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addUsersToDB(mLtSearchUser);
    }

    /**
     * With first true the cached ids are sent to the server; otherwise the rows are shown
     * directly.
     */
    private void getJsonUserFromDB(final boolean first) {
        EventBus2.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String selection = SearchAllUserFragment.SEARCH_KEY + "=?";
                UserProvider provider = UserProvider.getInstance(getActivity());
                String[] selectionArgs = new String[]{
                        SearchAllUserFragment.TYPE_SEARCH_USER
                };
                Cursor cursor = provider.query(selection, selectionArgs, null);
                final ArrayList<JsonUser> users = new ArrayList<JsonUser>();
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            JsonUser user = JsonUserCacheHead.fromCursor(cursor, JsonUser.class);
                            int index = users.size();
                            users.add(index, user);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // If the fragment has no activity, the results are dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // list and network work must run on the main thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (first) {
                            getDataFromNet(users);
                        } else {
                            sortContact(users);
                        }
                    }
                });
            }
        }, Task.Priority.HIGH_IO, "data_base");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first visible transition starts the load; later visibility changes rely on
        // pull-to-refresh.
        if (isFirstShow && isVisibleToUser) {
            isFirstShow = false;
            getJsonUserFromDB(true);
        }
    }
}
