/*
 * Shows a pull-to-refresh list of JsonFeed items and removes entries when a deletion is reported.
 * onCreateView binds the views, sets this fragment as the refresh listener, and registers it with
 * FeedUpdateController under 1, while onCreate and onDestroy register and unregister it on the
 * default EventBus. On resume with no feeds yet, loadFeedsFromDataBase hands cacheKey and a
 * callback to a_2, and that callback fills mFeeds and the adapter. getDataFromNet builds a URL and
 * passes it to an AttentionFeedRequest along with this fragment. A deletion can arrive by activity
 * result 1001 or by DeleteStatusEvent, and both go through deleteFeed.
 */
package com.sina.weibocamera.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.FeedUpdateController;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.model.event.DeleteStatusEvent;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.adapter.HomeAttentionAdapter;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeAttentionFragment extends BaseFragment implements FeedUpdateController.FeedUpdateListener, BasePullToRefresh.RefreshListener {

    /**
     * Intent extra key that onActivityResult reads to get the id of the feed to remove.
     */
    public static final String DELETE_FEED_ID = "delete_feed_id";
    private static final String TAG = HomeAttentionFragment.class.getSimpleName();
    /**
     * After loadFeedsFromDataBase runs, the adapter is given this same list object, and deleteFeed
     * removes from both it and the adapter's list. onResume uses its emptiness to decide whether
     * to request the stored feeds again.
     */
    List<JsonFeed> mFeeds = new ArrayList<>();
    @BindView(R.id.listview)
    PullToRefreshListView mPushListView;
    HomeAttentionAdapter mHomeAdapter;
    @BindView(R.id.background)
    NoDataBackgroundView mNothingView;
    /**
     * Evaluated once when the fragment instance is constructed, so it carries the user id current
     * at that moment.
     */
    String cacheKey = "feed_attention" + CameraApplication.sInstance.getUserId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.activity_homelist, null);
        ButterKnife.bind(this, view);

        mHomeAdapter = new HomeAttentionAdapter(mContext);
        // The adapter goes on the inner ListView returned by getRefreshableView, not on the
        // pull-to-refresh wrapper.
        ListView listView = mPushListView.getRefreshableView();
        listView.setAdapter(mHomeAdapter);
        mPushListView.setOnRefreshListener(this);
        // Both flags true means image loading pauses while the list scrolls and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mPushListView.setOnScrollListener(listener);
        mPushListView.setPullListener(1, new BasePullToRefresh.BasePullUpListener() {
            @Override
            public void onPullUp() {
            }
        });
        mPushListView.setStopImageLoaderOnScroll(true);
        FeedUpdateController.getInstance().registerListener(1, this);
        // The empty-state button reruns the first-page load through onInitData, which shows the
        // loading indicator first.
        mNothingView.setButtonLisetner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 is handled here; a null intent or an empty id is ignored.
        if (requestCode == 1001) {
            if (data != null) {
                String feedId = data.getStringExtra(DELETE_FEED_ID);
                if (!TextUtils.isEmpty(feedId)) {
                    deleteFeed(feedId);
                }
            }
        }
    }

    /**
     * Scans the adapter list for the first JsonFeed whose status id equals feedId and skips
     * non-JsonFeed entries. Removal happens after the loop so the list is not changed while it is
     * being iterated. For example, with ids a, b, c and feedId b, the second entry is removed from
     * the adapter and from mFeeds and the list redraws. If nothing matches, nothing changes.
     */
    private void deleteFeed(String feedId) {
        if (mHomeAdapter.getList() == null || mHomeAdapter.getList().size() <= 0) {
            return;
        }
        Object deleteStatus = null;
        for (Object status : mHomeAdapter.getList()) {
            if (status instanceof JsonFeed) {
                JsonFeed tempFeed = (JsonFeed) status;
                if (feedId.equals(tempFeed.getStatus().getId())) {
                    deleteStatus = status;
                    break;
                }
            }
        }
        if (deleteStatus != null) {
            mHomeAdapter.remove(deleteStatus);
            mFeeds.remove(deleteStatus);
            mHomeAdapter.notifyDataSetChanged();
        }
    }


    public void dealTabData() {

    }

    @Override
    public void onClickUpdate() {
        // The header spinner is shown before the type 1 request starts.
        mPushListView.setHeaderRefreshing(true);
        getDataFromNet(1);
    }

    /**
     * Delivered on the main thread, so deleteFeed can change the adapter directly; an empty or
     * missing id is ignored, as in onActivityResult.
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscription covers the fragment's whole
        // life rather than only its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mHomeAdapter is null until onCreateView has run. With no feeds yet, the stored list is
        // requested; otherwise the adapter is only redrawn.
        if (mHomeAdapter != null) {
            if (mFeeds.isEmpty()) {
                loadFeedsFromDataBase();
            } else {
                mHomeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadFeedsFromDataBase() {
        // When the callback gets a non-null object, it is cast unchecked to List<JsonFeed> and
        // copied into mFeeds. The copy replaces the contents rather than the list object, so the
        // adapter keeps pointing at mFeeds. A null result leaves the list as it was.
        com.garlavik.library.a.a.a_2.a().a(cacheKey, new com.garlavik.library.a.a.a_2.a() {
            @Override
            public void a(Object o) {
                if (o != null) {
                    List<JsonFeed> feedList = (List<JsonFeed>) o;
                    if (mFeeds != null) {
                        mFeeds.clear();
                        mFeeds.addAll(feedList);
                    }
                    mHomeAdapter.setData(mFeeds);
                    mHomeAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Makes the empty-state view visible with its loading indicator before starting a type 1
     * fetch.
     */
    final void onInitData() {
        mNothingView.setVisibility(View.VISIBLE);
        mNothingView.showLoading();
        getDataFromNet(1);
    }


    @Override
    public void onRefresh() {
        getDataFromNet(1);
    }


    /**
     * Type 1 sends an empty since_id, and any other type reads key_home_feed_since_id from
     * preferences, defaulting to empty. Every call asks for count 20. For example, type 2 with a
     * stored id x sends since_id x and count 20, while type 1 sends since_id empty and count 20.
     * Every caller in this fragment passes 1.
     */
    final void getDataFromNet(final int type) {
        String sinceId = "";
        if (type != 1) {
            sinceId = PrefUtil.getString("key_home_feed_since_id", "");
        }
        com.garlavik.library.network.request.params.RequestParams paramsMap = new com.garlavik.library.network.request.params.RequestParams();
        paramsMap.put("since_id", sinceId);
        paramsMap.put("count", "20");
        String url = RequestBuilder.build(ApiConstants.ATTENTION_FEED_URL, paramsMap);
        AttentionFeedRequest DataTask = new AttentionFeedRequest(this, url, type);
        DataTask.request(this);
    }


}
