/*
 * Shows a scrolling list of feeds handed over by the caller, pages more in from a URL, and can add
 * a sticker bar for a topic. Callers go through jumpToThis, which stores the list and the
 * currently opened feed in static fields and passes the list URL and request Bundle as intent
 * extras. onCreate reads these, wires the adapter and may refresh the opened feed, reload the
 * first page or fetch the next page. onRefresh and onLoadMore turn every key of the shared param
 * Bundle into request parameters, and each reply's since_id, written back into that Bundle, drives
 * paging. onResume rebuilds the adapter from the static list and scrolls to the opened feed, which
 * onPause clears; a delete event removes a feed from both lists.
 */
package com.sina.weibocamera.ui.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.controller.net.request.JsonRequest;
import com.sina.weibocamera.controller.net.response.ApiResponse;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.json.JsonFeedList;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.response.DTopicStickerbar;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.adapter.FeedListAdapter;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.feed.FeedListScroller;
import com.sina.weibocamera.ui.view.topic.PasterVisibilityListener;
import com.sina.weibocamera.ui.view.topic.TopicPasterView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微博列表展示activity
 */
public class FeedListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseLoadMoreAdapter.OnLoadMoreListener {

    /**
     * Shared with callers through jumpToThis: onRefresh replaces it, onLoadMore appends to it and
     * onEvent removes from it, and onResume rebuilds the adapter from it, so it has to stay in
     * step with the adapter's items.
     */
    private static List<JsonFeed> feeds = new ArrayList<>();
    /**
     * Set by jumpToThis and cleared in onPause, so only the first onResume after a jump scrolls to
     * it; refreshSingleFeed and onLoadMore update this object in place instead of replacing it.
     */
    private static JsonFeed curFeed;        //当前进入详情的feed
    private FeedListAdapter adapter;
    /**
     * Request Bundle from the intent; every key in it is sent as a query parameter, and since_id
     * is rewritten after each page arrives.
     */
    private Bundle param;
    private Context mContext;
    /**
     * True only when the caller was a TopicActivity; it turns on the single-feed refresh in
     * onCreate and the event logging in onRefresh.
     */
    private boolean isFromTopic = false;
    /**
     * Scroller over mListView; getTopicbar hooks it up so the sticker bar shows or hides as pages
     * change.
     */
    private FeedListScroller vso;
    private String url;
    /**
     * Read from the param Bundle's isPasterTopic flag; when true, getTopicbar requests the sticker
     * bar.
     */
    private boolean isPasterTopic;
    private String topicID;
    private String topicTitle;

