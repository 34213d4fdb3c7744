/*
 * Shows sticker or frame package categories as a row of tabs above a ViewPager, with one detail
 * fragment per category. onCreate builds the tab row and the adapter. Then initTabInfo loads the
 * category list, from the disk cache when ApiConfig.cacheReady is set and otherwise from the
 * network. refreshData rebuilds the tabs, fragments and adapter from that list, or shows the empty
 * view. Tab taps and page swipes both end in onItemClicked, which marks the selected tab, slides
 * the underline and scrolls the tab strip. The selected position and tab coordinates are kept in
 * static fields, one set for frames and one for every other type, so they outlast the activity
 * until reset() clears them.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.cache.CacheCallback;
import com.garlavik.library.core.cache.CacheManager;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.net.request.JsonRequest;
import com.sina.weibocamera.controller.net.response.ApiResponse;
import com.sina.weibocamera.controller.net.RequestBuilder;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.model.json.sticker.StickerPackageStyleList;
import com.sina.weibocamera.model.request.GetStickerOrFrameParam;
import com.sina.weibocamera.ui.activity.BaseFragmentActivity;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.DelayedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 贴纸相框下载界面
 */
public class  StickerLibraryActivity extends BaseFragmentActivity {
    /**
     * Part of the cache file name, built as cacheDir + "style" + type + "all.tmp"; for example,
     * type 2 gives a file ending in style2all.tmp.
     */
    public static final String STYLE = "style";
    /**
     * Intent extra key read in onCreate; when the extra is missing, the type defaults to
     * TAG_STICKER.
     */
    public static final String TAG_TYPE = "type";
    public static final int TAG_STICKER = 1;
    public static final int TAG_FRAME = 2;
    /**
     * Any type other than TAG_FRAME uses the sticker title and the sticker static state, and
     * getDataFromNet requests it with cid 0.
     */
    public static final int TAG_WATER_MARK = 3;

    // 保存横向的索引
    public static int mStickerFragNow = 0;
    // 保存tab的左边的坐标,即tab在滚动条的位置
    public static int mStickerTabLeft = 0;
    /**
     * Right edge of the selected sticker tab, saved in onItemClicked together with the left edge.
     */
    public static int mStickerTabRight = 0;

    /**
     * Frame counterparts of the sticker fields above, read and written only when mType is
     * TAG_FRAME.
     */
    public static int mFrameFragNow = 0;
    public static int mFrameTabRight = 0;
    public static int mFrameTabLeft = 0;

    // 横向滚动条的位置左边坐标记录
    public static float mStickerCurrentRadioLeft = 0;
    public static float mFrameCurrentRadioLeft = 0;

    // 横向而滚动条的滚动状态
    public static HashMap<String, Integer> mScrollRecord = new HashMap<>();

