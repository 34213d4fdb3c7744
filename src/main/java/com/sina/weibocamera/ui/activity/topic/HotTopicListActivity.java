/*
 * Shows a paged list of hot topics, first from a cached copy and then from the network, with
 * pull-to-refresh and load-more. onCreate sets up the adapter and a loading empty view, starts an
 * async cache read and asks for the first page with since id 0. getDataFromNet either replaces
 * mHotTopicList or appends a page to it, sets load-more from the response's next-page flag, shows
 * or hides the empty view by the adapter's row count, and writes the held list to the cache.
 * onRefresh reloads from since id 0 and onLoadMore continues from the held list's since id. The
 * adapter draws each row with random placeholder images and opens the topic when its enter button
 * is tapped.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.JsonRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.json.JsonHomeTopic;
import com.sina.weibocamera.model.json.JsonHotTopicList;
import com.sina.weibocamera.ui.activity.ActionBarListViewActivity;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.sina.weibocamera.utils.speeder.ViewBinders;

/**
 * 热门话题
 */

public class HotTopicListActivity extends ActionBarListViewActivity {
    /**
     * The same key is used to read and to write, so a later launch can show the last list that was
     * cached.
     */
    private static final String CACHE_KEY = "hot_topic_list_cache";
    private HotTopicAdapter mHotTopicAdapter;
    /**
     * Paging state: topics plus the since id cursor and the next-page flag; stays null until the
     * cache or the network supplies a list.
     */
    private JsonHotTopicList mHotTopicList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHotTopicAdapter = new HotTopicAdapter(this, mListView);
        // Load-more stays off until a response reports a next page.
        mHotTopicAdapter.setLoadMoreEnabled(false);
        mHotTopicAdapter.setAutoLoadEnabled(true);
        mHotTopicAdapter.setLoadMoreListener(this);
        mListView.setAdapter(mHotTopicAdapter);

