/*
 * Runs a topic search screen in two modes. With no query, it lists up to five hot topics fetched
 * from the server, followed by the user's recent searches read from a local table. With a query,
 * it pages through server search results 20 at a time. Refresh, empty-view retry and load-more all
 * go through initData or setSearchKey. getJsonTopicFromDB resets the search state and ends in
 * setDefaultListData, which merges hotTopicList and cacheTopics into the adapter. Tapping a row
 * either records it in history and opens the topic, or returns it to the calling activity,
 * depending on whether isMainSearch was called.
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

import com.garlavik.library.framework.cache.CacheCallback;
import com.garlavik.library.framework.cache.CacheManager;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.controller.net.request.JsonRequest;
import com.sina.weibocamera.controller.net.response.ApiResponse;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.model.database.TopicProvider;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.model.json.SearchHotTopic;
import com.sina.weibocamera.model.json.SearchTopicList;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.activity.camera.tagpoint.TagData;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseLoadMoreAdapter.OnLoadMoreListener {

    /**
     * Caps how many hot topics are kept: with 8 returned, max in getHotTopics is 5, and only the
     * first five are shown and cached.
     */
    private static final int HOT_TOPIC_MAX = 5;

    /**
     * Column queried in the history table; it matches the topic_search_cache field set on each
     * inserted topic.
     */
    public static String SEARCH_KEY = "topic_search_cache";
    /**
     * Value stored in that column. initData appends the current user id, so each user reads and
     * writes only rows tagged with their own value. Because it is static, every instance sees the
     * last value written.
     */
    public static String TYPE_SEARCH_TAG = "TYPE_SEARCH_TAG_";

    /**
     * CacheManager key under which the trimmed hot-topic list is stored, and from which it is read
     * back when offline or after a request error.
     */
    private static String HOT_TOPIC_CACHE = "key_hot_cache";

    /**
     * Header row with the "search for ..." prompt; it is attached to mListView only while a typed
     * query waits to be submitted.
     */
    private View header;
    private HeaderHolder mHeaderHolder;

    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;


    private TopicsAdapter mTopicsAdapter;
    /**
     * Server search state for the current query. Null means no search result is held, which the
     * load-more and empty-view checks rely on.
     */
    private SearchTopicList mCurrentSearchTopicList;
    /**
     * Can be replaced by a cache read that yields null, which is why the code that reads it tests
     * for null.
     */
    private ArrayList<JsonTopic> hotTopicList = new ArrayList<>();
    /**
     * Recent searches with the newest first. setCacheTopic trims the list to 30, and only the
     * first entry carries the "cache" flag.
     */
    private ArrayList<JsonTopic> cacheTopics = new ArrayList<>();
    /**
     * Current query; empty means the default hot-plus-history list is showing.
     */
    private String mSearchKey;
    /**
     * Chooses what a row tap does; it stays false unless isMainSearch() is called.
     */
    private boolean isMainSearch = false;

    /**
     * Fetches hot topics, keeps the first five in hotTopicList and the cache, and then loads
     * history on both success and failure, so the default list is rebuilt either way.
     */
    private void getHotTopics() {
        RequestParams params = new RequestParams();
        String urlString = RequestBuilder.build(ApiConfig.baseUrl + "/topic/gethot", params);
        new JsonRequest<SearchHotTopic>(urlString) {
            @Override
            protected void onSuccess(ApiResponse<SearchHotTopic> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                SearchHotTopic mSearchHotTopic = response.data;
                if (mSearchHotTopic != null) {
                    ArrayList<JsonTopic> topicsFromNet = mSearchHotTopic.getHotTopics();
                    // max = min(size, 5); for example, 3 topics give 3 and 12 give 5.
                    int max = topicsFromNet.size() > HOT_TOPIC_MAX ? HOT_TOPIC_MAX : topicsFromNet.size();
                    if (max >= 1) {
                        // Flagging the first topic makes the adapter draw the hot section title
                        // above it.
                        topicsFromNet.get(0).setType("hot");
                    }

                    if (hotTopicList == null) {
                        hotTopicList = new ArrayList<>();
                    }
                    hotTopicList.clear();
                    for (int i = 0; i < max; i++) {
                        hotTopicList.add(topicsFromNet.get(i));
                    }
                    // Cached so that initData and onError can show the same list offline.
                    CacheManager.getInstance().put(HOT_TOPIC_CACHE, hotTopicList);
                }

                getJsonTopicFromDB();
            }

            @Override
            protected void onError(Exception e) {
                // On failure, falls back to the last cached list, which is null if nothing was
                // cached.
                hotTopicList = (ArrayList<JsonTopic>) CacheManager.getInstance().get(HOT_TOPIC_CACHE);
                getJsonTopicFromDB();
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // With no query, reloads hot topics and history; otherwise restarts the search from the
        // first page, since since_id "0" marks a fresh search.
        if (TextUtils.isEmpty(mSearchKey)) {
            initData();
        } else {
            setSearchKey(mSearchKey, "0");
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the current one using the server's since id; nothing happens
        // until a first search page has been received.
        if (mCurrentSearchTopicList != null) {
            setSearchKey(mSearchKey, mCurrentSearchTopicList.getSinceId());
        }
    }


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

    static class HeaderHolder {
        @BindView(R.id.tips_text)
        TextView mTipsText;

        HeaderHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    class TopicsAdapter extends BaseLoadMoreAdapter<JsonTopic> {

        public TopicsAdapter(Context context, AbsListView absListView) {
            super(context, absListView);
        }

        /**
         * Reuses a row's holder from its tag. A section title and divider appear only above rows
         * flagged "hot" or "cache", and the delete icon appears only on the history title row.
         */
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a tag has no holder, so it is inflated again, as for a null
            // view.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_all_tag_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JsonTopic jsonTopic = (JsonTopic) getItem(position);
            if (jsonTopic.getType().equals("hot")) {
                holder.mLine.setVisibility(View.VISIBLE);
                holder.mTitleText.setVisibility(View.VISIBLE);
                holder.mTitleText.setText("大家都在搜");
                holder.mDelete.setVisibility(View.GONE);
            } else if (jsonTopic.getType().equals("cache")) {
                holder.mLine.setVisibility(View.VISIBLE);
                holder.mTitleText.setVisibility(View.VISIBLE);
                holder.mTitleText.setText("最近搜索");
                holder.mDelete.setVisibility(View.VISIBLE);
            } else {
                holder.mLine.setVisibility(View.GONE);
                holder.mTitleText.setVisibility(View.GONE);
                holder.mDelete.setVisibility(View.GONE);
            }

            // Delete empties the whole history table and the in-memory list, then redraws the
            // default list with only hot topics left.
            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TopicProvider.getInstance(SearchTopicFragment.this.getContext()).clearTable();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    cacheTopics.clear();
                    setDefaultListData();
                }
            });
            // The avatar is hidden on every topic row.
            holder.mHeadImg.setVisibility(View.GONE);
            holder.mText.setText(jsonTopic.gettTitle());
            return convertView;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_main_tag_layout, null);
        ButterKnife.bind(this, view);
        // The header is inflated once and kept, so that initStatus can attach and detach the same
        // view.
        header = inflater.inflate(R.layout.search_all_fragment_headview, null);
        mHeaderHolder = new HeaderHolder(header);
        mHeaderHolder.mTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initStatus stores the query text as the tag; tapping the prompt runs that search
                // and hides the keyboard.
                String tag = (String) v.getTag();
                searchKey(tag);
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the parent's adapter, so the position takes the header row
                // into account when it is attached.
                JsonTopic topic = (JsonTopic) parent.getAdapter().getItem(position);
                // In main search, the topic is recorded in history and opened. Otherwise it is
                // returned as a topic tag result with TAGNAME, TAGTYPE and TAGID extras, and the
                // activity closes.
                if (isMainSearch) {
                    setCacheTopic(topic);
                    TopicActivity.show(getActivity(), topic.gettTitle(), topic.gettId());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("TAGNAME", topic.gettTitle());
                    intent.putExtra("TAGTYPE", TagData.TagType.topic.toString());
                    intent.putExtra("TAGID", topic.gettId());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        });

        mTopicsAdapter = new TopicsAdapter(getActivity(), mListView);
        mTopicsAdapter.setLoadMoreListener(this);
        // Load-more stays off until a search page reports that a next page exists.
        mTopicsAdapter.setLoadMoreEnabled(false);
        mListView.setAdapter(mTopicsAdapter);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Retry acts only while the empty view is shown.
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    onRefresh();
                }
            }
        });

        initData();

        return view;
    }


    private void initData() {
        // Stamps the per-user history tag before any read or write. It then loads hot topics from
        // the network, or from the cache when offline, and every path ends in getJsonTopicFromDB.
        TYPE_SEARCH_TAG = "TYPE_SEARCH_TAG_" + CameraApplication.instance.getUserId();
        mTopicsAdapter.setLoadMoreEnabled(false);
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            CacheManager.getInstance().getAsync(HOT_TOPIC_CACHE, new CacheCallback<ArrayList<JsonTopic>>() {
                @Override
                public void onError(Exception e) {
                    getJsonTopicFromDB();
                }

                @Override
                public void onSuccess(ArrayList<JsonTopic> value) {
                    hotTopicList = value;
                    getJsonTopicFromDB();
                }
            });
            // History is requested here as well as from the cache callback, so when offline it is
            // loaded twice, the second time with the cached hot topics in place.
            getJsonTopicFromDB();
        } else {
            getHotTopics();
        }

    }

    /**
     * Shows hot topics followed by history. When both are empty, the list is emptied and the
     * network-error page appears only if offline.
     */
    private void setDefaultListData() {
        // Each caller reaches this point after its data has arrived, so any running refresh
        // spinner ends here.
        mSwipeRefreshLayout.setRefreshing(false);
        if ((hotTopicList == null || hotTopicList.size() == 0) && (cacheTopics == null || cacheTopics.size() == 0)) {
            mTopicsAdapter.clear();
            mTopicsAdapter.notifyDataSetChanged();
            // 网络异常 展示网路异常页面
            if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                mEmptyView.setNetworkText("糟糕，网络好像链接不上了", "重试");
                mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                mEmptyView.updateState(false);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            // When offline but with content still available, the user gets a toast instead of the
            // error page.
            if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
            }
            // Hot topics go first, then history; the "hot" and "cache" flags on each section's
            // first item place the section titles.
            ArrayList<JsonTopic> allTopics = new ArrayList<>();
            if (hotTopicList != null) {
                allTopics.addAll(hotTopicList);
            }
            if (cacheTopics != null) {
                allTopics.addAll(cacheTopics);
            }
            mTopicsAdapter.setData(allTopics);
        }
    }


    public void initStatus(String string) {
        // Empty text drops the header and restores history. Non-empty text clears the list and
        // shows a header that offers to search for that text.
        if (TextUtils.isEmpty(string)) {
            // The adapter is detached around the header change, because older Android versions
            // reject addHeaderView once an adapter is set.
            mListView.setAdapter(null);
            mListView.removeHeaderView(header);
            mListView.setAdapter(mTopicsAdapter);
            getJsonTopicFromDB();
        } else {
            // The header count check stops the header being added twice on repeated calls.
            if (mListView.getHeaderViewsCount() == 0) {
                mListView.setAdapter(null);
                mListView.addHeaderView(header);
                mListView.setAdapter(mTopicsAdapter);
            }
            mTopicsAdapter.clear();
            mTopicsAdapter.notifyDataSetChanged();
            mHeaderHolder.mTipsText.setText("搜索\"" + string + "\"相关的话题");
            // The tag carries the raw query to the header's click listener.
            mHeaderHolder.mTipsText.setTag(string);
        }
        mTopicsAdapter.setLoadMoreEnabled(false);
    }

    public void searchKey(String searchKey) {
        // An empty query reloads history, and getJsonTopicFromDB also resets mSearchKey to empty;
        // any other query starts at the first page.
        mSearchKey = searchKey;
        if (TextUtils.isEmpty(mSearchKey)) {
            getJsonTopicFromDB();
        } else {
            setSearchKey(mSearchKey, "0");
        }
    }

    private void setSearchKey(String searchKey, final String sinceId) {
        // sinceId "0" starts a new search with the spinner on and load-more off. Any other value
        // fetches the page after that id. Each request asks for 20 results.
        if ("0".equals(sinceId)) {
            mSwipeRefreshLayout.setRefreshing(true);
            mTopicsAdapter.setLoadMoreEnabled(false);
        }
        RequestParams params = new RequestParams();
        params.put("searchtext", searchKey);
        params.put("since_id", sinceId);
        params.put("count", 20);
        String urlString = RequestBuilder.build(ApiConfig.baseUrl + "/search/topic", params);

        new JsonRequest<SearchTopicList>(urlString) {
            @Override
            protected void onSuccess(ApiResponse<SearchTopicList> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                mTopicsAdapter.finishLoadMore();

                SearchTopicList topicList = response.data;
                // A follow-up page is appended to both the held result and the adapter. A first
                // page, or a follow-up arriving when no result is held, replaces them. For
                // example, a first page of 20 with have_next_page true enables load-more, and
                // onLoadMore then appends the next 20.
                if (!sinceId.equals("0") && mCurrentSearchTopicList != null) {
                    if (topicList != null) {
                        mCurrentSearchTopicList.getTopics().addAll(topicList.getTopics());
                        mCurrentSearchTopicList.setHaveNextPage(topicList.getHave_next_page());
                        mCurrentSearchTopicList.setSinceId(topicList.getSinceId());
                        mTopicsAdapter.appendData(topicList.getTopics());
                    }
                } else {
                    mCurrentSearchTopicList = topicList;
                    if (mCurrentSearchTopicList != null) {
                        mTopicsAdapter.setData(mCurrentSearchTopicList.getTopics());
                    }
                }

                // Null is possible only when the replace branch got no data, so the empty page is
                // shown.
                if (mCurrentSearchTopicList == null) {
                    mEmptyView.setEmptyText("一片荒芜，要不去别处看看", "");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                    mEmptyView.updateState(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    if (mEmptyView.getVisibility() == View.VISIBLE) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    if (mCurrentSearchTopicList.getHaveNextPage()) {
                        mTopicsAdapter.setLoadMoreEnabled(true);
                    } else {
                        mTopicsAdapter.setLoadMoreEnabled(false);
                    }
                    // Results replace the header prompt, so the header is removed with the same
                    // adapter detach as in initStatus.
                    if (mListView.getHeaderViewsCount() == 1) {
                        mListView.setAdapter(null);
                        mListView.removeHeaderView(header);
                        mListView.setAdapter(mTopicsAdapter);
                    }
                }
            }

            @Override
            protected void onError(Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                mTopicsAdapter.finishLoadMore();
                // Offline: a failed first search with no result held shows the network page;
                // otherwise the current results stay and a toast explains. Online failures show
                // the empty page only in that same first-search case.
                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                    if (mCurrentSearchTopicList == null && sinceId.equals("0")) {
                        mEmptyView.setNetworkText("糟糕，网络好像链接不上了", "重试");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                        mEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (mCurrentSearchTopicList == null && sinceId.equals("0")) {
                        mEmptyView.setEmptyText("一片荒芜，要不去别处看看", "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    private void getJsonTopicFromDB() {
        // Leaves search mode by clearing the held result and the query. It then reads this user's
        // history rows on a background task and redraws the default list when they arrive.
        mCurrentSearchTopicList = null;
        mSearchKey = "";
        TaskExecutor.getInstance().execute(new BackgroundTask<Void, Void, List<JsonTopic>>() {
            @Override
            protected List<JsonTopic> doInBackground(Void... params) {
                List<JsonTopic> list = null;
                try {
                    // Errors are only printed, leaving list null; the post step then treats
                    // history as empty.
                    list = TopicProvider.getInstance(getActivity()).queryForEq(SEARCH_KEY, TYPE_SEARCH_TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<JsonTopic> jsonTopics) {
                super.onPostExecute(jsonTopics);
                mSwipeRefreshLayout.setRefreshing(false);
                cacheTopics = (ArrayList<JsonTopic>) jsonTopics;
                if (cacheTopics != null) {
                    // After the rows are reversed, the first entry gets the "cache" flag that
                    // titles the history section.
                    Collections.reverse(cacheTopics);
                    if (cacheTopics != null && cacheTopics.size() > 0) {
                        cacheTopics.get(0).setType("cache");
                    }
                }
                setDefaultListData();
            }
        }, TaskConfig.Priority.HIGH_IO, "data_base");
    }

    public void setCacheTopic(final JsonTopic jsonTopic) {
        // Works on a clone, so the flag changes below do not touch the tapped list item. Entries
        // with a matching title leave cacheTopics, the clone goes to the front, the list is cut to
        // 30 and the flags are reset. Table deletes and the insert then run in the background.
        final JsonTopic topic = jsonTopic.clone();
        final List<JsonTopic> removeList = new ArrayList<>();
        final List<JsonTopic> list = new ArrayList<>();
        // Iterating backwards keeps indexes valid while removing; for example, titles [A,B,A] with
        // A tapped remove index 2 and then index 0, leaving [B].
        for (int i = cacheTopics.size() - 1; i >= 0; i--) {
            if (topic.gettTitle().equals(cacheTopics.get(i).gettTitle())) {
                cacheTopics.remove(i);
                try {
                    TopicProvider.getInstance(getActivity()).delete(topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cacheTopics.add(0, topic);
        list.addAll(cacheTopics);
        for (int i = 0; i < list.size(); i++) {
            // Positions 30 and beyond are collected for removal; with 31 entries after the insert,
            // only the oldest, at index 30, goes.
            if (i >= 30) {
                removeList.add(list.get(i));
            }
        }
        // Only index 0 keeps "cache", so the history title appears once, and the former first
        // entry loses its flag.
        for (int i = 0; i < cacheTopics.size(); i++) {
            if (i == 0) {
                cacheTopics.get(i).setType("cache");
            } else {
                cacheTopics.get(i).setType("");
            }
        }
        cacheTopics.removeAll(removeList);
        // The list is redrawn only while the default view is showing; during a search, the change
        // stays in memory.
        if (TextUtils.isEmpty(mSearchKey)) {
            setDefaultListData();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] params) throws IOException, ApiException {
                try {
                    for (int i = 0; i < removeList.size(); i++) {
                        JsonTopic removeTopic = removeList.get(i);
                        TopicProvider.getInstance(getActivity()).delete(removeTopic);
                    }
                    // Tagging the clone with the per-user value makes its row visible to the query
                    // in getJsonTopicFromDB.
                    topic.topic_search_cache = TYPE_SEARCH_TAG;
                    TopicProvider.getInstance(getActivity()).insert(topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    public void isMainSearch() {
        // Switches row taps to the open-and-record behaviour; nothing sets the flag back to false.
        isMainSearch = true;
    }
}
