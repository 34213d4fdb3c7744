/*
 * Shows a home screen with a header of banners and topics above a tab strip and a pager of up to
 * six category pages. Data comes first from a local cache and then from the network. Each load,
 * cached or fetched, trims the categories to six, feeds the header and calls initFragments.
 * initFragments either rebuilds every page or, when the tab list is unchanged, pushes new pictures
 * into the page for the server's current category. Three parallel lists hold each tab's name, tid
 * and fragment by position, and mCurrentCategory carries the selected tid into the next request.
 * Scroll and touch listeners keep pull-to-refresh and page scrolling from fighting the header.
 */
package com.sina.weibocamera.ui.activity.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.framework.cache.CacheManager;
import com.garlavik.library.framework.cache.DataCallback;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventController;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.net.request.JsonRequest;
import com.sina.weibocamera.controller.net.response.ApiResponse;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.model.json.JsonHomeCategory;
import com.sina.weibocamera.model.json.JsonHomePage;
import com.sina.weibocamera.ui.activity.BaseFragmentActivity;
import com.sina.weibocamera.ui.adapter.HomeFragmentPagerAdapter;
import com.sina.weibocamera.ui.view.HomeHeaderView;
import com.sina.weibocamera.ui.view.HorizontalScrollTabView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.NoScrollViewPager;
import com.sina.weibocamera.ui.view.widget.ScrollableLayout;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 */
public class HomeActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, EventController.UpdateListener {

