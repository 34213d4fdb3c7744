/*
 * Shows a user's profile as two grid tabs, videos and images, under a header that collapses as the
 * grid scrolls, fades in a toolbar, and stretches its background when pulled down. initView binds
 * the views, builds both grids and the tabs, and sizes the header. The first visit to each tab
 * calls onRefresh, which reads the selected tab position and has newRequest fetch one page.
 * requestVideo and requestImage each keep one live subscriber, store the returned cursor in their
 * adapter, and fill or extend the list. showVideoEmpty and showImageEmpty put an ErrorView footer
 * into an empty grid and lock collapsing. EventBus events keep loaded feeds in step with likes,
 * comments and deletions.
 */
package com.sina.weibocamera.ui.activity.user;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.ActivityCallback;
import com.sina.weibocamera.common.base.ActivityCallbackRegistry;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.DataResult;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.common.view.scrollable.ScrollableLayout;
import com.sina.weibocamera.common.view.tab.TabLayout;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.response.UserShowResponse;
import com.sina.weibocamera.ui.activity.picture.PictureWeiboDetailActivity;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.ui.widget.PullDownSwipeRefreshLayout;
import com.sina.weibocamera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the profile owner through getUser, which initView reads once. They can also
 * use the protected toolbar views and the two adapters.
 */
public abstract class BaseUserFragment extends BaseFragment implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, PullDownSwipeRefreshLayout.OnMoveDistanceListener {
    /**
     * Tab indexes equal tab positions, because the video tab is added first and the image tab
     * second. Each FEATURE value is sent as the feature parameter of that tab's timeline request.
     */
    private static final int INDEX_VIDEO = 0;
    private static final int FEATURE_VIDEO = 504;
    private static final int INDEX_IMAGE = 1;
    private static final int FEATURE_IMAGE = 7;

