/*
 * Shows a pull-to-refresh list of users for one tab or topic, where the "from" value picks both
 * the request endpoint and the title. onCreate reads the tab id and from type from saved state or
 * intent extras, wires the views, registers an event listener and sets the title. On the first
 * onResume, reload shows the loading background and calls loadUsers("1"). loadUsers builds a URL
 * with since_id and count and runs a RecommendUsersTask. Pull-to-refresh also restarts from type
 * "1", and a load-more listener is attached to the list. RecommendUsersAdapter draws one
 * DiscoverUserItemView per user.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTypeRecommendUser;
import com.sina.weibocamera.ui.activity.ActivityResponseHelper;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.discover.DiscoverUserItemView;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.task.EventBus2;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Request lifecycle callbacks arrive through IModelCallback, and each one is forwarded to
 * ActivityResponseHelper with this activity and a null extra argument.
 */
public class DiscoverRecommendUsersActivity extends BaseActivity
        implements BasePullToRefresh.OnRefreshListener, BModel.IModelCallback {

    @BindView(value = R.id.discover_recommended_users_container)
    PullToRefreshListView mUsersContainer;
    @BindView(value = R.id.background)
    NoDataBackgroundView backgroundView;
    @BindView(value = R.id.actionbar)
    ActionBar titleBar;
    /**
     * Set in onCreate; the adapter's getView uses it to build new row views, so it must be set
     * before the list draws.
     */
    Context context;
    List<JsonDiscoverTypeRecommendUser> users = new ArrayList<JsonDiscoverTypeRecommendUser>();
    public RecommendUsersAdapter adapter;
    /**
     * Sent as the count parameter of every user request.
     */
    private String pageSize = "20";
    /**
     * Sent as since_id; loadUsers clears it to an empty string whenever refreshType is "1".
     */
    String sinceId;
    String pageCursor;
    private int fromType;
    private String tabId;
    /**
     * Built in readArguments, for example from=2 and id "abc" give
     * "discoverRecommendUsersActivityfrom=2id=abc".
     */
    String traceKey;
    private EventListener eventListener;

    /**
     * True until the first onResume, which clears it and calls reload; later resumes only redraw
     * the list.
     */
    Boolean firstLoad = true;

    /***
     *
     * @param from 决定请求的接口和标题
     */
    public static void show(Activity activity, int from, String id, int requestCode) {
        Intent intent = new Intent(activity, DiscoverRecommendUsersActivity.class);
        Bundle bundle = new Bundle();
        // These keys must match the ones that readArguments reads and onSaveInstanceState writes.
        bundle.putString("tab_id", id);
        bundle.putInt("from", from);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);

    }

    // 显示空数据背景或用户列表
    private void toggleEmptyView(boolean isEmpty) {
        // Exactly one of the list and the no-data background is visible at a time.
        if (isEmpty) {
            mUsersContainer.setVisibility(View.GONE);
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            mUsersContainer.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * 重试
     */
    final void reload() {
        // The list is hidden behind the loading background until results arrive; type "1" also
        // resets sinceId so the first page is fetched.
        toggleEmptyView(true);
        backgroundView.showLoading();
        loadUsers("1");
    }

    /**
     * Depends on the bound views and on fromType, so it must run after ButterKnife.bind and
     * readArguments. The focus button shows only when fromType is greater than 1, which covers
     * topic, attention and joined lists but not tab lists.
     */
    public void initViews() {
        adapter = new RecommendUsersAdapter(fromType > 1);

        mUsersContainer.getRefreshableView().setAdapter(adapter);
        mUsersContainer.setOnRefreshListener(this);
        mUsersContainer.setOnLoadMoreListener(1, new LoadMoreListener(this));
        titleBar.mLeftBtn.setOnClickListener(new BackClickListener(this));
        backgroundView.setButtonLisetner(new RetryListener(this));
        // The background's text is the network-failure message with a retry prompt, and its button
        // runs RetryListener.
        backgroundView.setEmptyText(getString(R.string.network_connect_fail), getString(R.string.click_retry));

    }

    /**
     * Reads both intent extras and saved state, using the same keys. When "from" is absent,
     * fromType becomes 0, and a missing tab id shows as "null" in traceKey.
     */
    protected void readArguments(Bundle bundle) {
        tabId = bundle.getString("tab_id");
        fromType = bundle.getInt("from");
        traceKey = "discoverRecommendUsersActivity" + "from=" + fromType + "id=" + tabId;
    }

    /**
     * Endpoint choice: fromType 1 sends tid to the tab endpoint; 2, 3 and anything else send
     * topic_id to the topic, attention and joined-users endpoints in turn. refreshType must be
     * non-null because equals is called on it.
     */
    public void loadUsers(String refreshType) {
        // Any refreshType other than "1" keeps the current sinceId, so the request continues from
        // where the last one stopped.
        if (refreshType.equals("1")) {
            sinceId = "";
        }
        com.garlavik.library.network.request.params.RequestParams params = new com.garlavik.library.network.request.params.RequestParams();
        String url;
        if (fromType == 1) {
            params.put("tid", tabId);
            params.put("since_id", sinceId);
            params.put("count", pageSize);
            url = RequestBuilder.build(ApiConstants.URL_TAB_RECOMMEND_USERS, params);
        } else {
            params.put("topic_id", tabId);
            params.put("since_id", sinceId);
            params.put("count", pageSize);
            if (fromType == 2) {
                url = RequestBuilder.build(ApiConstants.URL_TOPIC_RECOMMEND_USERS, params);
            } else if (fromType == 3) {
                url = RequestBuilder.build(ApiConstants.URL_ATTENTION_USERS, params);
            } else {
                url = RequestBuilder.build(ApiConstants.URL_JOINED_USERS, params);
            }

        }
        RecommendUsersTask task = new RecommendUsersTask(this, url, refreshType);
        task.execute();
    }

    public void registerEventListener() {
        // Each call registers a new listener, so this must run only once per activity. onDestroy
        // unregisters it.
        eventListener = new EventListener(this);
        EventBus2.getInstance().register(eventListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(eventListener);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab id and from type survive recreation. The list contents and sinceId are not
        // saved, and firstLoad starts true again, so the first page is fetched again.
        super.onSaveInstanceState(outState);
        outState.putString("tab_id", tabId);
        outState.putInt("from", fromType);
    }

    public void onActionBarLeftButtonClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_discover_recommed_users);
        ButterKnife.bind(this);
        StatisticsManager.onEvent(context, null, null);

        // Saved state takes priority over the intent. When neither has data, tabId stays null and
        // fromType stays 0.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                readArguments(getIntent().getExtras());
            }
        }
        initViews();

        registerEventListener();
        // Types 1 and 2 share a title. Any value outside 1–4 leaves the action bar title
        // unchanged.
        if (fromType == 1) {
            titleBar.setTitle(R.string.discover_recommened_users_title_name);
        } else if (fromType == 2) {
            titleBar.setTitle(R.string.discover_recommened_users_title_name);
        } else if (fromType == 3) {
            titleBar.setTitle(R.string.attention_users_list_title_name);
        } else if (fromType == 4) {
            titleBar.setTitle("参与用户");
        }

    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always starts over from the first page.
        loadUsers("1");
    }

    @Override
    public void onRequestStart(BRequest request) {
        ActivityResponseHelper.handleStart(request, this, null);
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        ActivityResponseHelper.handleSuccess(request, response, this, null);

    }

    @Override
    public void onResponseError(BRequest request, Exception exception) {
        ActivityResponseHelper.handleError(request, exception, this, null);
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        ActivityResponseHelper.handleFailed(request, response, this, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created in onCreate, so it is normally set here; every return to the
        // foreground redraws the visible rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The first page is asked for once, when the screen first shows.
        if (firstLoad) {
            firstLoad = false;
            reload();
        }
    }

    /**
     * Keeps its own user list, separate from the activity's users field. getItem always returns
     * null and getItemId always returns 0, so rows cannot be looked up through the adapter.
     */
    public class RecommendUsersAdapter extends BaseAdapter {

        List<JsonDiscoverTypeRecommendUser> users = new ArrayList<JsonDiscoverTypeRecommendUser>();

        private boolean showFocusButton = false;

        public RecommendUsersAdapter(boolean showFocusButton) {
            this.showFocusButton = showFocusButton;
        }

        /**
         * Replaces the contents in place. The list field starts non-null, so the check passes, and
         * a null argument throws only after the old contents have been cleared.
         */
        public void setUsers(List<JsonDiscoverTypeRecommendUser> users) {
            if (this.users != null) {
                this.users.clear();
                this.users.addAll(users);
            }

        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscoverUserItemView userItemView = null;
            // A recycled row is reused only if it is a DiscoverUserItemView. reset runs before the
            // new user is set, so state left over from the row's previous user does not carry
            // over.
            if ((convertView != null) && (convertView instanceof DiscoverUserItemView)) {
                userItemView = (DiscoverUserItemView) convertView;
            } else {
                userItemView = new DiscoverUserItemView(context);
            }
            userItemView.reset();
            userItemView.setShowFocusButton(showFocusButton);
            userItemView.setUser(users.get(position));
            return userItemView;
        }

    }

}