    /**
     * ButterKnife.bind in onCreate sets these fields, and each view must exist in the layout or
     * binding fails.
     */
    @BindView(R.id.header) HomeHeaderView mHeader;
    @BindView(R.id.tabView) HorizontalScrollTabView mTabView;
    @BindView(R.id.viewPager) NoScrollViewPager mViewPager;
    @BindView(R.id.scrollableLayout) ScrollableLayout mScrollableLayout;
    @BindView(R.id.swipe_layout) SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.empty_view) NoDataBackgroundView mEmptyView;

    private HomeFragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * These three lists are parallel: index i holds the fragment, the tab title and the category
     * tid of tab i. The pager, the tab strip and the selection code all index them by the same
     * position.
     */
    private ArrayList<HomeFragment> mFragments = new ArrayList<>();
    private ArrayList<String> mFragmentNames = new ArrayList<>();
    private ArrayList<String> mFragmentTids = new ArrayList<>();
    /**
     * Because it is static, every instance shares this value. It records whether the header was
     * fully expanded at the previous scroll callback.
     */
    private static boolean isHeadTop = false;
    /**
     * loadDataFromCache reads this key and saveData2Cache writes it.
     */
    private static final String CACHE_KEY = "home_activity_cache";

    private JsonHomePage mHomePage;
    /**
     * Empty until the first load; after that it is sent as the tid parameter on each request.
     */
    private String mCurrentCategory;             // 当前分类tid

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsGestureBackEnable = false;
        setContentView(R.layout.activity_home);
        // This has to run before initView, which attaches listeners to the bound views.
        ButterKnife.bind(this);
        initView();
        mEmptyView.setBackgroundResource(R.drawable.shape_home_bg);
        mEmptyView.setVisibility(View.VISIBLE);
        // The empty view covers the screen in a loading state until a load supplies data and hides
        // it.
        mEmptyView.showLoading();

        // Both loads feed initFragments. A successful network result replaces mHomePage and is
        // written back to the cache.
        loadDataFromCache();            // 首先从缓存中读取数据
        initData(false);                // 再从网络加载数据

        // Registers under key 1 so that onClickUpdate is called; onDestroy removes the same key.
        EventController.getInstance().register(1, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventController.getInstance().unregister(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handed to CommonUtils.handleBack and reported as consumed, so the default
            // back handling never runs.
            CommonUtils.handleBack(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        mFragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        mSwipeLayout.setColorSchemeResources(R.color.refresh_color);
        mSwipeLayout.setOnRefreshListener(this);
        mScrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {

            @Override
            public void onScroll(int currentY, int maxY) {
                // Pull-to-refresh is on only while the outer layout sits at its top, so a downward
                // drag anywhere else scrolls instead of refreshing.
                if (mScrollableLayout.isAtTop()) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }

                // The pages' own lists may scroll only once the outer layout is fully expanded;
                // before that, vertical drags move the outer layout.
                if (mScrollableLayout.isFullyExpanded()) {
                    for (HomeFragment f : mFragments) {
                        f.setCanVerticalScroll(true);
                    }
                } else {
                    for (HomeFragment f : mFragments) {
                        f.setCanVerticalScroll(false);
                    }
                }

                // This runs on the change from fully expanded to not fully expanded. isHeadTop
                // still holds the previous state here, so recoveryTop runs once per change rather
                // than on every scroll step.
                if (isHeadTop && !mScrollableLayout.isFullyExpanded()) {
                    for (HomeFragment f : mFragments) {
                        f.recoveryTop();
                    }
                }
                isHeadTop = mScrollableLayout.isFullyExpanded();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip, the selected tid and the scroll helper's current child on
                // the swiped page, then logs which tab was shown.
                mTabView.setCurrentItem(position);
                mCurrentCategory = mFragmentTids.get(position);
                mScrollableLayout.getHelper().setCurrentChild(mFragments.get(position));
                statistics(mFragmentNames.get(position));
            }
        });
        // Retains up to six pages on each side of the current one; initFragments later sets this
        // to the actual page count.
        mViewPager.setOffscreenPageLimit(6);
        mTabView.setTabOnChooseListener(new HorizontalScrollTabView.OnTabChooseListener() {

            @Override
            public void onTabChoose(int position) {
                // A tab tap moves the pager and also calls tabClick on the chosen page. When the
                // position changes, onPageSelected runs as well.
                mViewPager.setCurrentItem(position);
                mCurrentCategory = mFragmentTids.get(position);
                mScrollableLayout.getHelper().setCurrentChild(mFragments.get(position));
                mFragments.get(position).tabClick();
            }
        });
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Retry reloads the current category without resetting the scroll position.
                initData(false);
            }
        });
        //栏目轮播图触摸后禁止上下滑动
        mHeader.getBanner().getViewPager().setOnTouchListener(new View.OnTouchListener() {
            // Records whether this gesture moved, so the event is logged only for drags and not
            // for taps.
            boolean touchMoved = false;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mSwipeLayout.setEnabled(false);
                        touchMoved = true;
                        break;
                    // ACTION_UP has no break. After logging it falls into ACTION_CANCEL, so
                    // refresh is turned back on both on release and on cancel.
                    case MotionEvent.ACTION_UP:
                        if (touchMoved) {
                            touchMoved = false;
                            EventLogger.log(HomeActivity.this, "1447");
                        }
                    case MotionEvent.ACTION_CANCEL:
                        mSwipeLayout.setEnabled(true);
                        break;
                }
                // Returning false leaves the event to the banner pager, so the banner still
                // swipes.
                return false;
            }
        });

        // Applies the same refresh lock as the banner to the hot list, without logging.
        mHeader.getHotList().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mSwipeLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSwipeLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });

        mEmptyView.setEmptyText("暂时没有数据~", "");
        mEmptyView.setNetworkText(getResources().getString(R.string.network_connect_fail),
                getResources().getString(R.string.click_retry));
    }

    @Override
    public void onClickUpdate() {
        // Called through EventController under key 1. It passes true so that a successful load
        // also scrolls the outer layout back to the top.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.showLoading();
        }
        initData(true);
    }

    public void dealTabData() {
    }

    @Override
    public void onRefresh() {
        EventLogger.log(this, EventLogger.EVENT_REFRESH);
        // The loading indicator replaces the empty view's content only when that view is up;
        // otherwise the current pages stay visible while the spinner runs.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.showLoading();
        }
        initData(false);
    }

    private void initFragments() {
        // Without categories the existing pages are kept unchanged.
        if (mHomePage.categories == null) {
            return;
        }
        if (isNeedResetFragment()) {
            mFragmentNames.clear();
            mFragments.clear();
            mFragmentTids.clear();

            int index = 0;
            for (JsonHomeCategory category : mHomePage.categories) {
                // At most six categories become pages; index stops the loop at six even when the
                // list was not trimmed before.
                if (index >= 6) {
                    break;
                }
                index ++;
                mFragmentNames.add(category.name);
                mFragmentTids.add(category.tid);

                HomeFragment fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag_tid", category.tid);
                // Only the page for the server's current category gets the fetched pictures as its
                // initial data; every other page gets just its tid.
                if (mHomePage.curr_category.equals(category.tid)) {
                    bundle.putSerializable("flag_data", mHomePage.pics);
                }
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }
            mTabView.setTitles(mFragmentNames);
            mFragmentPagerAdapter.addFragments(mFragments, mFragmentNames);
            mViewPager.setAdapter(mFragmentPagerAdapter);
            mViewPager.setOffscreenPageLimit(mFragmentNames.size());
            if (!TextUtils.isEmpty(mCurrentCategory) && !mFragments.isEmpty()) {
                // Restores the earlier selection, and a tid that is no longer present gives
                // indexOf -1, which is clamped to 0. Example: with tids [a, b, c] and
                // mCurrentCategory "x", page 0 is selected and mCurrentCategory becomes "a".
                int current = Math.max(mFragmentTids.indexOf(mCurrentCategory), 0);
                mViewPager.setCurrentItem(current);
                mCurrentCategory = mFragmentTids.get(current);
                mScrollableLayout.getHelper().setCurrentChild(mFragments.get(current));
            }
        } else {
            // The tabs are unchanged, so only the page whose tid equals curr_category receives the
            // new pictures through resetDataList.
            for (int i = 0; i < mFragmentTids.size() && i < 6; i++) {           // 无需重新创建Fragment, 只需更新数据
                if (mFragmentTids.get(i).equals(mHomePage.curr_category)) {
                    mFragments.get(i).resetDataList(mHomePage.pics);
                }
            }
        }

        // No category has been chosen yet, so this adopts the server's current category and moves
        // the pager to the matching page if there is one.
        if (TextUtils.isEmpty(mCurrentCategory)) {
            mCurrentCategory = mHomePage.curr_category;
            for (int i = 0; i < mFragmentTids.size() && i < 6; i++) {
                if (mFragmentTids.get(i).equals(mCurrentCategory)) {
                    mViewPager.setCurrentItem(i);
                    mScrollableLayout.getHelper().setCurrentChild(mFragments.get(i));
                    break;
                }
            }
        }
    }

    private void initData(final boolean isFromSubscribed) {
        RequestParams params = new RequestParams();
        // When no category is selected, no tid is sent.
        if (!TextUtils.isEmpty(mCurrentCategory)) {
            params.put("tid", mCurrentCategory);
        }

        String requestUrl = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/homepage/list", params);
        // Both onSuccess and onFailure turn the spinner off.
        mSwipeLayout.setRefreshing(true);
        new JsonRequest<JsonHomePage>(requestUrl) {

            @Override
            protected void onSuccess(ApiResponse<JsonHomePage> response) {
                mSwipeLayout.setRefreshing(false);
                // A response without data keeps any page already shown. It shows the no-pictures
                // state only when nothing has loaded yet.
                if (response.data != null) {
                    if (mEmptyView.getVisibility() == View.VISIBLE) {
                        mEmptyView.updateState(true);
                        mEmptyView.setVisibility(View.GONE);
                    }

                    mHomePage = response.data;
                    // Keeps only the first six categories and edits the list in place; shorter
                    // lists are left as they are. Example: eight categories become the first six,
                    // so isNeedResetFragment compares against six tabs.
                    if (mHomePage.categories != null && mHomePage.categories.size() >= 6) {
                        ArrayList<JsonHomeCategory> list = new ArrayList<>();
                        for (int i = 0; i < 6; i++) {
                            list.add(mHomePage.categories.get(i));
                        }
                        mHomePage.categories.clear();
                        mHomePage.categories.addAll(list);
                    }
                    mHeader.setData(mHomePage.banners, mHomePage.topics);
                    initFragments();
                    // The cache receives the trimmed page.
                    saveData2Cache();

                    // Only the update path through onClickUpdate resets the scroll position.
                    if (isFromSubscribed) {
                        mScrollableLayout.scrollTo(0, 0);
                    }
                } else {
                    if (mHomePage == null) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                        mEmptyView.updateState(false);
                    }
                }
            }

            @Override
            protected void onFailure(Exception e) {
                mSwipeLayout.setRefreshing(false);
                // Failures split on connectivity. Offline, the network placeholder appears if
                // nothing has loaded, or a toast appears if content is already shown. Any other
                // failure shows the no-pictures placeholder only when nothing has loaded, and
                // otherwise leaves the shown content as it is.
                if (!NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                    if (mHomePage == null) {
                        // 展示占位图
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setNetworkText(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                    } else {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                    }

                } else {
                    if (mHomePage == null) {
                        // 展示占位图
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setEmptyText(getString(R.string.common_no_pictures), "");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_lonely);
                        mEmptyView.updateState(false);
                    }
                }
                e.printStackTrace();
            }
        }.execute();


    }

    /**
     * Returns true when the tabs must be rebuilt: one of the three lists is empty, there is no
     * page or category list, the counts differ, or a position's name or tid differs. Example: tabs
     * [a, b] with new categories [a, c] differ at index 1, so every page is recreated.
     */
    private boolean isNeedResetFragment() {
        if (!isValidList(mFragmentNames) || !isValidList(mFragments) || !isValidList(mFragmentTids)) {
            return true;
        }

        if (mHomePage == null || !isValidList(mHomePage.categories)) {
            return true;
        }

        int size = mHomePage.categories.size();
        if (mFragmentNames.size() != size || mFragmentTids.size() != size || mFragments.size() != size) {
            return true;
        }

        for (int i = 0; i < size; i++) {
            JsonHomeCategory category = mHomePage.categories.get(i);
            if (!mFragmentNames.get(i).equals(category.name) || !mFragmentTids.get(i).equals(category.tid)) {
                return true;
            }
        }

        return false;
    }

    private boolean isValidList(ArrayList list) {
        // Both null and empty count as not valid.
        return list != null && list.size() > 0;
    }

    private void loadDataFromCache() {
        CacheManager.getInstance().load(CACHE_KEY, new DataCallback<JsonHomePage>() {
            @Override
            public void onSuccess(JsonHomePage data) {
                // A null cached value is ignored, and the loading state stays until the network
                // request finishes.
                if (data != null) {
                    mEmptyView.updateState(true);
                    mEmptyView.setVisibility(View.GONE);

                    mHomePage = data;
                    // Applies the same six-category trim as the network path, so both sources give
                    // isNeedResetFragment comparable tab lists.
                    if (mHomePage.categories != null && mHomePage.categories.size() >= 6) {
                        ArrayList<JsonHomeCategory> list = new ArrayList<JsonHomeCategory>();
                        for (int i = 0; i < 6; i++) {
                            list.add(mHomePage.categories.get(i));
                        }
                        mHomePage.categories.clear();
                        mHomePage.categories.addAll(list);
                    }
                    mHeader.setData(mHomePage.banners, mHomePage.topics);
                    initFragments();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void saveData2Cache() {
        if (mHomePage != null) {
            // No callback is passed, so the result of the save is not observed here.
            CacheManager.getInstance().save(CACHE_KEY, mHomePage, null);
        }
    }

    private void statistics(String nav) {
        // Maps the shown tab title to a class label for six known titles. Any other title is
        // logged with an empty map.
        Map<String, String> map = new HashMap<>();
        if ("推荐".equals(nav)) {
            map.put("class", "recommend");
        } else if ("创意".equals(nav)) {
            map.put("class", "idea");
        } else if ("明星".equals(nav)) {
            map.put("class", "star");
        } else if ("颜值".equals(nav)) {
            map.put("class", "face");
        } else if ("摄影".equals(nav)) {
            map.put("class", "photo");
        } else if ("美食".equals(nav)) {
            map.put("class", "food");
        }
        EventLogger.log(this, "1093", map);
    }
}
