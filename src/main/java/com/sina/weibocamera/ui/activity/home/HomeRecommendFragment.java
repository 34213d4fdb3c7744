/*
 * Shows a recycler of recommended items under a BannerView header, and both pulling down and
 * pulling up start a RecommendFeedRequest. When the view is created, it requests from the network
 * if NetworkUtils reports a connection. Otherwise it passes cacheKey and a callback to a_2. A
 * JsonHomeRecommend arriving in that callback fills the adapter and banner. Anything else falls
 * back to parsing the bundled stickerstimeline.json asset, whose result is then handed to a_2
 * under the same key. The no-data view stays in its loading state until a path calls showResult.
 */
package com.sina.weibocamera.ui.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.model.json.JsonHomeRecommend;
import com.sina.weibocamera.model.parser.JsonUtil;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.adapter.HomeRecommendRecyclerAdapter;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshRecyclerView;
import com.sina.weibocamera.ui.view.BannerView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.DensityUtil;
import com.sina.weibocamera.utils.LogUtil;
import com.sina.weibocamera.utils.PrefUtil;

import java.io.IOException;
import java.io.InputStream;

public class HomeRecommendFragment extends BaseFragment {

    @BindView(R.id.fall_recycler)
    PullToRefreshRecyclerView mRecycler;
    @BindView(R.id.background)
    NoDataBackgroundView mNoDataView;

    HomeRecommendRecyclerAdapter mAdapter;
    /**
     * The same key is used in getDataFromCache and in getDataFromFile, so both refer to one entry.
     */
    final String cacheKey = ApiConstants.RECOMMEND_CACHE_KEY;
    BannerView mBannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.activity_home_recommend, null);
        ButterKnife.bind(this, root);

        mNoDataView.setFrom(NoDataBackgroundView.FROM_RECOMMEND);
        // The retry button always refetches with type 1, the same as pulling down.
        mNoDataView.setButtonLisetner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromNet(1);
            }
        });

        // 瀑布流模式的上拉和下拉
        mRecycler.setOnRefreshListener(new PullToRefreshRecyclerView.RefreshListener() {
            @Override
            public void onPullDown() {
                getDataFromNet(1);
            }

            @Override
            public void onPullUp() {
                getDataFromNet(2);
            }
        });

        mAdapter = new HomeRecommendRecyclerAdapter(getContext(),this);
        mBannerView = new BannerView(getContext());
        mBannerView.setFragment(this);
        // getDimension returns pixels as a float, so the banner_height value is truncated to int
        // here.
        mBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getContext().getResources().getDimension(R.dimen.banner_height)));
        // The banner is added as a header before the adapter is attached to the recycler.
        mAdapter.addHeaderView(mBannerView);
        mRecycler.setBothModeCanPullUp(true);
        mRecycler.setAdapter(mAdapter);
        // Both spacing arguments are 10dp converted to pixels for the current screen density.
        mRecycler.addItemDecoration2(new HomeRecommendRecyclerAdapter.RecommendRecyclerItemDecoration((int)DensityUtil.dpToPx(10), (int)DensityUtil.dpToPx(10)));

        mNoDataView.showLoading();

        if (com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(getContext())) {
            getDataFromNet(1);
        } else {
            getDataFromCache();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    final void getDataFromCache() {
       com.garlavik.library.a.a.a_2.a().a(cacheKey, new com.garlavik.library.a.a.a_2.a() {
           @Override
           public void a(Object data) {
               // Anything that is not a JsonHomeRecommend, including null, falls through to the
               // bundled asset.
               if (data != null && data instanceof JsonHomeRecommend) {
                   JsonHomeRecommend homeRecommend = (JsonHomeRecommend)data;
                   mAdapter.setData(homeRecommend.getRecommendStatus());
                   mBannerView.setBanners(homeRecommend.getBanners());
                   mNoDataView.showResult(true);
               } else {
                   getDataFromFile();
               }
           }
       });
    }

    final void getDataFromFile() {
        try {
            // The buffer is sized from available(), filled with a single read call, and decoded
            // with the platform default charset.
            InputStream is = getContext().getAssets().open("stickerstimeline.json");
            int lengh = is.available();
            byte[] buffer = new byte[lengh];
            is.read(buffer);
            is.close();
            String response = new String(buffer);

            // A null parse result, such as from an empty asset, shows the no-data state. Otherwise
            // the data is displayed and passed to a_2 under cacheKey with a null third argument.
            JsonHomeRecommend homeRecommend = JsonUtil.GSON.fromJson(response, JsonHomeRecommend.class);
            if (homeRecommend != null) {
                mAdapter.setData(homeRecommend.getRecommendStatus());
                mBannerView.setBanners(homeRecommend.getBanners());
                com.garlavik.library.a.a.a_2.a().a(cacheKey, homeRecommend, null);
                mNoDataView.showResult(true);
            } else {
                mNoDataView.showResult(false);
            }
        } catch (IOException e) {
            mNoDataView.showResult(false);
            LogUtil.error("HomeRecommendFragment loadFile error");
        }
    }

    /**
     * Every call sends count 20 and next_since_id from the key_home_recommend_since_id preference.
     * Type 2 builds from RECOMMEND_MORE_URL and any other type from RECOMMEND_URL. For example,
     * onPullUp passes 2 and gets RECOMMEND_MORE_URL, while onPullDown and the retry button pass 1
     * and get RECOMMEND_URL.
     */
    final void getDataFromNet(final int type) {
        com.garlavik.library.network.request.params.RequestParams params = new com.garlavik.library.network.request.params.RequestParams();
        params.put("count", "20");
        params.put("next_since_id", PrefUtil.getString("key_home_recommend_since_id"));
        String url;
        if (type == 2) {
            url = RequestBuilder.build(ApiConstants.RECOMMEND_MORE_URL, params);
        } else {
            url = RequestBuilder.build(ApiConstants.RECOMMEND_URL, params);
        }

        RecommendFeedRequest request = new RecommendFeedRequest(this, url, type);
        request.execute();
    }
}
