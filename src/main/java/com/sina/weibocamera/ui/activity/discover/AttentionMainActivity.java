/*
 * Shows a list of feeds in a pull-to-refresh list, with load-more paging and removal of feeds that
 * were deleted elsewhere. onCreate binds the views, registers with EventBus and with r.a() under
 * 2, then initView builds the adapter; onDestroy undoes both registrations. onResume fills an
 * empty list from the cache stored under cacheKey, while onRefresh and onLoadMore build a request
 * URL from mGetAttentionParams and start task f. A deleted id can arrive through onActivityResult
 * with request code 1001 or through a DeleteStatusEvent, and both paths end in deleteFeed.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.r;
import com.sina.weibocamera.controller.t;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.model.request.GetAttentionParams;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.adapter.j;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.aj;
import com.sina.weibocamera.utils.l;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        r.b_2, BaseLoadMoreAdapter.a_2 {
    private static final String TAG = AttentionMainActivity.class.getSimpleName();

    public static final String DELETE_FEED_ID = "delete_feed_id";
    @BindView(R.id.listview)
    ListView mPushListView;
    @BindView(R.id.background)
    NoDataBackgroundView mEmptyView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeLayout;

    List<JsonFeed> mFeeds = new ArrayList<JsonFeed>();
    j mAdapter;
    GetAttentionParams mGetAttentionParams;
    /**
     * Computed once when the activity is constructed, so the key stays fixed for the activity's
     * lifetime.
     */
    String cacheKey = "feed_home_attention"+CameraApplication.a.b();

    /**
     * Searches the adapter's items rather than mFeeds, skips anything that is not a JsonFeed, and
     * stops at the first match; with no items or no match nothing changes.
     */
    private void deleteFeed(String deleteFeedId) {
        if (mAdapter.h() != null && mAdapter.h().size() > 0) {
            JsonFeed mJsonFeed = null;
            for (Object i : mAdapter.h()) {
                if (i instanceof JsonFeed) {
                    JsonFeed feed = (JsonFeed) i;
                    // Callers pass only non-empty ids, so calling equals on deleteFeedId means a
                    // null status id simply fails to match.
                    if (deleteFeedId.equals(feed.getStatus().getId())) {
                        mJsonFeed = (JsonFeed) i;
                        break;
                    }
                }
            }
            if (mJsonFeed != null) {
                // The feed is removed from both the adapter and mFeeds, which keeps the
                // mFeeds.isEmpty check in onResume consistent with what is shown.
                mAdapter.a(mJsonFeed);
                mFeeds.remove(mJsonFeed);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void dealTabData() {
    }

    final void onInitData() {

        // The empty view stays visible until the first load replaces it, and passing true makes
        // this a fresh first-page request.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.a();
        getDataFromNet(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1001 that carry an intent are handled; an empty or absent
        // id is ignored.
        if (requestCode == 1001 && data != null) {
            String deleteFeedId = data.getStringExtra(DELETE_FEED_ID);
            if (!TextUtils.isEmpty(deleteFeedId)) {
                deleteFeed(deleteFeedId);
            }
        }
    }

    @Override
    public void onClickUpdate() {
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homelist);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Paired with r.a().a(2) in onDestroy, so the registration lasts only as long as the
        // activity.
        r.a().a(2, this);
        initView();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        r.a().a(2);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteStatusEvent deleteStatusEvent) {
        if (deleteStatusEvent == null) {
            return;
        }
        String sDeleteFeedId = deleteStatusEvent.sDeleteFeedId;
        if (!TextUtils.isEmpty(sDeleteFeedId)) {
            deleteFeed(sDeleteFeedId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            aj.c(this);
            // Returning true consumes the back key, so the default back handling does not run;
            // aj.c(this) is called instead.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLoadMore() {
        t.a(this, t.h);
        // Passing false keeps the current mGetAttentionParams, so the request continues from the
        // existing parameters instead of starting over.
        getDataFromNet(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.a();
        mAdapter.b();
    }

    @Override
    public void onRefresh() {
        // setRefreshing is posted to the layout's queue rather than called directly, while the
        // request below starts at once.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });
        getDataFromNet(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mAdapter != null){
            // An empty list means there is nothing to redraw, so the cached feeds are loaded
            // first; otherwise the adapter only redraws the feeds it already has.
            if(mFeeds.isEmpty()){
                loadFeedsFromDataBase();
            }else{
                mAdapter.notifyDataSetChanged();
                mPushListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }
        }
    }

    private void initView() {
        mEmptyView.setButtonLisetner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.refresh_color);
        mSwipeLayout.setOnRefreshListener(this);
        // The adapter is given the list view and configured before setAdapter, so the list never
        // sees it half set up.
        mAdapter = new j(this, mPushListView, true);
        mAdapter.a(this);
        mAdapter.b(false);
        mAdapter.a(false);
        mPushListView.setAdapter(mAdapter);

    }


    /**
     * A refresh always replaces the parameters with a new GetAttentionParams; a load-more reuses
     * them, creating one only if none exists yet, for example when load-more runs before any
     * refresh.
     */
    private void getDataFromNet(boolean isRresh) {
        if(isRresh)
            mGetAttentionParams = new GetAttentionParams();
        else{
            if(mGetAttentionParams ==null)
                mGetAttentionParams = new GetAttentionParams();
        }
        String url = com.sina.weibocamera.controller.b.d.a(l.G, mGetAttentionParams);
        f task = new f(this,url,isRresh);
        // The task is told whether this was a refresh, so it can treat the response as a fresh
        // first page or as an added one.
        task.c(this);
    }

    private void loadFeedsFromDataBase() {
        // The result stored under cacheKey is delivered to c, which gets a reference to this
        // activity.
        com.garlavik.library.a.a.a_2.a().a(cacheKey, new c(this));
    }



}
