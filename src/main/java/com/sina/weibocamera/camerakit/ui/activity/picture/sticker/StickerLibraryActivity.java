/*
 * Hosts a tab strip and a ViewPager of FragmentStickerLibraryDetail pages, one per package style,
 * for stickers (type 1, the default) or frames (type 2). initTabInfo reads the style list from the
 * cache when FilePaths.enabled is set, and falls back to the network otherwise or on a cache miss.
 * refreshData then rebuilds the tab views and fragments and selects the remembered tab. Every page
 * change calls onItemClicked, which highlights the tab, slides the underline image and scrolls the
 * strip. The selected index, tab bounds and underline offset live in static fields, kept
 * separately for stickers and frames, and persist until reset() clears them.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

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
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyleList;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.config.FilePaths;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.view.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerLibraryActivity extends BaseActivity {

    public static final String STYLE = "style";
    /**
     * The x offset where the underline animation starts. It is 0 in each new instance and becomes
     * the selected tab's left edge after each selection.
     */
    private float mCurrentCheckedRadioLeft = 0;

    @BindView(R.id.lay)
    LinearLayout mLayout;
    private LinearLayout mGroupView;// 放置标题选项的容器
    /**
     * Starts as the empty list given to the pager. It is replaced only in refreshData's empty
     * branch.
     */
    List<StickerPackageStyle> mStickList = new ArrayList<>();
    /**
     * Fragments indexed by tab position, rebuilt by initFragment. The pager's getItem reads from
     * here, so the array must be as long as the adapter's list.
     */
    private Fragment[] mFragmentArr;

    @BindView(R.id.img1)
    ImageView mImageView;// 下划线
    @BindView(R.id.horizontalScrollView)
    HorizontalScrollView mHorizontalScrollView;
    // 横向滚动栏
    @BindView(R.id.pager)
    ViewPager mViewPager;

    /**
     * These statics outlive the activity, so a reopened screen returns to the last tab and
     * underline position for its type.
     */
    public static int mStickerFragNow = 0;// 滚动到第几项
    public static int mStickerTabLeft = 0;
    public static int mStickerTabRight = 0;
    public static int mFrameFragNow = 0;// 滚动到第几项
    public static int mFrameTabRight = 0;
    public static int mFrameTabLeft = 0;

    private MyPagerAdapter myPagerAdapter;
    public static float mStickerCurrentRadioLeft = 0;
    public static float mFrameCurrentRadioLeft = 0;
    /**
     * Keys are a fragment id plus "x" or "y", written by FragmentStickerLibraryDetail's scroll
     * listener.
     */
    public static HashMap<String, Integer> mScrollRecord = new HashMap<>();
    public static HashMap<String, SparseArray<Boolean>> mArrowRecord = new HashMap<>();
    private int mImageWidth;

    private int mType;//1贴纸，2相框

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickerlibrary);
        ButterKnife.bind(this);
        setTitleBack(R.drawable.camera_pasterlist_close);
        setFullscreenSwipeBackEnable(false);

        // Each tab is a fixed share of the screen width. For example, 1080px divided by 4.5 gives
        // 240px tabs, so four and a half fit across.
        mImageWidth = (int) (getResources().getDisplayMetrics().widthPixels / 4.5f);

        if (getIntent() != null) {
            // A missing extra gives 1. Only 2 selects the frame title; any other value is treated
            // as stickers.
            mType = getIntent().getIntExtra("type", 1);
        }
        if (mType == 2) {
            setTitle(R.string.frame);
        } else {
            setTitle(R.string.sticker_library);
        }

        // 初始化group布局
        initGroup();
        // 初始化Fragment
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // The adapter starts with an empty list, so the pager has no pages until refreshData runs.
        myPagerAdapter.setList(mStickList);
        mViewPager.setAdapter(myPagerAdapter);
        mViewPager.addOnPageChangeListener(new MyPagerOnPageChangeListener());

        initTabInfo();
    }

    public void initTabInfo() {
        // FilePaths.enabled is set below after a non-empty network result, so a later call reads
        // the cache first.
        if(FilePaths.enabled) {
            // The cache file name includes the type; for example, frames use style2all.tmp.
            DataCache.getInstance().getAsync(FilePaths.tmpDir + STYLE + mType + "all.tmp",
                    new CacheCallback<StickerPackageStyleList>() {
                        @Override
                        public void onSuccess(StickerPackageStyleList data) {
                            if (data != null) {
                                refreshData(data.getStyles());
                            } else {
                                // A null cache result falls back to the network. A cache hit shows
                                // the cached tabs and makes no network request.
                                getDataFromNet();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            getDataFromNet();
                        }
                    });
        }else{
            getDataFromNet();
        }
    }

    private void getDataFromNet() {
        // The API receives 2 for frames and 0 for everything else, while the cache name and
        // fragments use mType unchanged.
        int type = mType == 2 ? 2 : 0;
        MusicApi.getInstance().getStickerPackageStyle(type).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<StickerPackageStyleList>(this) {
                    @Override
                    protected void onSuccess(StickerPackageStyleList data) {
                        // An empty style list on success neither refreshes nor caches, so the
                        // screen keeps its current state.
                        if (ListUtils.isNotEmpty(data.getStyles())) {
                            refreshData(data.getStyles());
                            // 缓存
                            DataCache.getInstance().putAsync(FilePaths.tmpDir + STYLE+mType + "all.tmp", data, null);
                            FilePaths.enabled = true;
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // The empty list routes refreshData to its empty branch, which shows error
                        // or empty depending on connectivity.
                        refreshData(new ArrayList());
                        return super.showError(e);
                    }
                });
    }

    private void refreshData(List<StickerPackageStyle> list) {
        // Old tabs are removed first so that a retry or a second load does not duplicate them.
        mGroupView.removeAllViews();

        if (list != null && list.size() > 0) {
            // 设置标题选项数据
            setGroupData(list);
            // 初始化ViewPage内容
            initFragment(list);
            // The fragment array is rebuilt before the list swap and notify, so the pager's count
            // matches mFragmentArr's length.
            myPagerAdapter.setList(list);

            mErrorView.setState(ErrorView.STATE_NONE);
        } else {
            // With no styles, zero tabs and zero fragments are built and the pager shows no pages.
            mStickList = new ArrayList<>();
            setGroupData(mStickList);
            initFragment(mStickList);
            if (!NetworkUtils.isNetworkAvailable(this)) {
                mErrorView.setState(ErrorView.STATE_ERROR);
            } else {
                mErrorView.setState(ErrorView.STATE_EMPTY);
            }
        }
        myPagerAdapter.notifyDataSetChanged();

        // The remembered tab for this type; for example, 3 if frames were last viewed on the
        // fourth tab.
        int frameFragNow = mType == 2 ? mFrameFragNow : mStickerFragNow;
        // For a non-zero remembered tab, the highlight and underline are left to onPageSelected,
        // which setCurrentItem below triggers when the page changes.
        if (frameFragNow == 0) {
            // 设置当前选中项的状态为选中
            for (int i = 0; i < mGroupView.getChildCount(); i++) {
                View child = mGroupView.getChildAt(i);
                if (i == frameFragNow) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
            onItemClicked(frameFragNow);
        }
        // 设置显示当前项
        mViewPager.setCurrentItem(frameFragNow);
    }

    /**
     * 初始化group布局
     */
    private void initGroup() {
        // The tab strip is built in code and appended to mLayout; refreshData clears and refills
        // it.
        mGroupView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mGroupView.setLayoutParams(params);
        mGroupView.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.addView(mGroupView);

        mErrorView.setOnClickListener(v -> {
            mErrorView.setState(ErrorView.STATE_LOADING);
            initTabInfo();
        });
    }

    /**
     * 获取单个Tab
     */
    public View getView(final int i) {
        // Inflated without a parent, so the layout params are set by hand: mImageWidth wide and
        // 37dp tall.
        View view = LayoutInflater.from(StickerLibraryActivity.this)
                .inflate(R.layout.item_sticker_tab_raido, null);
        view.setLayoutParams(new RadioGroup.LayoutParams(mImageWidth, DensityUtil
                .dpToPx(37f)));
        // A tap only moves the pager. The highlight and underline follow through the page change
        // listener.
        view.setOnClickListener(v -> {
            // 设置滚动到某一项
            mViewPager.setCurrentItem(i);
        });
        return view;
    }

    /**
     * 设置标题选项数据
     */
    private void setGroupData(List<StickerPackageStyle> stickLibraryResultData) {
        for (int i = 0; i < stickLibraryResultData.size(); i++) {
            StickerPackageStyle bean = stickLibraryResultData.get(i);
            View view = getView(i);
            // 设置数据
            TextView textView = (TextView) view.findViewById(R.id.textview);
            textView.setText(bean.getTitle());
            // The tab's tag holds its style bean.
            view.setTag(bean);
            // When the first tab is added, the underline is sized to one tab's width and 2dp tall.
            if (i == 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mImageWidth, DensityUtil.dpToPx(2f));
                mImageView.setLayoutParams(layoutParams);
            }
            mGroupView.addView(view);
        }
    }

    /**
     * 初始化ViewPage内容
     */
    private void initFragment(List<StickerPackageStyle> stickLibraryResultData) {
        // The array length equals the list size; an empty list gives a zero-length array.
        mFragmentArr = new Fragment[stickLibraryResultData.size()];
        for (int i = 0; i < stickLibraryResultData.size(); i++) {
            StickerPackageStyle bean = stickLibraryResultData.get(i);
            // 添加Fragment
            Fragment fragment = new FragmentStickerLibraryDetail();
            Bundle bundle = new Bundle();
            // The fragment reads "id" and "type" in onCreate. The style's cid becomes that
            // fragment's cache and scroll key.
            bundle.putString("id", bean.getCid());
            bundle.putInt("type", mType);
            fragment.setArguments(bundle);
            mFragmentArr[i] = fragment;
        }
    }

    private boolean mTmpFromMem = false;

    @Override
    protected void onStop() {
        super.onStop();
        // mTmpFromMem turns true after any selection that finds its tab. It is copied into
        // FilePaths.initialized here for onItemClicked to read on the next selection.
        FilePaths.loaded = true;
        FilePaths.initialized = mTmpFromMem;
    }

    private class MyPagerOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Both tab taps and swipes end here.
            onItemClicked(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    private void onItemClicked(int position) {
        // Starts from the stored bounds of the last selection for this type.
        int tabLeft = mType == 2 ? mFrameTabLeft : mStickerTabLeft;
        int tabRight = mType == 2 ? mFrameTabRight : mStickerTabRight;

        View childAt = mGroupView.getChildAt(position);
        // 设置当前滚动到的项被选中
        for (int i = 0; i < mGroupView.getChildCount(); i++) {
            View child = mGroupView.getChildAt(i);
            if (i == position) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }

        if (childAt != null) {
            // While the flag is set, a zero left or right (tab not yet laid out) keeps the stored
            // bound. Otherwise the view's bounds are used even if they are zero.
            if (FilePaths.initialized) {
                if (childAt.getLeft() > 0) {
                    tabLeft = childAt.getLeft();
                }
                if (childAt.getRight() > 0) {
                    tabRight = childAt.getRight();
                }
            }else {
                tabLeft = childAt.getLeft();
                tabRight = childAt.getRight();
            }

            if (mType == 2) {
                mFrameTabLeft = tabLeft;
                mFrameTabRight = tabRight;
                mFrameFragNow = position;
            } else {
                mStickerTabLeft = tabLeft;
                mStickerTabRight = tabRight;
                mStickerFragNow = position;
            }
            // Cleared, so only the first selection after the flag was set falls back to stored
            // bounds.
            FilePaths.initialized = false;
            mTmpFromMem = true;

            AnimationSet mAnimationSet = new AnimationSet(true);
            // Slides the underline from the previous left edge to the new one over 300ms, and
            // fillAfter holds it at the end. For example, with 240px tabs placed edge to edge,
            // moving from tab 0 to tab 2 goes from 0 to 480.
            TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                    mCurrentCheckedRadioLeft, tabLeft,
                    0f, 0f);
            mAnimationSet.addAnimation(mTranslateAnimation);
            mAnimationSet.setFillBefore(true);
            mAnimationSet.setFillAfter(true);
            mAnimationSet.setDuration(300);

            // Becomes the start point of the next animation, even if it is 0.
            mCurrentCheckedRadioLeft = childAt.getLeft();
            // Both bounds are zero before the strip is laid out. In that case the scroll waits
            // 200ms and uses the stored offset for this type instead of the view's.
            if (childAt.getLeft() == 0 && childAt.getRight() == 0) {
                new SafeHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 设置滚动到某项
                        if (mType == 2) {
                            // The scroll target is the stored left edge minus R.dimen.rdo2. For
                            // example, a left edge of 480 and a 60px dimen scrolls to 420.
                            mHorizontalScrollView.smoothScrollTo(
                                    (int) mFrameCurrentRadioLeft - (int) getResources()
                                            .getDimension(R.dimen.rdo2), 0);
                        } else {
                            mHorizontalScrollView.smoothScrollTo(
                                    (int) mStickerCurrentRadioLeft - (int) getResources()
                                            .getDimension(R.dimen.rdo2), 0);
                        }
                    }
                }, 200);
            } else {
                // 设置滚动到某项
                mHorizontalScrollView.smoothScrollTo(
                        (int) mCurrentCheckedRadioLeft - (int) getResources()
                                .getDimension(R.dimen.rdo2), 0);
                // The stored offset is only updated from a tab that has been laid out.
                if (mType == 2) {
                    mFrameCurrentRadioLeft = mCurrentCheckedRadioLeft;
                } else {
                    mStickerCurrentRadioLeft = mCurrentCheckedRadioLeft;
                }
            }

            mImageView.setLayoutParams(new LinearLayout.LayoutParams(mImageWidth,
                    DensityUtil.dpToPx(2f)));
            mImageView.startAnimation(mAnimationSet);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK and finishes, and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public String getPageId() {
        return "30000132";
    }

    /**
     * Page count comes from list and pages come from mFragmentArr, so both must be replaced
     * together.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<StickerPackageStyle> list;

        public void setList(List<StickerPackageStyle> list) {
            this.list = list;
        }

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentArr[position];
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }
    }

    /**
     * Returns both types to the first tab with no offsets. New maps replace the old ones, so later
     * fragment writes go to the new maps.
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

    @Override
    public void onBackPressed() {
        // Gives the same result as the back key path above.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
