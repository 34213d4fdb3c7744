/*
 * Shows a pull-to-refresh grid of recommended pictures for one tab. onCreate wires the grid,
 * action bar and empty view, then reads the tab id from the intent and posts a
 * RecommendPicsLoadEvent on EventBus2. When the intent has a data URI, its "type" parameter
 * replaces any tab_id extra. loadPics starts a RecommendPicsRequest in mode "1" (empty since_id)
 * or mode "2" (stored sinceId). Tapping a picture opens FeedListActivity with the feeds list and
 * the same request parameters.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.StatisticsController;
import com.sina.weibocamera.controller.request.RequestBuilder;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.feed.FeedListActivity;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshGridView;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.discover.DiscoverRecommendPicsItem;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.DensityUtil;
import com.sina.weibocamera.utils.bus.EventBus2;

import java.util.ArrayList;
import java.util.List;

public class DiscoverRecommendPicsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        BasePullToRefresh.RefreshListener {

    PullToRefreshGridView picsContainer; // 显示图片容器(网格view)
    NoDataBackgroundView noDataView; // 无数据view

    PicsAdapter adapter;
    private ActionBar actionBar;

    private boolean fromQuery;

    Context context;

    Boolean enabled = true;

    /**
     * Cursor sent as since_id in mode "2"; it is also handed on to FeedListActivity.
     */
    String sinceId;
    private String pageCount = "20";
    private String tabId;

    /**
     * Built from tabId in readArguments; with no tab the key ends in "null".
     */
    String cacheKey;
    String unusedKey;

    /**
     * Read by onItemClick by grid position, so it must hold the same items in the same order as
     * the adapter.
     */
    List<JsonFeed> feeds;

    // 获取intent中的参数
    private void readIntentType(Intent intent) {
        String type = intent.getData() != null ? intent.getData().getQueryParameter("type") : null;
        if (!TextUtils.isEmpty(type)) {
            fromQuery = true;
        }
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            picsContainer.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            picsContainer.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the grid behind the loading view before requesting page one.
     */
    final void refreshFirstPage() {
        setEmptyVisible(true);
        noDataView.showLoading();
        loadPics("1");
    }

    /**
     * Sets up views only and makes no request, so tabId need not be known yet.
     */
    public void initViews() {
        picsContainer = (PullToRefreshGridView) findViewById(R.id.discover_recommended_pics_container);
        adapter = new PicsAdapter();
        ((GridView) picsContainer.getRefreshableView()).setAdapter(adapter);
        ((GridView) picsContainer.getRefreshableView()).setOnItemClickListener(this);
        ((GridView) picsContainer.getRefreshableView()).setHorizontalSpacing((int) DensityUtil.dpToPx(2.0F));
        ((GridView) picsContainer.getRefreshableView()).setVerticalSpacing((int) 2);
        picsContainer.setOnRefreshListener(this);
        picsContainer.setLoadMoreListener(1, new RecommendPicsLoadMoreListener(this));

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.mLeftBtn.setOnClickListener(new RecommendPicsBackListener(this));

        noDataView = (NoDataBackgroundView) findViewById(R.id.background);
        noDataView.setButtonLisetner(new RecommendPicsRetryListener(this));

    }

    /**
     * tabId is sent both as tid and as ctgid. Mode "1" sends an empty since_id and mode "2" sends
     * the stored cursor.
     */
    public void loadPics(String mode) {
        RequestParams param = new RequestParams();
        param.put("tid", tabId);
        param.put("count", pageCount);
        param.put("ctgid", tabId);
        if (mode.equals("1")) {
            param.put("since_id", "");
        } else if (mode.equals("2")) {
            param.put("since_id", sinceId);
        }
        String url = RequestBuilder.build(ApiConstants.DISCOVER_RECOMMEND_PICS, param);
        RecommendPicsRequest task = new RecommendPicsRequest(this, url, mode);
        task.start(this);

    }

    /**
     * Copies the URI's "type" parameter into the tab_id extra first, so a deep link and an
     * explicit extra are read the same way.
     */
    public void readArguments() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            intent.putExtra("tab_id", intent.getData().getQueryParameter("type"));
        }
        tabId = intent.getStringExtra("tab_id");
        if (tabId == null) {
            readIntentType(intent);
        }
        cacheKey = "discoverRecommendPicsActivity" + tabId;
    }

    public void loadSettings() {
        // Posts an event carrying this activity; loading is left to whatever subscribes to it.
        EventBus2.getInstance().post(new RecommendPicsLoadEvent(this));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        StatisticsController.reportEvent(context, null, null);
        setContentView(R.layout.activity_discover_recommended_pics);
        // Views are set up and the tab is read before the load event is posted, so a handler of
        // the event can use both.
        initViews();
        readArguments();
        loadSettings();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The bundle repeats the parameters that loadPics sends in mode "2", along with the screen
        // title.
        if (feeds != null && feeds.get(arg2) != null && feeds.get(arg2).getStatus() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("tid", tabId);
            bundle.putString("since_id", sinceId);
            bundle.putString("count", pageCount);
            bundle.putString("ctgid", tabId);
            bundle.putString("title", getString(R.string.discover_recommened_pics_title_name));
            FeedListActivity.show(this, null, feeds, feeds.get(arg2), false, ApiConstants.DISCOVER_RECOMMEND_PICS,
                    bundle);
        }

    }

    @Override
    public void onRefresh() {
        // Pulling down always reloads the first page.
        loadPics("1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when the user returns to this screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class PicsAdapter extends BaseAdapter {
        private List<JsonFeed> feedList = new ArrayList<JsonFeed>();

        /**
         * Replaces the rows with a copy of itemArray's contents, so later changes to the caller's
         * list don't show until setFeeds runs again.
         */
        public void setFeeds(List<JsonFeed> itemArray) {
            if (feedList != null) {
                feedList.clear();
                feedList.addAll(itemArray);
            }
        }

        @Override
        public int getCount() {
            return feedList.size();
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
            // Only DiscoverRecommendPicsItem views are reused, after resetPicContent clears the
            // old picture; otherwise a new item is built for the feed. context is the activity
            // field set in onCreate.
            if (convertView != null && convertView instanceof DiscoverRecommendPicsItem) {
                ((DiscoverRecommendPicsItem) convertView).resetPicContent();
                ((DiscoverRecommendPicsItem) convertView).bindFeed(feedList.get(position));
            } else {
                convertView = new DiscoverRecommendPicsItem(context, feedList.get(position));
            }
            return convertView;
        }
    }

}