    @BindView(R.id.user_header_bg)
    ImageView mHeaderBackground;
    @BindView(R.id.user_header_name)
    TextView mUserName;
    @BindView(R.id.user_header_introduce)
    TextView mUserIntro;
    @BindView(R.id.user_header)
    UserAvatarView mUserAvatar;
    @BindView(R.id.user_header_follow_count)
    TextView mFollowCount;
    @BindView(R.id.user_header_fan_count)
    TextView mFanCount;
    @BindView(R.id.user_header_follow)
    ImageView mFollow;
    @BindView(R.id.user_header_layout)
    View mHeaderLayout;
    @BindView(R.id.user_header_bg_layout)
    View mHeaderBgLayout;
    @BindView(R.id.scrollable_layout)
    ScrollableLayout mScrollableLayout;
    @BindView(R.id.refresh_layout)
    PullDownSwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.video_recycler_view)
    RecyclerViewEx mVideoRecyclerView;
    @BindView(R.id.image_recycler_view)
    RecyclerViewEx mImageRecyclerView;
    @BindView(R.id.user_tab)
    TabLayout mTabView;
    @BindView(R.id.toolbar)
    protected View mToolbar;
    @BindView(R.id.toolbar_navigation)
    protected ImageView mToolbarBack;
    @BindView(R.id.toolbar_more)
    protected ImageView mToolbarMore;
    @BindView(R.id.toolbar_text)
    protected TextView mToolbarTitle;
    @BindView(R.id.toolbar_bg)
    protected ImageView mToolbarBg;

    /**
     * Set from getUser in initView and replaced by the user in each matching response. newRequest
     * reads its id and name without a null check, so it must be set before any request.
     */
    protected User mUser;
    protected FeedAdapter mVideoAdapter;
    protected FeedAdapter mImageAdapter;
    private TabItem mVideoTab;
    private TabItem mImageTab;
    private ErrorView mVideoErrorView;
    private ErrorView mImageErrorView;

    /**
     * Resting height of the header background, set by calculateHeaderHeight. Pull-down stretching
     * adds to it, and onMoveComplete animates back to it.
     */
    private int mHeaderHeight = 0;
    /**
     * Tab last shown by switchTab. The tab listener compares against it to skip re-switching,
     * while requests and paging use getCurrentIndex instead.
     */
    private int mCurrentIndex = INDEX_VIDEO;

    /**
     * Keeps only the latest video request, so requestVideo can dispose the earlier one before
     * starting another.
     */
    private HttpResultSubscriber<UserShowResponse> mVideoSubscriber;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void initView(View view) {
        // Views must be bound before any step below touches them. mUnbinder lets the base class
        // release the bindings.
        mUnbinder = ButterKnife.bind(this, view);

        view.setKeepScreenOn(false);
        // Paired with unregisterSafely in onDestroyView, so the onEvent handlers run only while
        // this view exists.
        EventBusUtils.registerSafely(this);

        // Read before calculateHeaderHeight, which checks whether this is the signed-in user.
        mUser = getUser();

        // The toolbar background and title start invisible, and the scroll listener raises their
        // alpha as the header collapses.
        mToolbarBg.setAlpha(0f);
        mToolbarTitle.setAlpha(0f);

        mTabView.setBackgroundResource(R.color.black_alpha_20);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setMoveDistanceListener(this);

        initScrollableView();

        initRecyclerView();

        initTabView();

        calculateHeaderHeight();
    }

    // 首次需要lazy加载数据
    @Override
    protected void onLazyLoad() {
        // Loads whichever tab is selected. switchTab may already have started the same request;
        // requestVideo and requestImage dispose a pending request of their tab, so a repeated call
        // replaces it.
        onRefresh();
    }

    private void initScrollableView() {
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        int topOffset = getResources().getDimensionPixelSize(R.dimen.user_header_tab_height);
        mScrollableLayout.setScrollPaddingTop(titleBarHeight + topOffset);

        mScrollableLayout.setOnScrollListener((currentY, maxY) -> {

            // Scroll callbacks can arrive while the fragment has no activity. The title bar height
            // is read from the activity, so the listener returns early.
            if (mActivity == null) {
                return;
            }

            // At or above the top, the toolbar is fully transparent and the tab strip keeps its
            // translucent dark background.
            if (currentY <= 0) {
                mToolbarBg.setAlpha(0);
                mToolbarTitle.setAlpha(0);
                mTabView.setBackgroundResource(R.color.black_alpha_20);
                return;
            }

            int titleHeight = mActivity.getTitleBarHeight();
            //可滚动距离 = 背景高度 - tab高度 - 标题栏高度
            final int totalDistance = mHeaderBackground.getHeight() - mTabView.getHeight() - titleHeight;
            final float scrollPercent = (float) Math.min(currentY, totalDistance) / totalDistance;

            mToolbarBg.setAlpha(scrollPercent);
            mToolbarTitle.setAlpha(scrollPercent);

            // Only a fully collapsed header gives the tab strip the solid primary color. Any
            // partial scroll sets the translucent background again.
            if (scrollPercent >= 1.0f) {
                mTabView.setBackgroundResource(R.color.primary);
            } else {
                mTabView.setBackgroundResource(R.color.black_alpha_20);
            }

        });
    }

    private void initRecyclerView() {
        // Video List
        GridLayoutManager videoLayoutManager = new GridLayoutManager(mContext, 3);
        // Three-column grid with 2 dp gaps. The image grid below is built the same way.
        mVideoRecyclerView.setLayoutManager(videoLayoutManager);
        mVideoRecyclerView.setHasFixedSize(true);
        mVideoRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dpToPx(2f)));
        // Every cell of the video grid is a UserFeedItem built for the video tab, whatever type is
        // passed.
        mVideoAdapter = new FeedAdapter(mVideoRecyclerView) {
            @Override
            public AdapterItem<Feed> createItem(Object type) {
                return new UserFeedItem(INDEX_VIDEO);
            }
        };
        // Both adapters report to this fragment's onLoadMore, which picks the adapter by the
        // selected tab.
        mVideoAdapter.setOnLoadMoreListener(this);
        mVideoRecyclerView.setAdapter(mVideoAdapter);
        mVideoRecyclerView.setOnItemClickListener(((parent, position, view) -> {
            // A position inside the data range opens that feed. Any other position is checked for
            // the footer, where the ErrorView retry lives.
            if (position >= 0 && position < mVideoAdapter.getDataSize()) {

                // Rapid repeat taps are dropped, so only one list screen opens per tap burst.
                if (CommonUtils.isRapidClick() || mActivity == null) {
                    return;
                }

                // Registered before launching so the video list screen's result can sync this
                // grid. The callback removes itself after the first result it receives, whatever
                // the request code or result.
                mActivity.addLifecycleListener(new ActivityCallback() {

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == VideoListActivity.VIDEO_LIST_REQUEST
                                && resultCode == Activity.RESULT_OK && data != null) {

                            // The list screen returns its own cursor and its static feed list. The
                            // list is taken only if it holds more feeds than the grid, meaning it
                            // paged further. The grid then scrolls to one past the returned
                            // position, which defaults to the first data position.
                            mVideoAdapter.mCursor = data.getStringExtra("key_cursor");
                            List<Feed> feeds = (ArrayList<Feed>) VideoListActivity.mFeeds;
                            if (mVideoAdapter.getDataSize() < feeds.size()) {
                                mVideoAdapter.setList(feeds);
                            }
                            videoLayoutManager.scrollToPosition(
                                    data.getIntExtra("key_position", mVideoAdapter.getFirstDataPosition()) + 1);

                        }
                        mActivity.removeLifecycleListener(this);
                    }

                    @Override
                    public void release() {
                        ActivityCallbackRegistry.addListener(this);
                    }
                });

                // Opens at the tapped position with the grid's current list and cursor, so paging
                // can continue on that screen.
                VideoListActivity.launch(mActivity, mVideoAdapter.getList(), mVideoAdapter.mCursor, VideoListActivity.KEY_FROM_USERPAGE, position,
                        -1);

                mActivity.overridePendingTransition(R.anim.scale_in, 0);

            } else if (mVideoAdapter.isFooter(position)) {
                // Only a tap on the ErrorView footer retries. Taps on any other footer view do
                // nothing.
                if (view instanceof ErrorView) {
                    final Context context = getContext();
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // A retry scrolls back to the top and shows the refresh spinner before
                        // requesting the first page again.
                        mScrollableLayout.scrollTo(0, 0);
                        mRefreshLayout.setRefreshing(true);
                        requestVideo(true);
                    } else {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
            }
        }));

        // Image List
        GridLayoutManager imageLayoutManager = new GridLayoutManager(mContext, 3);
        mImageRecyclerView.setLayoutManager(imageLayoutManager);
        mImageRecyclerView.setHasFixedSize(true);
        mImageRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dpToPx(2f)));
        mImageAdapter = new FeedAdapter(mImageRecyclerView) {
            @Override
            public AdapterItem<Feed> createItem(Object type) {
                return new UserFeedItem(INDEX_IMAGE);
            }
        };
        mImageAdapter.setOnLoadMoreListener(this);
        mImageRecyclerView.setAdapter(mImageAdapter);
        mImageRecyclerView.setOnItemClickListener(((parent, position, view) -> {
            // Image taps open the detail screen directly, without the rapid-click check or result
            // callback that the video grid uses.
            if (position >= 0 && position < mImageAdapter.getDataSize()) {
                Feed feed = mImageAdapter.getItem(position);
                PictureWeiboDetailActivity.launch(mActivity, feed);
            } else if (mImageAdapter.isFooter(position)) {
                if (view instanceof ErrorView) {
                    final Context context = getContext();
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        mScrollableLayout.scrollTo(0, 0);
                        mRefreshLayout.setRefreshing(true);
                        requestImage(true);
                    } else {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
            }
        }));

        // Each grid has one ErrorView, reused as its empty or error footer by showVideoEmpty and
        // showImageEmpty.
        mVideoErrorView = new ErrorView(mContext);
        mImageErrorView = new ErrorView(mContext);
    }

    private void initTabView() {
        // Each TabItem inflates its own view; only its icon is set here.
        mVideoTab = new TabItem();
        mVideoTab.image.setImageResource(R.drawable.selector_tabbar_video);

        mImageTab = new TabItem();
        mImageTab.image.setImageResource(R.drawable.selector_tabbar_image);

        // The video tab is added first and the image tab second, which makes their positions equal
        // INDEX_VIDEO and INDEX_IMAGE.
        TabLayout.Tab tab = mTabView.newTab().setCustomView(mVideoTab.itemView);
        mTabView.addTab(tab);
        mTabView.addTab(mTabView.newTab().setCustomView(mImageTab.itemView));
        // The first tab is selected and switchTab is called before the listener is attached, so
        // this initial selection runs switchTab only once. When switchTab's onRefresh runs,
        // getCurrentIndex already reads the video position.
        tab.select();

        switchTab(INDEX_VIDEO);
        mTabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Reselecting the tab that is already shown does nothing.
                if (mCurrentIndex != index) {
                    switchTab(index);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows one grid and hands it to the scrollable layout. If that grid is empty, the header is
     * scrolled open and collapsing is disabled; a filled grid re-enables collapsing.
     */
    private void switchTab(int index) {
        this.mCurrentIndex = index;

        if (mCurrentIndex == INDEX_IMAGE) {
            mVideoRecyclerView.setVisibility(View.GONE);
            mImageRecyclerView.setVisibility(View.VISIBLE);

            mScrollableLayout.setCurrentScrollableView(mImageRecyclerView);
            if (mImageAdapter.isEmpty()) {

                mScrollableLayout.scrollTo(0, 0);
                mScrollableLayout.setEnable(false);

                // 首次需要lazy加载数据
                if (mFirstGetImage) {
                    // The flag is cleared before onRefresh, so the first-visit load runs once per
                    // tab even if it returns nothing.
                    mFirstGetImage = false;
                    mScrollableLayout.scrollTo(0, 0);
                    onRefresh();
                }

            } else {
                mScrollableLayout.setEnable(true);
            }
        } else {
            mImageRecyclerView.setVisibility(View.GONE);
            mVideoRecyclerView.setVisibility(View.VISIBLE);

            mScrollableLayout.setCurrentScrollableView(mVideoRecyclerView);
            if (mVideoAdapter.isEmpty()) {

                mScrollableLayout.scrollTo(0, 0);
                mScrollableLayout.setEnable(false);

                // 首次需要lazy加载数据
                if (mFirstGetVideo) {
                    mFirstGetVideo = false;
                    mScrollableLayout.scrollTo(0, 0);
                    onRefresh();
                }

            } else {
                mScrollableLayout.setEnable(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregisterSafely(this);
    }

    @Override
    public void onRefresh() {
        // When offline, the toast appears only while the fragment is visible to the user, and the
        // current tab gets error type 1, the same type the request error paths use.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {

            if (getUserVisibleHint()) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            }
            if (getCurrentIndex() == INDEX_IMAGE) {
                showImageEmpty(1);
            } else {
                showVideoEmpty(1);
            }
            mRefreshLayout.setRefreshing(false);

        } else if (mUser != null && (!TextUtils.isEmpty(mUser.id) || !TextUtils.isEmpty(mUser.name))) {
            // A request starts only when the user has an id or a name; otherwise onRefresh does
            // nothing. Passing true restarts the tab from its first page.
            mRefreshLayout.setRefreshing(true);
            if (getCurrentIndex() == INDEX_IMAGE) {
                requestImage(true);
            } else {
                requestVideo(true);
            }
        }
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // When offline, both adapters leave the load-more state, since either may be waiting.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mImageAdapter.setLoadMoreComplete();
            mVideoAdapter.setLoadMoreComplete();

        } else if (getCurrentIndex() == INDEX_IMAGE) {
            //没有更多了
            if (!"0".equals(mImageAdapter.mCursor)) {
                // A cursor of "0" marks the last page. In that case the request is skipped,
                // load-more ends, and a no-more-data toast is shown.
                requestImage(false);
            } else {
                mImageAdapter.setLoadMoreComplete();
                ToastUtils.showToast(R.string.no_more_data);
            }

        } else {
            //没有更多了
            if (!"0".equals(mVideoAdapter.mCursor)) {
                requestVideo(false);
            } else {
                mVideoAdapter.setLoadMoreComplete();
                ToastUtils.showToast(R.string.no_more_data);
            }
        }
    }

    /**
     * ---------------------------------------------------------------------------- pull down
     */
    @Override
    public void onMoveDistance(float distance) {
        // The header background follows the pull: its height becomes the resting height plus the
        // distance pulled.
        updateHeaderHeight(distance);
    }

    @Override
    public void onMoveComplete(float distance) {
        // Releasing with zero distance leaves the header as it is. The null check covers callbacks
        // that arrive when the view is not bound.
        if (distance != 0 && mHeaderBgLayout != null) {
            // Animates the extra height back to zero. Example: a 600 px resting header stretched
            // to 800 px animates from 200 down to 0, and each frame sets the height to 600 plus
            // the current value.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeaderBgLayout.getHeight() - mHeaderHeight, 0);
            valueAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(animation -> updateHeaderHeight((Integer) animation.getAnimatedValue()));
            valueAnimator.start();
        }
    }

    private int getCurrentIndex() {
        // Reads the selected tab rather than mCurrentIndex, and falls back to the video tab when
        // the tab view is not bound.
        return mTabView != null ? mTabView.getSelectedTabPosition() : INDEX_VIDEO;
    }

    private void updateHeaderHeight(float distance) {
        if (mHeaderBgLayout != null) {
            ViewGroup.LayoutParams l = mHeaderBgLayout.getLayoutParams();
            l.height = (int) (mHeaderHeight + distance);
            mHeaderBgLayout.setLayoutParams(l);
        }
    }

    /**
     * Supplies the profile owner. It is read once in initView and must not be null, because
     * newRequest and the response handlers use it directly.
     */
    protected abstract User getUser();

    /**
     * Fills the header from mUser: the blurred profile image as background, the avatar, the name,
     * the formatted follow and follower counts, and the intro text or a placeholder when the
     * description is empty.
     */
    protected void updateHeaderView() {
        if (mUser != null) {
            ImageLoader2.load(mUser.profileImageUrl)
                    .mode(ImageLoader2.MODE_BLUR)
                    .radius(10)
                    .into(mHeaderBackground);

            // The avatar's click listener is cleared before updateView, so the header avatar has
            // no handler unless updateView sets one.
            mUserAvatar.setOnClickListener(null);

            mUserAvatar.updateView(mUser);
            mUserName.setText(mUser.name);
            mFollowCount.setText(NumberUtil2.formatCount(mUser.friendCount));
            mFanCount.setText(NumberUtil2.formatCount(mUser.followerCount));

            if (TextUtils.isEmpty(mUser.description)) {
                mUserIntro.setText(getString(R.string.no_introduce));
            } else {
                mUserIntro.setText(getString(R.string.introduce, mUser.description));
            }
        }
    }

    /**
     * The signed-in user's page hides the follow button and uses user_header_height; other users'
     * pages use user_header_height1. The background layout is that height plus the tab strip
     * height, kept in mHeaderHeight as the pull-down baseline. This runs again after each
     * successful response, since mUser may be replaced.
     */
    protected void calculateHeaderHeight() {
        ViewGroup.LayoutParams headerLayoutParams = mHeaderBgLayout.getLayoutParams();
        ViewGroup.LayoutParams userheaderLayoutParams = mHeaderLayout.getLayoutParams();

        headerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        userheaderLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (UserSession.isCurrentUser(mUser)) {
            mFollow.setVisibility(View.GONE);
            userheaderLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.user_header_height);
        } else {
            mFollow.setVisibility(View.VISIBLE);
            userheaderLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.user_header_height1);
        }
        headerLayoutParams.height = mHeaderHeight = userheaderLayoutParams.height
                + getResources().getDimensionPixelSize(R.dimen.user_header_tab_height);

        mHeaderLayout.setLayoutParams(userheaderLayoutParams);
        mHeaderBgLayout.setLayoutParams(headerLayoutParams);

    }

    private io.reactivex.Flowable<DataResult<UserShowResponse>> newRequest(boolean isRefresh) {
        HttpParam param = new HttpParam();

        // 21 items per page, which is seven full rows of the three-column grid.
        param.put("count", 21);

        if (getCurrentIndex() == INDEX_IMAGE) {
            param.put("feature", FEATURE_IMAGE);
            // A refresh always sends cursor "-1". Paging sends the cursor that the tab's adapter
            // received in its last response.
            param.put("cursor", isRefresh ? "-1":mImageAdapter.mCursor);
        } else {
            param.put("feature", FEATURE_VIDEO);
            param.put("cursor", isRefresh ? "-1":mVideoAdapter.mCursor);
        }

        // The user is identified by id first, then by nickname, and if neither is set, by the
        // signed-in user's id.
        if (!TextUtils.isEmpty(mUser.id)) {
            param.put("ouid", mUser.id);
        } else if (!TextUtils.isEmpty(mUser.name)) {
            param.put("nickname", mUser.name);
        } else {
            param.put("ouid", UserSession.getCurrentUserId());
        }

        return ApiProvider.getService().getUserTimeline(param)
                .compose(SchedulerTransformers.ioToMain());
    }

    private void requestVideo(boolean isRefresh) {
        // Keeps only one progress indicator on: a refresh ends any load-more state, and a page
        // load stops the pull spinner.
        if (isRefresh) {
            mVideoAdapter.setLoadMoreComplete();
        } else {
            mRefreshLayout.setRefreshing(false);
        }

        // The earlier request is disposed before a new one starts, so an older response cannot
        // overwrite a newer one.
        if (mVideoSubscriber != null && !mVideoSubscriber.isDisposed()) {
            mVideoSubscriber.dispose();
        }

        mVideoSubscriber = new HttpResultSubscriber<UserShowResponse>(this) {

            @Override
            protected void onSuccess(UserShowResponse data) {
                mRefreshLayout.setRefreshing(false);
                mVideoAdapter.setLoadMoreComplete();

                // A response for a different user is not applied, and the grid shows the empty
                // state only if it has nothing yet. A matching response replaces mUser and updates
                // the header and its size.
                if (mUser.equals(data.user)) {
                    mUser = data.user;
                    updateHeaderView();
                    calculateHeaderHeight();

                    // Feeds without a playable video are dropped before the cursor and list are
                    // updated.
                    preProcessVideo(data.statuses);

                    mVideoAdapter.mCursor = data.cursor;
                    // Load-more stays enabled only while the response reports more pages.
                    mVideoAdapter.setLoadMoreEnable(data.hasMore());

                    if (ListUtils.isNotEmpty(data.statuses)) {
                        // Data arrived, so the empty footer is removed and the header may collapse
                        // again. A refresh replaces the list and a page load appends to it; each
                        // logs the item count under its own event id.
                        mVideoAdapter.removeFooter(mVideoErrorView);
                        mScrollableLayout.setEnable(true);
                        if (isRefresh) {
                            mVideoAdapter.setList(data.statuses);
                            Map<String, String> map = new HashMap<>();
                            map.put("expo_num", "" + data.statuses.size());
                            DataCollectionManager.onEventWithParams(mPageId, "872", map);
                        } else {
                            mVideoAdapter.addList(data.statuses);
                            Map<String, String> map = new HashMap<>();
                            map.put("expo_num", "" + data.statuses.size());
                            DataCollectionManager.onEventWithParams(mPageId, "873", map);
                        }
                    } else {
                        // An empty page leaves a filled grid alone and marks an empty grid with
                        // error type 3.
                        if (mVideoAdapter.isEmpty()) {
                            showVideoEmpty(3);
                        }
                    }
                } else {
                    if (mVideoAdapter.isEmpty()) {
                        showVideoEmpty(3);
                    }
                }
            }

            @Override
            protected boolean showError(ApiException e) {
                mRefreshLayout.setRefreshing(false);
                mVideoAdapter.setLoadMoreComplete();

                // A failure shows error type 1, which adds the footer only when the grid is empty.
                // If the base class shows no message, a toast tells offline apart from a server
                // error.
                showVideoEmpty(1);

                if (!super.showError(e)) {
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    } else {
                        ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        };

        newRequest(isRefresh).subscribe(mVideoSubscriber);
    }

    /**
     * Filters the page in place. Walking backwards lets remove(i) run without shifting entries not
     * yet visited. Example: for A, B, C where B lacks a video URL, C is checked at 2, B is removed
     * at 1, and A is checked at 0.
     */
    private void preProcessVideo(List<Feed> feeds) {
        if (ListUtils.isNotEmpty(feeds)) {
            // 得到的feed 要确保videoUrl 不为空
            for (int i = feeds.size() - 1; i >= 0; i--) {
                Feed feed = feeds.get(i);
                // 进行一次过滤 如果statues 中video url为空不会显示给用户
                boolean shouldDelete = false;
                if (feed != null) {
                    if (feed.status != null) {
                        if (feed.status.videos != null && feed.status.videos.size() >= 1){
                            Video video = feed.status.videos.get(0);
                            if (video != null && !TextUtils.isEmpty(video.getVideoUrl())){
                                // Kept videos get the current time as their timestamp. When nobody
                                // is signed in, the follow, followed-by and like flags are reset
                                // to false.
                                video.setTimeStamp(System.currentTimeMillis());
                                if (!UserSession.isLoggedIn()){
                                    feed.status.user.setFollowing(false);
                                    feed.status.setLike(false);
                                    feed.status.user.setFollowingMe(false);
                                }
                            } else {
                                shouldDelete = true;
                            }
                        } else {
                            shouldDelete = true;
                        }
                    } else {
                        shouldDelete = true;
                    }
                } else {
                    shouldDelete = true;
                }
                if (shouldDelete) {
                    feeds.remove(i);
                }
            }
        }
    }

    /**
     * Plays the same role for the image tab that mVideoSubscriber plays for videos.
     */
    private HttpResultSubscriber<UserShowResponse> mImageSubscriber;

    private void requestImage(boolean isRefresh) {
        if (isRefresh) {
            mImageAdapter.setLoadMoreComplete();
        } else {
            mRefreshLayout.setRefreshing(false);
        }

        if (mImageSubscriber != null && !mImageSubscriber.isDisposed()) {
            mImageSubscriber.dispose();
        }

        mImageSubscriber = new HttpResultSubscriber<UserShowResponse>(this) {

            @Override
            protected void onSuccess(UserShowResponse data) {
                mRefreshLayout.setRefreshing(false);
                mImageAdapter.setLoadMoreComplete();
                // Unlike the video path, a missing response or user shows error type 3, and a user
                // mismatch returns without touching the grid. Image feeds are not filtered.
                if (data == null || data.user == null) {
                    showImageEmpty(3);
                    return;
                }

                if (!mUser.equals(data.user)) {
                    return;
                }
                mUser = data.user;

                updateHeaderView();
                calculateHeaderHeight();

                mImageAdapter.mCursor = data.cursor;
                mImageAdapter.setLoadMoreEnable(data.hasMore());

                if (ListUtils.isNotEmpty(data.statuses)) {
                    mImageAdapter.removeFooter(mImageErrorView);
                    mScrollableLayout.setEnable(true);
                    if (isRefresh) {
                        mImageAdapter.setList(data.statuses);
                        Map<String, String> map = new HashMap<>();
                        map.put("expo_num", "" + data.statuses.size());
                        DataCollectionManager.onEventWithParams(mPageId, "872", map);
                    } else {
                        mImageAdapter.addList(data.statuses);
                        Map<String, String> map = new HashMap<>();
                        map.put("expo_num", "" + data.statuses.size());
                        DataCollectionManager.onEventWithParams(mPageId, "873", map);
                    }
                } else {
                    // An empty page always calls showImageEmpty, which changes nothing when the
                    // grid already has items.
                    showImageEmpty(3);
                }
            }

            @Override
            protected boolean showError(ApiException e) {
                mRefreshLayout.setRefreshing(false);
                mImageAdapter.setLoadMoreComplete();

                showImageEmpty(1);

                if (!super.showError(e)) {
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    } else {
                        ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        };

        newRequest(isRefresh).subscribe(mImageSubscriber);
    }

    /**
     * ---------------------------------------------------------------------------- Error
     */
    protected void showImageEmpty(int type) {
        // Only an empty grid changes. The ErrorView footer is added once, sized to fill the space
        // below the header, and its type is updated. The header is then scrolled open with
        // collapsing disabled.
        if (mImageAdapter.isEmpty()) {
            if (!mImageAdapter.containsFooter(mImageErrorView)) {
                mImageErrorView.setLayoutParams(getEmptyViewLayoutParams());
                mImageAdapter.addFooter(mImageErrorView);
            }
            mImageErrorView.setErrorType(type);
            mScrollableLayout.scrollTo(0, 0);
            mScrollableLayout.setEnable(false);
        }
    }

    protected void showVideoEmpty(int type) {
        // Does the same as showImageEmpty, for the video grid and its ErrorView.
        if (mVideoAdapter.isEmpty()) {
            if (!mVideoAdapter.containsFooter(mVideoErrorView)) {
                mVideoErrorView.setLayoutParams(getEmptyViewLayoutParams());
                mVideoAdapter.addFooter(mVideoErrorView);
            }
            mVideoErrorView.setErrorType(type);
            mScrollableLayout.scrollTo(0, 0);
            mScrollableLayout.setEnable(false);
        }
    }

    private RecyclerView.LayoutParams getEmptyViewLayoutParams() {
        // Fills the screen height left below the header. Example: a 1920 px screen minus a 126 px
        // navigation bar, a 72 px status bar and a 600 px header gives 1122 px. Any result under
        // 150 dp is raised to 150 dp.
        int height = ScreenUtil.getScreenHeight()
                - ScreenUtil.getNavigationBarHeight(mContext)
                - ScreenUtil.getStatusBarHeight(mContext)
                - mHeaderBgLayout.getLayoutParams().height;
        int min = DensityUtil.dpToPx(150f);
        height = height >= min ? height : min;
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * ---------------------------------------------------------------------------- click
     */
    @OnClick({R.id.user_header_follow_count, R.id.user_header_follow_text})
    protected void onFollowClick() {
        if (mUser != null) {
            // Tapping the follow count or its label opens UserListActivity with 1 and this user's
            // id; the fan count and its label pass 0 instead.
            UserListActivity.launch(mActivity, 1, mUser.id);
        }
    }

    @OnClick({R.id.user_header_fan_count, R.id.user_header_fan_text})
    protected void onFanClick() {
        if (mUser != null) {
            UserListActivity.launch(mActivity, 0, mUser.id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        // Only the video list is updated. Every feed whose mid matches the event gets its like
        // state and count, then the whole grid redraws.
        for (int i = 0, len = mVideoAdapter.getList().size(); i < len; i++) {
            if (mVideoAdapter.getList().get(i).status.mid != null && mVideoAdapter.getList().get(i).status.mid.equals(event.feed.status.mid)) {
                mVideoAdapter.getList().get(i).status.setLike(event.feed.status.isLike());
                mVideoAdapter.getList().get(i).status.like_count = event.feed.status.like_count;
            }
        }
        mVideoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        for (int i = 0, len = mVideoAdapter.getList().size(); i < len; i++) {
            if (mVideoAdapter.getList().get(i).status.mid != null && mVideoAdapter.getList().get(i).status.mid.equals(event.feed.status.mid)) {
                // An empty comment count from the event is stored as "0".
                if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                    mVideoAdapter.getList().get(i).status.comment_count = String.valueOf('0');
                } else {
                    mVideoAdapter.getList().get(i).status.comment_count = event.feed.status.comment_count;
                }
            }
        }
        mVideoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        // The feed is removed from both grids. Each grid then shows error type 3 if it is now
        // empty; otherwise header collapsing is re-enabled.
        mImageAdapter.removeItem(event.feed);
        if (mImageAdapter.isEmpty()){
            showImageEmpty(3);
        } else {
            mScrollableLayout.setEnable(true);
        }
        mVideoAdapter.removeItem(event.feed);
        if (mVideoAdapter.isEmpty()){
            showVideoEmpty(3);
        } else {
            mScrollableLayout.setEnable(true);
        }
    }
    /**
     * ---------------------------------------------------------------------------- class/member
     */
    protected class TabItem {

        @BindView(R.id.tab_image)
        ImageView image;
        @BindView(R.id.tab_text)
        TextView text;

        /**
         * Root of the inflated tab view, used as the tab's custom view. Its tag points back to
         * this TabItem.
         */
        private View itemView;

        /**
         * Needs mContext, and binds image and text through the generated binding class.
         */
        private TabItem() {
            itemView = LayoutUtils.inflate4(mContext, R.layout.vw_profile_tab_item);
            ButterKnife.bind(this, itemView);
            itemView.setTag(TabItem.this);
        }
    }

    protected abstract class FeedAdapter extends BaseRecyclerCommonAdapter<Feed> {

        /**
         * Paging cursor of this grid. It starts at "-1", the value a refresh sends, and is set
         * from each response or from the video list screen's result.
         */
        private String mCursor = "-1";

        private FeedAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }
    }

    /**
     * Both start true, so the first switchTab to each tab loads it. They are field initializers,
     * so they are already set when initView runs.
     */
    protected boolean mFirstGetImage = true;
    protected boolean mFirstGetVideo = true;
}