    /**
     * reset() replaces both record maps with new empty maps.
     */
    public static HashMap<String, SparseArray<Boolean>> mArrowRecord = new HashMap<>();

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.title_bar)
    ActionBar mActionBar;
    @BindView(R.id.lay)
    LinearLayout mLayout;
    @BindView(R.id.img1)
    ImageView mImageView;
    @BindView(R.id.horizontalScrollView)
    HorizontalScrollView mHorizontalScrollView;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;
    // 需要设置的切换tab
    private LinearLayout mGroupView;
    // 下划线的宽度
    private int mImageWidth;
    // 横向滚动条的左边坐标
    private float mCurrentCheckedRadioLeft = 0;
    // 适配器
    private MyPagerAdapter myPagerAdapter;
    // 与适配器对应的fragments
    private Fragment[] mFragmentArr;
    // 数据
    List<StickerPackageStyle> mStickList = new ArrayList<>();

    // 类型  1：贴纸  2：相框
    private int mType;

    /**
     * Becomes true once onItemClicked has stored a position. onStop copies it into
     * ApiConfig.restoreFromMemory, so the next instance knows the static tab coordinates were
     * written.
     */
    private boolean mTmpFromMem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which is why it comes before everything else here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickerlibrary);
        // Binding needs the content view to be set first, and each init call below relies on the
        // bound fields.
        ButterKnife.bind(this);
        // 获取下划线的长度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Used as the width of every tab and of the underline. For example, a 1080 px screen gives
        // 1080 / 4.5 = 240 px, so four and a half tabs fit across.
        mImageWidth = (int) ((((float) screenWidth) / 4.5f));

        if (getIntent() != null) {
            // When the extra is missing this gives TAG_STICKER; if there is no intent at all,
            // mType stays 0 and follows the sticker paths.
            mType = getIntent().getIntExtra(TAG_TYPE, TAG_STICKER);
        }

        // Order matters. initGroup creates mGroupView and initAdapter creates the adapter, and
        // both are used by refreshData, which initTabInfo reaches from its callbacks, so
        // initTabInfo has to run last.
        initTitle();
        initGroup();
        initAdapter();
        initListener();
        initTabInfo();
    }

    private void initTitle() {
        // Only TAG_FRAME gets the frame title; every other type shows the sticker library title.
        if (mType == TAG_FRAME)
            mActionBar.setTitle(getString(R.string.frame));
        else
            mActionBar.setTitle(getString(R.string.sticker_library));
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    /**
     * Runs on every page selection and once directly from refreshData. It starts from the saved
     * coordinates for the current type and marks only the child at position as selected. It then
     * refreshes those coordinates from layout, saves them, animates the underline from the
     * previous left edge to the new one, scrolls the strip and logs the event.
     */
    private void onItemClicked(int position) {
        // These start from the saved static values, so a tab that is not laid out yet still has a
        // usable position.
        int mTabLeft = 0;
        int mTabRight = 0;
        if (mType == TAG_FRAME) {
            mTabLeft = mFrameTabLeft;
            mTabRight = mFrameTabRight;
        } else {
            mTabLeft = mStickerTabLeft;
            mTabRight = mStickerTabRight;
        }
        // 获取被点击的textView
        View childAt = mGroupView.getChildAt(position);
        // Exactly one child ends up selected; an out-of-range position leaves none selected.
        for (int i = 0; i < mGroupView.getChildCount(); i++) {
            View child = mGroupView.getChildAt(i);
            if (i == position)
                child.setSelected(true);
            else
                child.setSelected(false);
        }

        // 获取被点击的textView的位置
        if (null != childAt) {
            // 获取textView左边的x轴坐标
            if (ApiConfig.restoreFromMemory) {
                // When restoring, a coordinate of 0 means the child has not been laid out yet, so
                // the saved value is kept. Outside a restore, the layout values are used even when
                // they are 0.
                if (childAt.getLeft() > 0)
                    mTabLeft = childAt.getLeft();
                if (childAt.getRight() > 0)
                    mTabRight = childAt.getRight();
            } else {
                mTabLeft = childAt.getLeft();
                mTabRight = childAt.getRight();
            }

            // 记录
            if (mType == TAG_FRAME) {
                mFrameTabLeft = mTabLeft;
                mFrameTabRight = mTabRight;
                mFrameFragNow = position;
            } else {
                mStickerTabLeft = mTabLeft;
                mStickerTabRight = mTabRight;
                mStickerFragNow = position;
            }
            // The restore flag is used once, so later selections read live layout values.
            // mTmpFromMem records that a position now exists for onStop to pass on.
            ApiConfig.restoreFromMemory = false;
            mTmpFromMem = true;

            // 设置动画
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    mCurrentCheckedRadioLeft, mTabLeft, 0f, 0f);

            // set a animation
            AnimationSet localAnimationSet = new AnimationSet(true);
            // The underline slides from mCurrentCheckedRadioLeft to the new left edge over 300 ms,
            // and fillAfter keeps it at the end position afterwards.
            localAnimationSet.addAnimation(translateAnimation);
            // set duration
            localAnimationSet.setFillBefore(true);
            localAnimationSet.setFillAfter(true);
            localAnimationSet.setDuration(300L);
            // 记录当前tab距离左边的距离，以便于滑动
            mCurrentCheckedRadioLeft = childAt.getLeft();
            // if right and left both is 0 , item has not layout. first refresh.
            if(childAt.getLeft() == 0 && childAt.getRight() ==0){
                // When the child is not laid out yet, the scroll waits 200 ms and targets the
                // saved static left edge for this type, not the new 0. That saved value is not
                // updated in this branch.
                new DelayedHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mType == TAG_FRAME)
                            mHorizontalScrollView.smoothScrollTo((int) mFrameCurrentRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
                        else
                            mHorizontalScrollView.smoothScrollTo((int) mStickerCurrentRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
                    }
                }, 200L);
            }else {
                // 设置滑动的移动距离
                mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
                // The scroll target is the tab's left edge minus the rdo2 dimension. For example,
                // a left edge of 480 px and an rdo2 of 120 px scrolls to 360 px. Only this branch
                // stores the new left edge in the type's static field.
                if (mType == TAG_FRAME)
                    mFrameCurrentRadioLeft = mCurrentCheckedRadioLeft;
                else
                    mStickerCurrentRadioLeft = mCurrentCheckedRadioLeft;
            }
            // 设置下划线的尺寸
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(mImageWidth, (int) DensityUtils.dpToPx(2));
            // The underline is resized on every selection to mImageWidth wide and 2 dp tall.
            mImageView.setLayoutParams(linearParams);

            // 设置滚动条的滚动效果
            mImageView.startAnimation(localAnimationSet);
            // 数据统计
            HashMap<String, String> maps = new HashMap<>();
            String cate = "";
            // Guards against a position past the list. cate_name is added only when a category
            // exists, but event 1129 is logged either way.
            if (mStickList.size() > position) {
                cate = mStickList.get(position).getCid();
                maps.put("cate_name", cate);
            }
            EventLogger.logEvent(StickerLibraryActivity.this, "1129", maps);
        }
    }

    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Both swipes and tab taps reach here, because a tab's click handler calls setCurrentItem.
         */
        public void onPageSelected(final int arg0) {
            onItemClicked(arg0);
        }
    }

    /**
     * 返回键响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copies mTmpFromMem into the global restore flag, which onItemClicked reads the next time
        // a tab is selected.
        ApiConfig.stopped = true;

        ApiConfig.restoreFromMemory = mTmpFromMem;
    }

    public void onActionBarLeftButtonClick(View v) {
        finish();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter starts with the empty mStickList, so it reports no pages until refreshData
        // supplies data.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        myPagerAdapter.setList(mStickList);
        mViewPager.setAdapter(myPagerAdapter);
    }

    /**
     * 初始化tab对应的内容
     */
    private void initFragment(List<StickerPackageStyle> data) {
        // A new array is made on each refresh, holding one fragment per category with the
        // arguments "id" (the cid) and "type". getItem indexes this array, so its length must
        // match the adapter's list.
        mFragmentArr = new Fragment[data.size()];
        for (int i = 0; i < data.size(); i++) {
            StickerPackageStyle appCate = data.get(i);
            Fragment fragment = new FragmentStickerLibraryDetail();
            Bundle bundle = new Bundle();
            bundle.putString("id", appCate.getCid());
            bundle.putInt("type", mType);
            fragment.setArguments(bundle);

            mFragmentArr[i] = fragment;
        }
    }

    /**
     * 通过屏幕划分的tab数，得到view
     */
    public View getView(final int position) {
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated without a parent, so the layout params are set explicitly: mImageWidth wide and
        // 45 dp tall.
        View view = li.inflate(R.layout.activity_camera_stickerlibrary_tab_raido_view, null);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(mImageWidth, (int) DensityUtils.dpToPx(45));
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap only changes the page; the page listener then handles selection and
                // scrolling.
                mViewPager.setCurrentItem(position);
            }
        });
        return view;
    }

    /**
     * 初始化相关设置
     */
    private void initGroup() {
        // A horizontal row built in code and added to mLayout; it holds the tab views that
        // setGroupData adds.
        mGroupView = new LinearLayout(this);
        mGroupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGroupView.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.addView(mGroupView);

        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {

            @Override
            public void onButtonClick() {
                // Retry works only while the empty view is visible; it shows loading and runs the
                // whole load again.
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.showLoading();
                    initTabInfo();
                }
            }
        });
    }

    /**
     * 获取要显示的数据，并初始化其中的内容和相关数据
     */
    public void initTabInfo() {
        // On the cache path, null data or a load error falls back to the network.
        if (ApiConfig.cacheReady) {
            CacheManager.getInstance().load(ApiConfig.cacheDir + STYLE + mType + "all.tmp", new CacheCallback<StickerPackageStyleList>() {
                @Override
                public void onSuccess(StickerPackageStyleList data) {
                    if (null != data) {
                        refreshData(data.getStyles());
                    } else {
                        getDataFromNet();
                    }
                }

                @Override
                public void onError(Exception e) {
                    getDataFromNet();
                }
            });
        } else {
            getDataFromNet();
        }
    }

    private void getDataFromNet() {
        // Frames request cid 2, and every other type requests cid 0.
        int cid = 0;
        if (mType == TAG_STICKER) {
            cid = 0;
        } else if (mType == TAG_FRAME) {
            cid = 2;
        }
        String url = RequestBuilder.buildUrl(ApiConfig.baseUrl + "/stickers/getStickerPackageStyle", new GetStickerOrFrameParam(cid));
        new JsonRequest<StickerPackageStyleList>(url) {
            @Override
            protected void onSuccess(ApiResponse<StickerPackageStyleList> response) {
                StickerPackageStyleList result = response.data;
                // When the response carries no data, neither refreshData nor the cache is touched.
                if (null != result) {
                    refreshData(result.getStyles());

                    // Saves to the same path that initTabInfo reads, and sets cacheReady so later
                    // loads try the cache first.
                    CacheManager.getInstance().save(ApiConfig.cacheDir + STYLE + mType + "all.tmp", result, null);
                    ApiConfig.cacheReady = true;
                }
            }

            @Override
            protected void onError(Exception e) {
                // A network error goes through refreshData with an empty list, which shows the
                // empty view.
                List<StickerPackageStyle> list = new ArrayList<>();
                refreshData(list);
            }
        }.execute();
    }

    private void refreshData(List<StickerPackageStyle> result) {
        // Old tabs are cleared first, so a retry or reload does not add duplicate tabs.
        mGroupView.removeAllViews();

        // Non-empty data replaces the list, tabs, fragments and adapter list, and hides the empty
        // view.
        if (null != result && 0 < result.size()) {
            mStickList = result;
            setGroupData(result);
            initFragment(result);
            myPagerAdapter.setList(result);
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.updateState(true);
        } else {
            // With no data there are no tabs and no fragments. The empty view shows a
            // network-failure message when offline and a no-data message otherwise.
            mStickList = new ArrayList<>();
            setGroupData(mStickList);
            initFragment(mStickList);

            // 无数据时根据网络状态显示对应的空界面
            if (!NetworkUtils.isNetworkAvailable(this)) {
                mEmptyView.setNetworkText(getString(R.string.network_connect_fail),
                        getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
            } else {
                mEmptyView.setEmptyText(getResources().getString(R.string.no_data), "");
                mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
            }
            mEmptyView.updateState(false);
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // This runs after mFragmentArr and the adapter list have been replaced, so getItem and
        // getCount agree.
        myPagerAdapter.notifyDataSetChanged();

        int pos;
        if (mType == TAG_FRAME) {
            pos = mFrameFragNow;
        } else {
            pos = mStickerFragNow;
        }
        // The pager is already on page 0, so for position 0 selection and onItemClicked are run
        // directly here. Other positions go through setCurrentItem and the page listener.
        if (pos == 0) {
            for (int i = 0; i < mGroupView.getChildCount(); i++) {
                View child = mGroupView.getChildAt(i);
                if (i == pos)
                    child.setSelected(true);
                else
                    child.setSelected(false);
            }

            // Also runs for an empty list; with no children, childAt is null and only the empty
            // selection loop runs.
            onItemClicked(pos);
        }
        mViewPager.setCurrentItem(pos);
    }

    /**
     * Clears all static selection and scroll state for both types, so the next instance starts at
     * the first tab.
     */
    public static void reset() {
        mStickerFragNow = 0;
        mStickerTabLeft = 0;
        mStickerTabRight = 0;
        mStickerCurrentRadioLeft = 0;

        mFrameFragNow = 0;
        mFrameTabLeft = 0;
        mFrameTabRight = 0;
        mFrameCurrentRadioLeft = 0;

        mScrollRecord = new HashMap<>();
        mArrowRecord = new HashMap<>();
    }

    /**
     * 设置数据
     */
    private void setGroupData(List<StickerPackageStyle> data) {
        // Each category gets a tab view with its title, and the category is stored as the view's
        // tag; the underline is sized along with the first tab.
        for (int i = 0; i < data.size(); i++) {
            StickerPackageStyle category = data.get(i);
            View view = getView(i);

            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(category.getTitle());
            view.setTag(category);
            if (i == 0) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(mImageWidth, (int) DensityUtils.dpToPx(2));
                mImageView.setLayoutParams(linearParams);
            }
            mGroupView.addView(view);
        }
    }

    /**
     * ViewPager的适配器
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private List<StickerPackageStyle> list;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the fragment built for this position in initFragment, so it depends on
            // mFragmentArr coming from the same refresh as the adapter's list.
            Fragment fragment = mFragmentArr[pos];
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return list != null ? list.size() : 0;
        }

        public void setList(List<StickerPackageStyle> list) {
            this.list = list;
        }
    }
}