    @BindView(R.id.feed_actionbar)
    ActionBar mActionBar;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.lists)
    ListView mListView;
    @BindView(R.id.line)
    ImageView mLine;
    @BindView(R.id.emotion_btn)
    ImageView mEmotionBtn;
    @BindView(R.id.reply_edit)
    EditText mReplyEdit;
    @BindView(R.id.at_btn)
    ImageView mAtBtn;
    @BindView(R.id.comment_layout)
    RelativeLayout commentLayout;
    @BindView(R.id.paster_view)
    TopicPasterView pasterView;
    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    /**
     * feedListActivity的跳转，不刷新
     *
     * @param activity  activity
     * @param feedList  列表
     * @param curFeed   当前进入详情的feed
     * @param listUrl   列表的url
     * @param listParam 列表的参数
     */
    public static void jumpToThis(Activity activity, Fragment fragment, List<JsonFeed> feedList, JsonFeed curFeed, String listUrl, Bundle listParam) {
        // Each overload writes the static fields before starting the activity, so that onCreate
        // and onResume of the new instance see this list and feed; request code 1001 is used for
        // the result.
        FeedListActivity.feeds = feedList;
        FeedListActivity.curFeed = curFeed;
        Bundle param = new Bundle();
        param.putString("url", listUrl);
        param.putBundle("param", listParam);
        JumpUtils.jumpTo(activity, fragment, FeedListActivity.class, param, 1001);
    }

    /**
     * feedListActivity的跳转，不刷新
     *
     * @param activity  activity
     * @param feedList  列表
     * @param curFeed   当前进入详情的feed
     * @param listUrl   列表的url
     * @param listParam 列表的参数
     * @param isLoadMore 是否上拉加载
     */
    public static void jumpToThis(Activity activity, Fragment fragment,List<JsonFeed> feedList, JsonFeed curFeed, String listUrl, Bundle listParam,boolean isLoadMore) {
        FeedListActivity.feeds = feedList;
        FeedListActivity.curFeed = curFeed;
        Bundle param = new Bundle();
        param.putString("url", listUrl);
        param.putBundle("param", listParam);
        // onCreate reads this only when isRefresh is absent or false.
        param.putBoolean("isLoadMore", isLoadMore);//是否上拉加载
        JumpUtils.jumpTo(activity, fragment, FeedListActivity.class, param, 1001);
    }

    /**
     * feedListActivity的跳转，刷新
     *
     * @param activity  activity
     * @param feedList  列表
     * @param curFeed   当前进入详情的feed
     * @param isRefresh 是否需要刷新
     * @param listUrl   列表的url
     * @param listParam 列表的参数
     */
    public static void jumpToThis(Activity activity, Fragment fragment, List<JsonFeed> feedList, JsonFeed curFeed, boolean isRefresh, String listUrl, Bundle listParam) {
        FeedListActivity.feeds = feedList;
        FeedListActivity.curFeed = curFeed;
        Bundle param = new Bundle();
        param.putString("url", listUrl);
        param.putBundle("param", listParam);
        param.putBoolean("isRefresh", isRefresh);//是否刷新
        // Recorded so that onCreate can re-fetch curFeed and onRefresh can log the page size for
        // lists opened from a topic.
        param.putBoolean("isFromTopic", (activity instanceof TopicActivity));
        JumpUtils.jumpTo(activity, fragment, FeedListActivity.class, param, 1001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives delete events only
        // while this activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_feed_list);

        // Binding has to happen before any of the view fields below are used.
        ButterKnife.bind(this);

        mContext = this;

        //微博列表的url
        url = getIntent().getStringExtra("url");
        //请求微博列表的参数
        param = getIntent().getBundleExtra("param");
        pasterView.loadAnimations(false);

        mRefreshLayout.setColorSchemeResources(R.color.refresh_color);
        mRefreshLayout.setOnRefreshListener(this);
        // The adapter is attached before any request starts, because every reply handler calls
        // finishLoadMore and notifyDataSetChanged on it.
        adapter = new FeedListAdapter(mContext, mListView, false, false);
        adapter.setLoadMoreEnabled(true);
        adapter.setLoadMoreListener(this);
        mListView.setAdapter(adapter);
        vso = new FeedListScroller(mListView);
        commentLayout.setVisibility(View.GONE);

        // Startup fetches: the single-feed refresh runs first, then either a full refresh or a
        // next-page load; isLoadMore is read only when isRefresh is false, so the two never both
        // run from here.
        boolean isRefresh = getIntent().getBooleanExtra("isRefresh", false);
        isFromTopic = getIntent().getBooleanExtra("isFromTopic", false);
        if (isFromTopic) {
            refreshSingleFeed();
        }
        if (isRefresh) {
            onRefresh();
        } else {
            boolean isLoadMore = getIntent().getBooleanExtra("isLoadMore",false);
            if(isLoadMore){
                onLoadMore();
            }
        }
        // Sets the initial load-more state: no Bundle enables it, a Bundle whose no_next_page is
        // false or missing disables it, and true enables it. Any reply that arrives afterwards
        // resets it from the server's next-page flag.
        if (param == null) {
            adapter.setLoadMoreEnabled(true);
        } else {
            if (!param.getBoolean("no_next_page")) {
                adapter.setLoadMoreEnabled(false);
            } else {
                adapter.setLoadMoreEnabled(true);
            }
        }
        if (param != null && !TextUtils.isEmpty(param.getString("since_id"))) {
            param.putString("since_id", param.getString("since_id"));
        }
        // Both calls read the param Bundle taken from the intent above.
        getTopicbar();
        setTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取标贴
     */
    private void getTopicbar() {
        //判断是否来自贴纸话题
        isPasterTopic = param.getBoolean("isPasterTopic", false);
        // The sticker bar is requested only for sticker topics, using the topic id from the Bundle
        // and topicTitle as parameters.
        if (isPasterTopic) {
            topicID = param.getString("topicID", "");
            RequestParams requestParams = new RequestParams();
            requestParams.put("topic_id", topicID);
            requestParams.put("title", topicTitle);
            String topicStickerUrl = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/topic/stickerbar", requestParams);
            new JsonRequest<DTopicStickerbar>(topicStickerUrl) {

                @Override
                protected void onSuccess(ApiResponse<DTopicStickerbar> response) {
                    DTopicStickerbar JsonTopicStickerBar = response.data;
                    // The bar is shown only for a non-empty sticker list; the scroller listener
                    // then hides it while the next page is showing and brings it back when that
                    // page is left.
                    if (JsonTopicStickerBar != null && JsonTopicStickerBar.list != null && JsonTopicStickerBar.list.size() > 0) {
                        pasterView.setVisibility(View.VISIBLE);
                        pasterView.setStickerData(JsonTopicStickerBar, topicTitle, topicID);
                        vso.setPasterVisibilityListener(new PasterVisibilityListener() {
                            @Override
                            public void onPageStateChanged(boolean isShowNextPage) {
                                pasterView.setViewShowHidden(!isShowNextPage);
                            }
                        });
                    }
                }

                // A failed request changes nothing, so the bar keeps its current visibility.
                @Override
                protected void onFailure(Exception exception) {

                }
            }.executeWith(FeedListActivity.this);
        }
    }

    //单条feed的刷新
    private void refreshSingleFeed() {
        // Re-fetches the opened feed by its status id and copies its status, likes and comments
        // into the existing curFeed object, so any list holding that reference shows the new data
        // after notifyDataSetChanged.
        if (curFeed != null && curFeed.getStatus() != null) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("mid", curFeed.getStatus().getId());
            String requestUrl = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/status/show", requestParams);
            new JsonRequest<JsonFeed>(requestUrl) {
                @Override
                protected void onSuccess(ApiResponse<JsonFeed> apiResponse) {
                    JsonFeed jsonFeed = apiResponse.data;
                    // curFeed is checked again because onPause may have cleared it while the
                    // request was still pending.
                    if (jsonFeed != null && curFeed != null) {
                        curFeed.setStatus(jsonFeed.getStatus());      //更新微博的状态
                        curFeed.setLike_list(jsonFeed.getLike_list());    //更新点赞状态
                        curFeed.setComment_list(jsonFeed.getComment_list());  //更新评论状态
                        curFeed.isDetailMode = false;
                        adapter.notifyDataSetChanged();
                    }
                    // Both indicators are stopped whether or not data came back, because this
                    // request can run alongside onRefresh or onLoadMore.
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                }

                @Override
                protected void onFailure(Exception e) {
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                }
            }.executeWith(FeedListActivity.this);
        }
    }

    //向下拉刷新第一页数据
    @Override
    public void onRefresh() {
        // With no URL there is nothing to fetch, so only the refresh spinner and the load-more
        // footer are stopped.
        if (!TextUtils.isEmpty(url)) {
            if (param == null) {
                param = new Bundle();
            }

            //置空since_id
            param.putString("since_id", "");
            RequestParams params = new RequestParams();
            Set<String> keys = param.keySet();
            // Every key in the Bundle becomes a parameter, flags included; for example, since_id
            // "" and title "x" are both sent.
            for (String key : keys) {
                params.put(key, param.get(key));
            }
            String requestUrl = RequestBuilder.buildUrl(url, params);

            new JsonRequest<JsonFeedList>(requestUrl) {
                @Override
                protected void onSuccess(ApiResponse<JsonFeedList> response) {
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();

                    JsonFeedList jsonFeedList = response.data;
                    // A page with at least one feed replaces both the static list and the adapter
                    // contents, and takes the load-more state from the reply.
                    if (jsonFeedList != null && jsonFeedList.getFeeds() != null && jsonFeedList.getFeeds().size() >= 1) {
                        param.putString("since_id", jsonFeedList.getSince_id());
                        feeds = jsonFeedList.getFeeds();
                        adapter.clear();
                        adapter.addItems(jsonFeedList.getFeeds());
                        adapter.setLoadMoreEnabled(jsonFeedList.hasNextPage());
                        adapter.notifyDataSetChanged();
                        if (isFromTopic) {
                            // pic_num is the number of feeds on the page, sent as a string; for
                            // example, 20 feeds give "20".
                            Map<String, String> params = new HashMap<>();
                            params.put("pic_num", jsonFeedList.getFeeds().size() + "");
                            EventLogger.logEvent("30000120", "1112", params);
                        }
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        // An empty or missing page turns all paging off; the empty view appears
                        // only if the adapter holds nothing, so items that were already shown stay
                        // visible.
                        adapter.setLoadMoreEnabled(false);
                        adapter.setAutoLoadEnabled(false);
                        adapter.showLoadMore = false;
                        adapter.notifyDataSetChanged();
                        if (adapter == null || adapter.getCount() < 1) {
                            mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
                            mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                            mEmptyView.updateState(false);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                protected void onFailure(Exception e) {
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                    // When offline, a toast is shown if items are already listed, otherwise the
                    // network empty view; when online, the failure shows the no-pictures view, but
                    // only when the list is empty.
                    if (!NetworkUtils.isNetworkAvailable(FeedListActivity.this)) {
                        if (adapter != null && adapter.getCount() >= 1) {
                            ToastUtils.showShortIconToast(R.string.network_connect_fail,R.drawable.toest_img_network);
                        } else {
                            mEmptyView.setEmptyText(getString(R.string.network_connect_fail), "");
                            mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                            mEmptyView.updateState(false);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    } else {

                        if (adapter == null || adapter.getCount() < 1) {
                            mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
                            mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                            mEmptyView.updateState(false);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The indicators are also stopped in onFinish, so they are reset on every path
                // through the request.
                @Override
                public void onFinish() {
                    super.onFinish();
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                }
            }.execute();
        } else {
            mRefreshLayout.setRefreshing(false);
            adapter.finishLoadMore();
        }
    }

    @Override
    public void onLoadMore() {
        // Sends the same Bundle as onRefresh but keeps its since_id, so the server returns the
        // page after the last one received.
        if (!TextUtils.isEmpty(url)) {
            if (param == null) {
                param = new Bundle();
            }
            RequestParams params = new RequestParams();
            Set<String> keys = param.keySet();
            for (String key : keys) {
                params.put(key, param.get(key));
            }
            String requestUrl = RequestBuilder.buildUrl(url, params);

            new JsonRequest<JsonFeedList>(requestUrl) {
                @Override
                protected void onSuccess(ApiResponse<JsonFeedList> response) {
                    JsonFeedList jsonFeedList = response.data;
                    if (jsonFeedList != null) {
                        // since_id is stored even if the reply holds no feeds, so the next call
                        // continues from the server's latest position.
                        param.putString("since_id", jsonFeedList.getSince_id());
                        // The opened feed may come back in a later page; it is taken out of the
                        // page and its fresh data is copied into curFeed, so it is not listed
                        // twice.
                        if (curFeed != null && curFeed.getStatus() != null && jsonFeedList.getFeeds() != null && jsonFeedList.getFeeds().size() > 0) {
                            String curFeedId = curFeed.getStatus().getId();
                            if (!TextUtils.isEmpty(curFeedId)) {
                                //对获取的结果进行检测，判断是否有curFeed，如果有要过滤掉，并刷新curFeed
                                List<JsonFeed> newFeeds = jsonFeedList.getFeeds();
                                for (JsonFeed feed : newFeeds) {
                                    if (feed.getStatus() != null) {
                                        String newFeedId = feed.getStatus().getId();
                                        if (curFeedId.equals(newFeedId)) {
                                            curFeed.setStatus(feed.getStatus());
                                            curFeed.setComment_list(feed.getComment_list());
                                            curFeed.setLike_list(feed.getLike_list());
                                            // Removing during the for-each loop is allowed only
                                            // because the loop breaks at once; continuing the loop
                                            // after the removal would throw
                                            // ConcurrentModificationException.
                                            newFeeds.remove(feed);
                                            break;
                                        }
                                    }
                                }
                                jsonFeedList.setFeeds(newFeeds);
                            }
                        }
                    }
                    if (jsonFeedList != null) {
                        // A have_next_page of "0" stops both automatic and manual loading; any
                        // other value, including null or "1", enables both.
                        if ("0".equals(jsonFeedList.getHave_next_page())) {
                            adapter.setAutoLoadEnabled(false);
                            adapter.setLoadMoreEnabled(false);
                        } else {
                            adapter.setAutoLoadEnabled(true);
                            adapter.setLoadMoreEnabled(true);
                        }

                        if (jsonFeedList.getFeeds() != null) {
                            // New items go into both the static list and the adapter, so the
                            // rebuild in onResume includes them.
                            feeds.addAll(jsonFeedList.getFeeds());
                            adapter.addItems(jsonFeedList.getFeeds());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs on every successful reply, even one with no data, so an empty view left
                    // over from an earlier failure is hidden.
                    mEmptyView.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                }

                @Override
                protected void onFailure(Exception e) {
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                    if (!NetworkUtils.isNetworkAvailable(FeedListActivity.this)) {
                        if (adapter != null && adapter.getCount() >= 1) {
                            ToastUtils.showShortIconToast(R.string.network_connect_fail,R.drawable.toest_img_network);
                        } else {
                            mEmptyView.setEmptyText(getString(R.string.network_connect_fail), "");
                            mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                            mEmptyView.updateState(false);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if (adapter == null || adapter.getCount() < 1) {
                            mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
                            mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                            mEmptyView.updateState(false);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mRefreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                }
            }.execute();
        } else {
            mRefreshLayout.setRefreshing(false);
            adapter.finishLoadMore();
        }
    }

    private void setTitle() {
        // The Bundle's title becomes the action bar title; an empty or missing title falls back to
        // the default list title.
        topicTitle = param.getString("title");
        if (!TextUtils.isEmpty(topicTitle)) {
            mActionBar.setTitle(topicTitle);
        } else {
            mActionBar.setTitle(R.string.feed_list_title);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing curFeed means a later resume from another screen does not scroll back to it,
        // and a pending single-feed reply then skips its update.
        curFeed = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt from the static list on every resume, which picks up changes made
        // to that list while this screen was hidden.
        if (feeds != null && feeds.size() > 0) {
            adapter.clear();
            adapter.addItems(feeds);
            adapter.notifyDataSetChanged();
            // Only the first resume after a jump reaches this, because onPause clears curFeed.
            if (curFeed != null) {
                jumpToDetail(curFeed);
            }
        } else {
            adapter.clear();
            adapter.notifyDataSetChanged();
            mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
            mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
            mEmptyView.updateState(false);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteStatusEvent event) {
        String id = event.sDeleteFeedId;
        // Finds the first JsonFeed in the adapter whose status id matches the deleted id, then
        // removes that same object from the adapter and from the static list.
        if (!TextUtils.isEmpty(id) && adapter.getItems() != null && adapter.getItems().size() > 0) {
            Object deleteObject = null;
            for (Object object : adapter.getItems()) {
                if (object instanceof JsonFeed && id.equals((((JsonFeed) object).getStatus().getId()))) {
                    deleteObject = object;
                    break;
                }
            }

            if (deleteObject != null) {
                adapter.removeItem(deleteObject);
                feeds.remove(deleteObject);
                // If the deletion empties the list, the offline case shows the network view; the
                // online case shows a loading state and refreshes after 1000 ms.
                if (adapter.getItems() != null && adapter.getItems().size() == 0) {
                    if (!NetworkUtils.isNetworkAvailable(FeedListActivity.this)) {
                        mEmptyView.setNetworkText(getString(R.string.network_connect_fail), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.setLoadMoreEnabled(false);
                        mEmptyView.showLoading();
                        mEmptyView.setVisibility(View.VISIBLE);
                        new DelayedHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                            }
                        }, 1000);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onActionBarRightButtonClick(View view) {
    }

    public void onActionBarLeftButtonClick(View view) {
        finish();
    }

    /**
     * Scrolls the list to the given feed: findItemIndex is tried first, and if it returns a
     * negative index the items are searched for a JsonFeed with the same status id.
     */
    public void jumpToDetail(Object obj) {
        if (obj != null && adapter.getItems().size() > 0 && obj instanceof JsonFeed) {
            int position = adapter.findItemIndex(obj);
            if (position < 0) {
                for (Object o : adapter.getItems()) {
                    if (o instanceof JsonFeed && ((JsonFeed) o).getStatus().getId().equals(((JsonFeed) obj).getStatus().getId())) {
                        position = adapter.findItemIndex(o);
                        break;
                    }
                }
            }
            // setSelection scrolls the list so that the found position becomes the selected row.
            mListView.setSelection(position);
        }
    }
}