        mActionBar.setTitle("热门话题");
        mActionBar.setLeftBtn(R.drawable.actionbar_btn_back_selector);
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                onRefresh();
            }
        });
        // The loading view stays up until a cached list or a network result hides it or turns it
        // into an empty or error state.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.showLoading();
        // The cache read is started before the request so cached topics can appear while the
        // request is running.
        loadDataFromCache();
        getDataFromNet(0);
    }

    /**
     * A sinceId of 0 asks for the first page; other values are the cursor taken from the previous
     * response. Each request asks for 10 topics.
     */
    private void getDataFromNet(final int sinceId) {
        RequestParams params = new RequestParams();
        params.put("count", 10);
        params.put("since_id", sinceId);
        String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/homepage/listtopic", params);
        new JsonRequest<JsonHotTopicList>(url) {
            @Override
            protected void onSuccess(ApiResponse<JsonHotTopicList> response) {
                // Both the refresh spinner and the load-more footer are stopped on every success,
                // whichever one started the request.
                mRefreshLayout.setRefreshing(false);
                mHotTopicAdapter.finishLoadMore();
                final JsonHotTopicList hotTopicList = response.data;
                if (hotTopicList != null) {
                    // Example: a refresh sends 0, so the held list and the adapter are replaced; a
                    // load-more sends the stored cursor, so the new page's topics are appended. A
                    // list is also replaced when none is held yet.
                    if (sinceId == 0 || mHotTopicList == null) {
                        mHotTopicList = hotTopicList;
                        mHotTopicAdapter.setList(mHotTopicList.getTopics());
                    } else {
                        // The held list takes the newest count, cursor and next-page flag, so the
                        // next onLoadMore continues from this page.
                        mHotTopicList.setCount(hotTopicList.getCount());
                        mHotTopicList.setSince_id(hotTopicList.getSince_id());
                        mHotTopicList.getTopics().addAll(hotTopicList.getTopics());
                        mHotTopicList.setHave_next_page(hotTopicList.getHave_next_page());
                        mHotTopicAdapter.addList(hotTopicList.getTopics());
                    }
                    // Load-more and auto-load follow the latest next-page flag, so once the last
                    // page arrives no more requests are made.
                    if (mHotTopicList.isHaveNextPage()) {
                        mHotTopicAdapter.setLoadMoreEnabled(true);
                        mHotTopicAdapter.setAutoLoadEnabled(true);
                    } else {
                        mHotTopicAdapter.setLoadMoreEnabled(false);
                        mHotTopicAdapter.setAutoLoadEnabled(false);
                    }
                }
                // The adapter's row count, including rows that came from the cache, decides
                // between hiding the empty view and showing the no-data picture.
                if (mHotTopicAdapter != null && mHotTopicAdapter.getCount() >= 1) {
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setEmptyText("暂时没有数据~","");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                    mEmptyView.updateState(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                // Caches the whole merged list held after this response, not only the page just
                // received.
                DataCache.getInstance().put(CACHE_KEY, mHotTopicList);
            }

            @Override
            protected void onFailure(Exception error) {
                error.printStackTrace();
                mRefreshLayout.setRefreshing(false);
                mHotTopicAdapter.finishLoadMore();
                // Offline with rows shown: a toast, and the list is kept. Offline with no rows:
                // the network-error picture and retry text, whose button calls onRefresh. Any
                // other failure is handled like an empty result.
                if (!NetworkUtils.isNetworkAvailable(HotTopicListActivity.this)) {
                    if (mHotTopicAdapter != null && mHotTopicAdapter.getCount() >= 1) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        mEmptyView.setNetworkText(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mHotTopicAdapter != null && mHotTopicAdapter.getCount() >= 1) {
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        mEmptyView.setEmptyText("暂时没有数据~","");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute(this);
    }

    /**
     * Only a non-null cached list replaces the adapter contents; onError does nothing, so the
     * loading view stays until the network request answers.
     */
    private void loadDataFromCache() {
        DataCache.getInstance().getAsync(CACHE_KEY, new CacheCallback<JsonHotTopicList>() {
            @Override
            public void onSuccess(JsonHotTopicList object) {
                if(object != null){
                    mHotTopicList = object;
                    mHotTopicAdapter.setList(mHotTopicList.getTopics());
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The spinner is set here because onRefresh is also called from the empty view's button,
        // not only by pull-to-refresh.
        mRefreshLayout.setRefreshing(true);
        getDataFromNet(0);
    }

    @Override
    public void onLoadMore() {
        // With no list held there is no cursor, so no request is sent.
        if(mHotTopicList!=null){
            getDataFromNet(mHotTopicList.getSince_id());
        }
    }

    class HotTopicAdapter extends BaseLoadMoreAdapter<JsonHomeTopic> implements View.OnClickListener {
        /**
         * Three placeholder drawables; each row image picks one at random and falls back to it
         * while or if its picture does not load.
         */
        private final int[] topicImageDefaults = new int[]{R.drawable.a_home_card_img_default_1,R.drawable.a_home_card_img_default_2,R.drawable.a_home_card_img_default_3};
        private Context context;

        public HotTopicAdapter(Context context, AbsListView listView) {
            super(context, listView);
            this.context = context;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A missing tag is handled like a missing view, so every row used below has a holder
            // attached.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.recommended_topic_view, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JsonHomeTopic topic = getItem(position);
            // Math.random()*3 is truncated to an index from 0 to 2; for example 0.7*3 = 2.1 gives
            // 2. The choice is made again on every bind, so a redrawn row may get different
            // placeholders.
            int index1 = (int)(Math.random()*3);
            holder.mTopicImage1.setImageResource(topicImageDefaults[index1]);
            int index2 = (int)(Math.random()*3);
            holder.mTopicImage2.setImageResource(topicImageDefaults[index2]);
            int index3 = (int)(Math.random()*3);
            holder.mTopicImage3.setImageResource(topicImageDefaults[index3]);
            holder.mTopicTheme.setText("#"+topic.getTitle()+"#");
            holder.mTopicPeopleScale.setText(topic.getInvolvedCount()+"人参与");
            // Image slots beyond the topic's picture count keep their placeholder; pictures after
            // the third are not shown.
            if(topic.getPics().size()>=1){
                ImageLoader2.display(topic.getPics().get(0), holder.mTopicImage1,topicImageDefaults[index1]);
            }
            if(topic.getPics().size()>=2){
                ImageLoader2.display(topic.getPics().get(1), holder.mTopicImage2,topicImageDefaults[index2]);
            }

            if(topic.getPics().size()>=3){
                ImageLoader2.display(topic.getPics().get(2), holder.mTopicImage3,topicImageDefaults[index3]);
            }
            // One listener serves every row; the row position is stored in the tag so onClick can
            // find the topic.
            holder.mTopicEnter.setOnClickListener(this);
            holder.mTopicEnter.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topic_enter_btn:
                    // The tag is the Integer position set in getItemView; the topic's string id is
                    // parsed to an int before launching the topic screen.
                    JsonHomeTopic topic = getItem((Integer) v.getTag());
                    TopicActivity.launch(context, Integer.parseInt(topic.getId()));
                    // Logs a statistics event with the fixed event code shown.
                    StatisticsManager.onEvent(HotTopicListActivity.this, "1081");
                    break;
            }
        }

        class ViewHolder {
            @BindView(R.id.topic_enter_btn)
            RelativeLayout mTopicEnter;

            @BindView(R.id.topic_theme)
            TextView mTopicTheme;

            @BindView(R.id.topic_people_scale)
            TextView mTopicPeopleScale;

            @BindView(R.id.topic_image1)
            ImageView mTopicImage1;

            @BindView(R.id.topic_image2)
            ImageView mTopicImage2;

            @BindView(R.id.topic_image3)
            ImageView mTopicImage3;

            /**
             * The fields must be set before getItemView reads them; the ids in the annotations are
             * the same ones the ViewBinder looks up.
             */
            ViewHolder(View view) {
                ViewBinders.bind(this, view);
            }
        }
    }
}
