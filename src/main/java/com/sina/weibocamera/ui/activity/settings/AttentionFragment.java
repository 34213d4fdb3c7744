/*
 * Shows a refreshable, paged list of users for the user passed in the arguments, fetched from the
 * "/friendships/list" endpoint. onCreateView wires the adapter and pull-to-refresh, then calls
 * onRefresh for the first load. onRefresh creates fresh params and replaces the list, while
 * onLoadMore reuses the same params object, whose since id each successful response advances.
 * Success and failure both stop the progress indicators, and while the list is empty they switch
 * the background view to a no-data or no-network state. The topic type never issues a request.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.JsonRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.request.GetFollowUserParams;
import com.sina.weibocamera.model.response.DUserList;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.adapter.UserListAdapter;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.speeder.ToastUtils;

public class AttentionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseLoadMoreAdapter.OnLoadMoreListener {
    /**
     * Type values stored under KEY_TYPE, with TYPE_USER equal to 2. Only TYPE_TOPIC is ever
     * tested, so any other value loads users, including the 0 read from a missing key.
     */
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_USER = TYPE_TOPIC + 1;

    public static final String KEY_TYPE = "key_type";
    public static final String KEY_USER = "key_user";

    /**
     * The user may be null, in which case onCreate leaves mUserId unset.
     */
    public static AttentionFragment build(int type, JsonUser user) {
        AttentionFragment attentionFragment = new AttentionFragment();
        Bundle args = AttentionFragment.getArguments(type, user);
        attentionFragment.setArguments(args);
        return attentionFragment;
    }

    private static Bundle getArguments(int type, JsonUser user) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putSerializable(KEY_USER, user);
        return bundle;
    }

    private int mType;
    private JsonUser mUser;
    private String mUserId;

    @BindView(R.id.background)
    NoDataBackgroundView mEmptyView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.listview)
    ListView mAttentionListView;
    /**
     * onRefresh replaces this object and onLoadMore reuses it. It stays null until the first
     * onRefresh of a non-topic fragment.
     */
    private GetFollowUserParams mAttentionUserParams;
    
    private UserListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, mType stays 0 and mUser stays null, so the fragment still requests a
        // list with a null user id.
        if (args == null) {
            return;
        }

        mType = args.getInt(KEY_TYPE);
        mUser = (JsonUser) args.getSerializable(KEY_USER);
        if (mUser != null) {
            mUserId = mUser.getId();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_attention_list, null);
        ButterKnife.bind(this, root);
        // The retry button requests only when the network is up. Offline, it shows the same
        // network toast used on failure.
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                if (!NetworkUtils.isNetworkAvailable(CameraApplication.context)) {
                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                } else {
                    onRefresh();
                }
            }
        });

        mAdapter = new UserListAdapter(getActivity(), mAttentionListView);
        mAttentionListView.setAdapter(mAdapter);
        mAdapter.setLoadMoreListener(this);
        mAdapter.setLoadMoreEnabled(false);
        
        mRefreshLayout.setColorSchemeResources(R.color.refresh_color);
        mRefreshLayout.setOnRefreshListener(this);
        // The spinner shows at once and the first load starts; for the topic type, onRefresh turns
        // the spinner off again straight away.
        mRefreshLayout.setRefreshing(true);
        onRefresh();
        return root;
    }

    /**
     * With append false the adapter's list is replaced; with true the page is added to its end.
     * The spinner is shown in both cases, including load-more.
     */
    private void doGetAttentionList(RequestParams params, final boolean append) {
        mRefreshLayout.setRefreshing(true);

        String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/friendships/list", params);
        new JsonRequest<DUserList>(url) {
            @Override
            protected void onSuccess(ApiResponse<DUserList> response) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.finishLoadMore();

                // update view
                DUserList data = response.data;
                // A response without data leaves the list and the load-more flag unchanged. The
                // empty state appears only when nothing is listed yet.
                if (data == null) {
                    if (mAdapter == null || mAdapter.getCount() < 1) {
                        mEmptyView.setEmptyText(CameraApplication.context.getString(R.string.follows_no_data), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lazy);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                if (data.isHaveNextPage()) {
                    mAdapter.setLoadMoreEnabled(true);
                } else {
                    mAdapter.setLoadMoreEnabled(false);
                }

                // A refresh replaces the list and hides any empty or error state left from an
                // earlier attempt; appended pages leave that view as it is.
                if (!append) {
                    mEmptyView.setVisibility(View.GONE);
                    mAdapter.setList(data.list);
                } else {
                    mAdapter.addList(data.list);
                }

                if(mType != TYPE_TOPIC){
                    // Carries this page's since id into the shared params, so the next onLoadMore
                    // asks for the page after it. onRefresh drops it by making new params.
                    mAttentionUserParams.setSinceId(data.getSinceId());
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(Exception e) {
                mRefreshLayout.setRefreshing(false);
                mAdapter.finishLoadMore();

                // Offline with an empty list, the network state appears with a retry prompt;
                // offline with items, only a toast shows and the list stays. Online failures show
                // the no-data state when the list is empty and otherwise change nothing.
                if (!NetworkUtils.isNetworkAvailable(CameraApplication.context)) {
                    if (mAdapter == null || mAdapter.getCount() < 1) {
                        mEmptyView.setNetworkText(CameraApplication.context.getString(R.string.network_connect_fail), CameraApplication.context.getString(R.string.click_retry));
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    }
                } else {
                    if (mAdapter == null || mAdapter.getCount() < 1) {
                        mEmptyView.setEmptyText(CameraApplication.context.getString(R.string.follows_no_data), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lazy);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // The topic type loads nothing and only turns the spinner off. Other types start again
        // from the first page with new params for mUserId.
        if (mType != TYPE_TOPIC) {
            mAttentionUserParams = new GetFollowUserParams(mUserId);
            doGetAttentionList(mAttentionUserParams, false);
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Reuses the params advanced by the last success. Load-more is enabled only after a
        // success, which needs onRefresh to have created them.
        if (mType != TYPE_TOPIC) {
            doGetAttentionList(mAttentionUserParams, true);
        }
    }
}
