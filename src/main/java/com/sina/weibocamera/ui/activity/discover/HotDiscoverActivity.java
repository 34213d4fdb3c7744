/*
 * Shows discover categories as tabs, each backed by a HotDiscoverFragment in a ViewPager. onCreate
 * reads tid, feeds, current feed and the category list from saved state, intent extras or a URI's
 * tid query. If the category list is non-empty, the tabs are built at once; otherwise the loading
 * view shows and DiscoverCategoriesTask fetches the categories. setTabData collects the titles and
 * finds the index matching tid. initViewPager then makes the fragments, hands the passed feeds to
 * the matching one and schedules a tab selection on a Timer. Swiping pages updates the tab view
 * and records a statistics event.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.StatisticsController;
import com.sina.weibocamera.controller.request.RequestBuilder;
import com.sina.weibocamera.model.json.discover.JsonDiscoverCategoriesObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.activity.BaseFragmentActivity;
import com.sina.weibocamera.ui.adapter.DiscoverFragmentPagerAdapter;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.discover.DiscoverTabView;
import com.sina.weibocamera.utils.ActivityPageId;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class HotDiscoverActivity extends BaseFragmentActivity {

    @BindView(value = R.id.actionbar)
    ActionBar topView;
    @BindView(value = R.id.tabView)
    DiscoverTabView tabView;
    @BindView(value = R.id.viewpager)
    ViewPager viewPager;
    @BindView(value = R.id.background)
    NoDataBackgroundView loadingView;

    /**
     * Defaults to an empty string, both here and in onParsingBundle, so the equals comparisons
     * against category ids never start from null.
     */
    private String tabID = "";

    private DiscoverFragmentPagerAdapter mFragmentPagerAdapter = null;
    /**
     * Index of the category whose id equals tabID; it stays at its previous value, 0 at first,
     * when no id matches.
     */
    int tabCurrentIndex = 0;
    private List<JsonFeed> feeds = new ArrayList<JsonFeed>();
    private JsonFeed curFeed;
    /**
     * Starts non-null, but onParsingBundle overwrites it with whatever the bundle holds, which can
     * be null, so onCreate checks for null.
     */
    ArrayList<JsonDiscoverCategoriesObject> tabsList = new ArrayList<JsonDiscoverCategoriesObject>();
    public static final String TAB_ID = "TAB_ID";
    public static final String TAB_NAME = "TAB_NAME";
    public static final String DIS_FEEDS = "feeds";
    public static final String DIS_CUR_FEED = "curFeed";
    /**
     * Created in onCreate and cancelled in onDestroy; initViewPager schedules the delayed tab
     * selection on it.
     */
    private Timer timer;

    /**
     * With a data URI, only tid is read from it into a fresh bundle, so feeds, curFeed and
     * tabsList come back null; without one, the intent's extras are parsed.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = new Bundle();
            if (null != intent.getData()) {
                onParsingURIIfExits(bundle);
            } else {
                bundle = intent.getExtras();
            }
            if (null != bundle) {
                onParsingBundle(bundle);
            }
        }
    }

    final void getAllTypeTask() {
        // With no network, the background shows the failure text without a spinner and no request
        // is sent.
        if (!com.garlavik.library.core.network.NetworkUtils.isNetworkAvailable(this)) {
            loadingView.setLoading(false);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setNoDataStatus(getResources().getString(R.string.network_connect_fail));
            return;
        }
        com.garlavik.library.network.request.params.RequestParams params = new com.garlavik.library.network.request.params.RequestParams();
        params.put("since_id", "0");
        params.put("count", "10");
        String url = RequestBuilder.build(ApiConstants.URL_DISCOVER_MAIN, params);
        LogUtil.d("discover", "discoverMainUrl " + url);
        DiscoverCategoriesTask task = new DiscoverCategoriesTask(
                this, url);
        task.execute(this);

    }

    //初始化TAB
    private void initViewPager() {
        // Makes one fragment per category, in list order, each carrying its id and name. Only the
        // fragment whose id equals tabID also gets feeds and curFeed. It needs
        // mFragmentPagerAdapter and timer, both set in onCreate.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        for (int i = 0; i < tabsList.size(); i++) {

            HotDiscoverFragment fragment = new HotDiscoverFragment();
            Bundle bundle = new Bundle();
            bundle.putString(TAB_ID, tabsList.get(i).gettId());
            bundle.putString(TAB_NAME, tabsList.get(i).getSectionName());
            if (tabID.equals(tabsList.get(i).gettId())) {
                bundle.putSerializable(DIS_FEEDS, (Serializable) feeds);
                bundle.putSerializable(DIS_CUR_FEED, curFeed);
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        mFragmentPagerAdapter.setDatas(fragments);
        // SelectTabTask runs 50 ms later on the Timer's own background thread, not at once on the
        // calling thread.
        timer.schedule(new SelectTabTask(this), 50);
    }

    /**
     * Puts tid, feeds, the current feed and the category list under the keys that onParsingBundle
     * reads.
     */
    public static void show(Activity activity, String tid, ArrayList<JsonFeed> feedlists, JsonFeed curFeed, List<JsonDiscoverCategoriesObject> categoriesObjects) {
        Intent intent = new Intent(activity, HotDiscoverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putSerializable(DIS_FEEDS, feedlists);
        bundle.putSerializable(DIS_CUR_FEED, curFeed);
        bundle.putSerializable("tabsList", (Serializable) categoriesObjects);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void show(Activity activity, String tid, List<JsonDiscoverCategoriesObject> categoriesObjects) {
        // Passes an empty feed list and a new empty JsonFeed in place of real feeds.
        show(activity, tid, new ArrayList<JsonFeed>(), new JsonFeed(), categoriesObjects);
    }

    /****************************************
     * wb agent function
     *********************************************/
    final void wbAgentFun() {
        // Records the current tab's title under cat_name; the page listener calls it on every page
        // selection.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cat_name", tabView.getCurrentTitle());
        StatisticsController.record(ActivityPageId.getPageId(this),
                "1090", map);
    }

    public void onActionBarLeftButtonClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_discover);
        ButterKnife.bind(this);
        // Saved state takes priority over the launching intent.
        if (savedInstanceState != null) {
            onParsingBundle(savedInstanceState);
        } else {
            dealIntent(getIntent());
        }
        timer = new Timer();
        topView.initActionBar();
        topView.setTitle("热门推荐");
        topView.setClickable(true);
        topView.setLeftBtn(R.drawable.actionbar_btn_back_selector);
        loadingView.setButtonLisetner(new LoadingRetryListener(this));
        // Swiping moves the tab indicator and logs the category; tab taps are handled by
        // TabChooseListener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                tabView.setCurrentItem(arg0);
                wbAgentFun();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        tabView.setTabOnChooseListener(new TabChooseListener(this));
        // The pager adapter exists before any tab data arrives, so initViewPager can fill it
        // later, whether right away or after the category request.
        mFragmentPagerAdapter = new DiscoverFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mFragmentPagerAdapter);
        // A null list (for example after a URI launch) and an empty list both trigger a network
        // fetch; only a non-empty list builds the tabs without a request.
        if (tabsList == null) {
            loadingView.showLoading();
            getAllTypeTask();
        } else {
            if (tabsList.size() > 0) {
                loadingView.setVisibility(View.GONE);
                setTabData(false);
            } else {
                loadingView.showLoading();
                getAllTypeTask();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel drops any SelectTabTask still waiting to run once the activity is
        // destroyed.
        timer.cancel();
        timer = null;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before dealIntent because onParsingURIIfExits reads getIntent, not
        // the intent passed in.
        setIntent(intent);
        dealIntent(intent);
    }

    /**
     * Missing keys leave feeds, curFeed and tabsList null, and tid falls back to "".
     */
    protected void onParsingBundle(Bundle bundle) {
        tabID = bundle.getString("tid", "");
        feeds = (List<JsonFeed>) bundle.getSerializable(DIS_FEEDS);
        curFeed = (JsonFeed) bundle.getSerializable(DIS_CUR_FEED);
        tabsList = (ArrayList<JsonDiscoverCategoriesObject>) bundle.getSerializable("tabsList");
    }


    protected void onParsingURIIfExits(Bundle bundle) {
        // A URI with the query tid=5 yields "5"; a missing or empty tid yields "".
        Uri dataUri = getIntent().getData();
        bundle.putString("tid", TextUtils.isEmpty(dataUri.getQueryParameter("tid")) ? "" : dataUri
                .getQueryParameter("tid"));
    }

    /**
     * Example: category ids a, b and c with tabID "b" set tabCurrentIndex to 1. If ids repeat, the
     * last match wins.
     */
    public void setTabData(boolean isFromOrigin) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabsList.size(); i++) {
            titles.add(tabsList.get(i).getSectionName());
            if (tabID.equals(tabsList.get(i).gettId())) {
                tabCurrentIndex = i;
            }
        }
        tabView.setTitles(titles);
        initViewPager();

    }

}
