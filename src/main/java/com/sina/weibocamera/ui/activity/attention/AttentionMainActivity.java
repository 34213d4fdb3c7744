/*
 * Shows a timeline feed as a paged list with pull-to-refresh and a cache kept for each uid. On
 * resume, cached feeds are shown first. When the cache is empty or fails and nothing is in memory,
 * a network refresh runs instead. Each network page is merged into mJsonFeedList, which backs the
 * adapter and is written back to the cache, and the since id from each response drives the next
 * page request. A block of suggested accounts is kept at index 3 of the feed list and filtered
 * against dismissed uids. Event bus messages keep follow flags, dismissals and deleted posts in
 * step.
 */
package com.sina.weibocamera.ui.activity.attention;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.cache.Callback;
import com.garlavik.library.core.cache.CacheManager;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventController;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.net.request.JsonRequest;
import com.sina.weibocamera.controller.net.response.ApiResponse;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.controller.push.unread.UnreadManager;
import com.sina.weibocamera.model.event.AttentionEvent;
import com.sina.weibocamera.model.event.DeleteRecommendViewEvent;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.event.FeedRecommendEvent;
import com.sina.weibocamera.model.json.JsonFeedList;
import com.sina.weibocamera.model.json.JsonFeedRecommend;
import com.sina.weibocamera.model.json.JsonFeedRecommendList;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.request.GetAttentionParams;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.adapter.FeedListAdapter;
import com.sina.weibocamera.ui.view.CustomListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.sina.weibocamera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EventController.UpdateListener,
        BaseLoadMoreAdapter.OnLoadMoreListener {

    private static final String TAG = AttentionMainActivity.class.getSimpleName();

    @BindView(R.id.background)
    NoDataBackgroundView mEmptyView;
    @BindView(R.id.listview)
    CustomListView mPushListView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeLayout;

    private FeedListAdapter mAdapter;
    private GetAttentionParams mGetAttentionParams;

    /**
     * Both keys append the uid read when the activity object is built, so each user gets separate
     * cached feeds and dismissed ids.
     */
    private String cacheKey = "feed_home_attention" + CameraApplication.sInstance.getUid();
    private String deleteCacheKey = "feed_home_delete" + CameraApplication.sInstance.getUid();

    // 添加删除的id
    private ArrayList<String> mHasDeleteId = new ArrayList<>();
    /**
     * Backs the adapter and is the value cached under cacheKey. Its feed list holds posts and may
     * hold one JsonFeedRecommendList at index 3, which is why entries are checked with instanceof.
     */
    private JsonFeedList mJsonFeedList;

    /**
     * Intent extra read in onActivityResult for the id of a post to drop.
     */
    public static final String DELETE_FEED_ID = "delete_feed_id";

    /**
     * Finds the first JsonFeed whose status id equals the given id, skipping suggestion blocks,
     * and removes it from both the adapter and mJsonFeedList; removing it from the backing list
     * keeps it out of the next cache write.
     */
    private void deleteFeed(String deleteFeedId) {
        Object o = null;
        if (mAdapter.getDataList() != null && mAdapter.getDataList().size() > 0) {
            Iterator<Object> iterator = mAdapter.getDataList().iterator();
            while (iterator.hasNext()) {
                Object oo = iterator.next();
                if (oo instanceof JsonFeed) {
                    if (deleteFeedId.equals(((JsonFeed) oo).getStatus().getId())) {
                        o = oo;
                        // Stopping at the first match means only one entry is removed even if
                        // several share the id.
                        break;
                    }
                }
            }
            if (o != null) {
                mAdapter.removeItem(o);
                mJsonFeedList.getFeeds().remove(o);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes, in place, each suggestion whose uid is in mHasDeleteId, and returns null when none
     * are left so the caller drops the block. An input with no suggestions also gives null, while
     * an empty dismissed list returns the input unchanged.
     */
    private JsonFeedRecommendList filterRecommend(JsonFeedRecommendList recommendList) {
        if (recommendList == null || recommendList.getFeedRecommends() == null || recommendList.getFeedRecommends().size() < 1) {
            return null;
        }
        if (mHasDeleteId == null || mHasDeleteId.size() == 0) {
            return recommendList;
        }
        // Walking from the end means remove(i) shifts only entries already checked. Example: uids
        // [A, B, C] with B dismissed; i=2 keeps C, i=1 removes B, i=0 keeps A, leaving [A, C].
        for (int i = recommendList.getFeedRecommends().size() - 1; i >= 0; i--) {
            JsonFeedRecommend js = recommendList.getFeedRecommends().get(i);
            String uid = js.getUid();
            if (mHasDeleteId.contains(uid)) {
                recommendList.getFeedRecommends().remove(i);
            }
        }
        if (recommendList.getFeedRecommends().size() <= 0) {
            return null;
        } else {
            return recommendList;
        }
    }

    /**
     * With refresh=true a new params object is used and the response replaces the list; with
     * false, the stored since id is sent and the response is appended.
     */
    private void getDataFromNet(final boolean refresh) {
        if (refresh) {
            // A fresh params object drops the since id advanced by earlier pages.
            mGetAttentionParams = new GetAttentionParams();
        } else {
            // A load-more that arrives before any params exist falls back to a fresh object as
            // well.
            if (mGetAttentionParams == null) {
                mGetAttentionParams = new GetAttentionParams();
            }
        }
        String url = RequestBuilder.build(ApiConfig.BASE_URL + "/status/friendtimeline", mGetAttentionParams);
        JsonRequest<JsonFeedList> jsonRequest = new JsonRequest<JsonFeedList>(url) {
            @Override
            protected void onSuccess(ApiResponse<JsonFeedList> response) {
                mSwipeLayout.setRefreshing(false);
                mAdapter.finishLoadMore();
                JsonFeedList jsonFeedList = response.data;
                // An empty page changes neither the list, the since id nor the paging switches;
                // the empty view appears only when the adapter shows nothing.
                if (jsonFeedList == null || jsonFeedList.getFeeds() == null || jsonFeedList.getFeeds().size() < 1) {
                    //没有数据的情况
                    if (mAdapter == null || mAdapter.getCount() < 1) {
                        mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (refresh) {
                        mPushListView.setSelection(0);
                    }
                    return;
                }

                //添加数据，缓存，列表适配器
                if (!refresh) {
                    // When appending, the first page becomes the list; later pages extend its
                    // feeds and take the newer since id and next-page flag, so the cached copy
                    // matches what is on screen.
                    if (mJsonFeedList == null) {
                        mJsonFeedList = jsonFeedList;
                    } else {
                        mJsonFeedList.getFeeds().addAll(jsonFeedList.getFeeds());
                        mJsonFeedList.setSince_id(jsonFeedList.getSince_id());
                        mJsonFeedList.setHave_next_page(jsonFeedList.getHave_next_page());
                    }
                    mAdapter.addData(jsonFeedList.getFeeds());
                } else {
                    // A refresh replaces the list, slots the filtered suggestions in at index 3
                    // before the adapter receives it, and logs the page size.
                    mJsonFeedList = jsonFeedList;
                    setRecommend();
                    mAdapter.setData(mJsonFeedList.getFeeds());
                    Map<String, String> map = new HashMap<>();
                    map.put("pic_num", jsonFeedList.getFeeds().size() + "");
                    EventLogger.logEvent(AttentionMainActivity.this, "1069", map);
                }
                // The whole merged list is cached, not just this page, so a later cache load
                // restores everything fetched so far.
                CacheManager.getInstance().put(cacheKey, mJsonFeedList, null);
                // The next load-more request continues from this page's since id; the paging
                // switches below follow hasNextPage.
                mGetAttentionParams.setSinceId(jsonFeedList.getSince_id());
                //检查是否还有加载更多按钮
                if (jsonFeedList.hasNextPage()) {
                    mAdapter.setLoadMoreEnabled(true);
                    mAdapter.setAutoLoadEnabled(true);
                } else {
                    mAdapter.setLoadMoreEnabled(false);
                    mAdapter.setAutoLoadEnabled(false);
                }
                mAdapter.notifyDataSetChanged();
                if (refresh) {
                    mPushListView.setSelection(0);
                }
                // postDelayed runs checkLoadMore on the main thread 500 ms after this callback,
                // not inside it.
                mPushListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.checkLoadMore();
                    }
                }, 500);
                mEmptyView.setVisibility(View.GONE);
                // 清空未读
                UnreadManager.get(AttentionMainActivity.this).setUnreadCount(0);
            }

            @Override
            protected void onError(Exception exception) {
                // Both the pull spinner and the load-more state are ended first, so neither stays
                // stuck after a failure.
                mSwipeLayout.setRefreshing(false);
                // 移除当前loadingview
                mAdapter.finishLoadMore();
                //判断当前是否有网络
                if (!NetworkUtils.isNetworkAvailable(AttentionMainActivity.this)) {
                    // Offline with content already shown: keep the content and toast. Offline with
                    // nothing shown: show the network view, whose button calls onRefresh as set up
                    // in initView.
                    if (mAdapter != null && (mAdapter.getCount() >= 1 || (mJsonFeedList != null && mJsonFeedList.getFeeds() != null && mJsonFeedList
                            .getFeeds().size() >= 1))) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    } else {
                        mEmptyView.setNetworkText(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Failures while online never toast; they only decide whether the empty view
                    // covers the list.
                    if (mAdapter != null && (mAdapter.getCount() >= 1 || (mJsonFeedList != null && mJsonFeedList.getFeeds() != null && mJsonFeedList
                            .getFeeds().size() >= 1))) {
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The callbacks above use the bound views and mAdapter, so initView must have run before
        // the first request.
        jsonRequest.execute(this);
    }

    private void initView() {
        // The empty view's button is the retry path for both the no-data and the no-network
        // states.
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                onRefresh();
            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.refresh_color);
        mSwipeLayout.setOnRefreshListener(this);

        // Paging starts off; getDataFromNet or the cache load turns it on once a next page is
        // reported.
        mAdapter = new FeedListAdapter(this, mPushListView, true, true);
        mAdapter.setLoadMoreListener(this);
        mAdapter.setLoadMoreEnabled(false);
        mAdapter.setAutoLoadEnabled(false);
        mPushListView.setAdapter(mAdapter);
    }

    /**
     * Replaces mHasDeleteId with the cached dismissed uids, or with a new empty list when the
     * entry is empty, missing or fails, so neither callback leaves it null.
     */
    private void loadDeleteIdFromCache() {
        CacheManager.getInstance().get(deleteCacheKey, new Callback<ArrayList<String>>() {
            @Override
            public void onError(Exception e) {
                mHasDeleteId = new ArrayList<>();
            }

            @Override
            public void onSuccess(ArrayList<String> stringArrayList) {
                if (stringArrayList != null && stringArrayList.size() > 0) {
                    mHasDeleteId = stringArrayList;
                } else {
                    mHasDeleteId = new ArrayList<String>();
                }
            }
        });
    }

    /**
     * Fills the list from the cache for this user. An empty or failed read falls back to a network
     * refresh, but only while nothing is in memory, so a list that is already loaded is not
     * fetched again.
     */
    private void loadFeedsFromDataBase() {
        CacheManager.getInstance().get(cacheKey, new Callback<JsonFeedList>() {
            @Override
            public void onSuccess(JsonFeedList jsonFeedList) {
                if (jsonFeedList == null || jsonFeedList.getFeeds() == null || jsonFeedList.getFeeds().size() <= 0) {
                    if (mJsonFeedList == null || mJsonFeedList.getFeeds() == null || mJsonFeedList.getFeeds().size() < 1) {
                        onRefresh();
                    }
                } else {
                    for (JsonFeed jsonFeed : jsonFeedList.getFeeds()) {
                        jsonFeed.initLike_list();
                    }
                    //设置为缓存数据
                    mJsonFeedList = jsonFeedList;
                    setRecommend();
                    // addData appends to whatever the adapter holds; onResume calls this only
                    // while mJsonFeedList has no feeds.
                    mAdapter.addData(mJsonFeedList.getFeeds());
                    // Paging resumes from the cached since id. Load-more is only switched on here,
                    // never off, so the disabled state from initView stays when there is no next
                    // page.
                    mGetAttentionParams = new GetAttentionParams();
                    mGetAttentionParams.setSinceId(mJsonFeedList.getSince_id());
                    if (mJsonFeedList.hasNextPage()) {
                        mAdapter.setLoadMoreEnabled(true);
                        mAdapter.setAutoLoadEnabled(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    mPushListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.checkLoadMore();
                        }
                    }, 500);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (mJsonFeedList == null || mJsonFeedList.getFeeds() == null || mJsonFeedList.getFeeds().size() < 1) {
                    onRefresh();
                }
            }
        });
    }

    public void dealTabData() {

    }

    /**
     * A result for request code 1001 may carry DELETE_FEED_ID; a non-empty id removes that post
     * from the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (data != null) {
                String deleteFeedId = data.getStringExtra(DELETE_FEED_ID);
                if (!TextUtils.isEmpty(deleteFeedId)) {
                    deleteFeed(deleteFeedId);
                }
            }
        }
    }

    /**
     * Handled as a pull-to-refresh, with the dismissed uids reread first.
     */
    @Override
    public void onClickUpdate() {
        loadDeleteIdFromCache();
        onRefresh();
    }

    /**
     * Order matters here: views are bound before initView uses them, and the adapter that onResume
     * and the event handlers need is created last. Registering with EventBus and EventController
     * here is paired with unregistering in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homelist);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        loadDeleteIdFromCache();
        EventController.getInstance().register(2, this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventController.getInstance().unregister(2);
    }

    /**
     * Sets the follow flag on suggestions whose uid equals the event's uid; the adapter is not
     * notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttentionEvent event) {
        if (mJsonFeedList == null || mJsonFeedList.getRecommends() == null) {
            return;
        }
        for (JsonFeedRecommend feedRecommend : mJsonFeedList.getRecommends()) {
            if (feedRecommend.getUid().equals(event.uid)) {
                feedRecommend.setHasAttention(event.isAttention);
            }
        }
    }

    /**
     * When the feed list has more than four entries and index 3 holds a suggestion block, removes
     * that block and hands the adapter the shortened list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteRecommendViewEvent event) {
        if (mJsonFeedList != null && mJsonFeedList.getFeeds() != null && mJsonFeedList.getFeeds().size() > 4) {
            if (mJsonFeedList.getFeeds().get(3) instanceof JsonFeedRecommendList) {
                mJsonFeedList.getFeeds().remove(3);
                mAdapter.setData(mJsonFeedList.getFeeds());
            }
        }
    }

    /**
     * A post was deleted elsewhere; it is removed the same way onActivityResult removes one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteStatusEvent event) {
        if (event != null) {
            String deleteFeedId = event.sDeleteFeedId;
            if (!TextUtils.isEmpty(deleteFeedId)) {
                deleteFeed(deleteFeedId);
            }
        }
    }

    /**
     * Three cases by flags. Not followed and dismissed: record the uid, save the list and redraw.
     * Not followed and not dismissed: clear the follow flag on matching suggestions. Any followed
     * event: set that flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedRecommendEvent event) {
        if (mHasDeleteId == null) {
            mHasDeleteId = new ArrayList<>();
        }
        if (event.isAttention == false && event.isDeleted) {
            // Saved at once, because loadDeleteIdFromCache runs on each refresh and replaces this
            // list with the cached one; an unsaved uid would be lost.
            mHasDeleteId.add(event.uid);
            CacheManager.getInstance().save(deleteCacheKey, mHasDeleteId);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (event.isAttention == false && event.isDeleted == false) {
            if (mJsonFeedList != null && mJsonFeedList.getRecommends() != null) {
                for (JsonFeedRecommend feedRecommend : mJsonFeedList.getRecommends()) {
                    if (feedRecommend.getUid().equals(event.uid)) {
                        feedRecommend.setHasAttention(false);
                    }
                }
            }
        } else {
            if (mJsonFeedList != null && mJsonFeedList.getRecommends() != null) {
                for (JsonFeedRecommend feedRecommend : mJsonFeedList.getRecommends()) {
                    if (feedRecommend.getUid().equals(event.uid)) {
                        feedRecommend.setHasAttention(true);
                    }
                }
            }
        }

    }

    /**
     * Back is passed to CommonUtils.handleBack and consumed by returning true, so super's default
     * back handling never sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.handleBack(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called by the adapter while paging is enabled; fetches the page after the stored since id.
     */
    @Override
    public void onLoadMore() {
        EventLogger.logEvent(this, EventLogger.EVENT_LOAD_MORE);
        getDataFromNet(false);
    }

    /**
     * Paired with mAdapter.resume, which onResume posts with a delay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.pause();
        mAdapter.stop();
    }

    /**
     * setRefreshing is posted to the layout's queue rather than called directly, so it runs on the
     * main thread after the current work. The dismissed uids are reread before the fetch so that
     * setRecommend filters against the saved list.
     */
    @Override
    public void onRefresh() {
        EventLogger.logEvent(this, EventLogger.EVENT_REFRESH);
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });
        loadDeleteIdFromCache();
        getDataFromNet(true);
    }

    /**
     * The adapter check covers any call before initView. With an empty list, the cache is tried,
     * which may fall through to a network refresh; otherwise rows are redrawn and the adapter is
     * resumed after 500 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            if (mJsonFeedList == null || mJsonFeedList.getFeeds() == null || mJsonFeedList.getFeeds().isEmpty()) {
                loadFeedsFromDataBase();
            } else {
                mAdapter.notifyDataSetChanged();
                mPushListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.resume();
                    }
                }, 500);
            }
        }
    }

    /**
     * Keeps at most one suggestion block at index 3, and only when there are suggestions and more
     * than four feeds. An existing block is filtered and removed, then put back only if something
     * survives; otherwise a new block is built from getRecommends and inserted if filtering leaves
     * any. Example: six feeds with a block whose uids are all dismissed end as five feeds and no
     * block.
     */
    private void setRecommend() {
        if (mJsonFeedList != null && mJsonFeedList.getRecommends() != null
                && mJsonFeedList.getRecommends().size() > 0 && mJsonFeedList.getFeeds() != null
                && mJsonFeedList.getFeeds().size() > 4) {
            if (mJsonFeedList.getFeeds().get(3) instanceof JsonFeedRecommendList) {
                JsonFeedRecommendList recommendList = (JsonFeedRecommendList) mJsonFeedList.getFeeds().get(3);
                JsonFeedRecommendList feedRecommendList = filterRecommend(recommendList);
                mJsonFeedList.getFeeds().remove(3);
                if (feedRecommendList != null) {
                    mJsonFeedList.getFeeds().add(3, feedRecommendList);
                }
            } else {
                JsonFeedRecommendList recommendList = new JsonFeedRecommendList();
                recommendList.setFeedRecommends(mJsonFeedList.getRecommends());
                JsonFeedRecommendList feedRecommendList = filterRecommend(recommendList);
                if (feedRecommendList != null) {
                    mJsonFeedList.getFeeds().add(3, feedRecommendList);
                }
            }
        }
    }
}
