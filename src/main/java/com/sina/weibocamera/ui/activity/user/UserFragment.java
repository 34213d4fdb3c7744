/*
 * Shows a user profile screen with a header, a video tab and a picture tab, and loads that user's
 * feeds page by page. A subclass supplies the user through getUser. initView binds the views,
 * builds both adapters around one shared header, starts a refresh and registers for events.
 * onDestroyView unregisters. Tab 0 uses mVideoAdapter and tab 1 uses mPicAdapter, and each adapter
 * keeps its own cursor. requestData sends the request for the current tab and puts the reply into
 * the adapter for the tab that made it, also updating mUser and the header. Pull distance resizes
 * the header, and list scrolling fades the toolbar and shows a floating copy of the tabs.
 */
package com.sina.weibocamera.ui.activity.user;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.NumberUtil;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.UIHelper;
import com.sina.weibocamera.common.utils.Util;
import com.sina.weibocamera.common.view.CheckOverLengthTextView;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.CommentEvent;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.model.event.JumpToPosEvent;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.response.UserShowResponse;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.view.EmptyListView;
import com.sina.weibocamera.ui.view.PullDownSwipeRefreshLayout;
import com.sina.weibocamera.ui.view.SwipeRefreshLayout;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.tab.AbstractTabView;
import com.sina.weibocamera.ui.view.tab.IconTabView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract fragment; a subclass must provide getUser and may assign mFollowClickListener, which
 * the header's follow button uses.
 */
abstract public class UserFragment extends BaseFragment implements OnLoadMoreListener, MainActivity.IMainTabClickListener, PullDownSwipeRefreshLayout.OnMoveDistanceListener, SwipeRefreshLayout.OnRefreshListener, AbstractTabView.IBeforeTabSelectedListener, AbstractTabView.IOnTabSelectedListener {
    @BindView(R.id.profile_toolbar)
    View mToolbar;
    @BindView(R.id.profile_toolbar_bg)
    ImageView mToolbarBg;
    @BindView(R.id.profile_toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.profile_toolbar_back)
    ImageView mToolbarBack;
    @BindView(R.id.profile_toolbar_more)
    ImageView mToolbarMore;
    /**
     * Floating copy of the header's tab bar, shown by the scroll listener once the header tab has
     * scrolled under the toolbar; onTabSelected keeps it in step with the header tab.
     */
    @BindView(R.id.profile_float_tab)
    IconTabView mFloatTab;
    @BindView(R.id.profile_recyclerview)
    EmptyListView mListView;
    @BindView(R.id.profile_refresh_layout)
    PullDownSwipeRefreshLayout mRefreshLayout;

    /**
     * The user being shown; replaced by setUser and by a successful response for the same user,
     * and read by the header and by every request.
     */
    protected User mUser;

    /**
     * Extra header height used during a refresh when the refresh layout reports a negative motion
     * offset.
     */
    private static final int MIN_SPACING = PixelUtil.dp2px(50);
    /**
     * Height added to the header while the full introduction is shown.
     */
    private static final int TEXT_HEIGHT = PixelUtil.dp2px(25);

    // Values of the "feature" request parameter for the video and picture tabs
    private static final int FEATURE_VIDEO = 248;
    private static final int FEATURE_PIC = 7;

    /**
     * mVideoAdapter while tab 0 is selected and mPicAdapter while tab 1 is; paging and empty
     * handling always act on this one.
     */
    private ProfileAdapter mCurrentAdapter;
    /**
     * 0 means the video tab and 1 the picture tab; getCurrentFeature maps it to the request's
     * feature value.
     */
    private int mCurrentSelection;

    /**
     * Time the latest request was sent; preProcessVideo stamps it onto each kept video.
     */
    private long mTimeStamp;
    /**
     * True from onRefresh until the reply or failure arrives; onLoadMore does not start a page
     * while it is set.
     */
    private boolean mIsRefreshing = false;
    /**
     * The picture tab loads only when it is first opened; setUser sets this back to true so a new
     * user's pictures also load on first visit.
     */
    private boolean mFirstGetPic = true;

    @Override
    protected boolean autoReport() {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void initView(View view) {
        // Views must be bound before the tab listeners are set and before initList reads mListView
        // and mRefreshLayout.
        ButterKnife.bind(this, view);

        mUser = getUser();

        mToolbarBg.setAlpha(0);
        mToolbarTitle.setAlpha(0);

        mFloatTab.setOnTabSelectedListener(this);
        mFloatTab.setBeforeTabSelectedListener(this);
        // If selectTab notifies the listener, position 0 equals mCurrentSelection's default of 0,
        // so onTabSelected does nothing, which matters because the adapters are not built yet.
        mFloatTab.selectTab(0);

        // initList must run before onRefresh, because onRefresh resizes mHeader and requestData
        // uses mCurrentAdapter.
        initList();

        onRefresh();

        EventBusHelper.register(this);
    }

    /**
     * May return null; onRefresh then just stops the refresh indicator, and the header stays empty
     * until setUser supplies a user.
     */
    protected abstract User getUser();

    /**
     * Both adapters receive the same header root view, so switching adapters keeps one header
     * object with its height and introduction state.
     */
    protected void initList() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setMoveDistanceListener(this);
        mRefreshLayout.setProgressViewEndTarget(true, PixelUtil.dp2px(45));

        mHeader = new HeadViewHolder();
        // update returns at once when mUser is null, leaving normalHeight at 0 until a user
        // arrives.
        mHeader.update();
        mHeader.tabView.setOnTabSelectedListener(this);
        mHeader.tabView.setBeforeTabSelectedListener(this);

        mPicAdapter = new ProfilePicAdapter(mContext, mListView);
        mPicAdapter.addHeader(mHeader.rootV);
        mPicAdapter.setOnLoadMoreListener(this);
        mPicAdapter.setOnScrollListener(mOnScrollListener);
        // Load more stays off until a reply brings a nonzero nextCursor.
        mPicAdapter.setLoadMoreEnable(false);
        mPicAdapter.setLoadMoreVisibility(View.GONE);

        mVideoAdapter = new ProfileVideoAdapter(mContext, mListView);
        mVideoAdapter.addHeader(mHeader.rootV);
        mVideoAdapter.setOnLoadMoreListener(this);
        mVideoAdapter.setOnScrollListener(mOnScrollListener);
        mVideoAdapter.setLoadMoreEnable(false);
        mVideoAdapter.setLoadMoreVisibility(View.GONE);

        mCurrentSelection = 0;
        // The screen opens on the video tab, matching mFloatTab.selectTab(0) and the header tab's
        // own selectTab(0).
        mCurrentAdapter = mVideoAdapter;
        mListView.setAdapter(mCurrentAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the register call at the end of initView.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent event) {
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status.mid != null && feed.status.mid.equals(event.feed.status.mid)) {
                if (TextUtils.isEmpty(event.feed.status.comment_count)) {
                    feed.status.comment_count = "0";
                } else {
                    feed.status.comment_count = event.feed.status.comment_count;
                }
            }
        }
        mVideoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeEvent event) {
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status.mid != null && feed.status.mid.equals(event.feed.status.mid)) {
                feed.status.setLike(event.feed.status.isLike());
                feed.status.like_count = event.feed.status.like_count;
            }
        }
        mVideoAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JumpToPosEvent event) {
        // Integer division by 3 maps the event position to a list position, so positions 6, 7 and
        // 8 all select list position 2.
        mListView.setSelection(event.mPostion / 3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        for (Feed feed : mVideoAdapter.getList()) {
            if (feed.status.mid != null && feed.status.user.id.equals(event.user.id)) {
                feed.status.user.following = event.user.following;
            }
        }
        mVideoAdapter.notifyDataSetChanged();
        if (mUser.id.equals(event.user.id)) {
            mUser.following = event.user.following;
            mHeader.updateFollowButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFeedEvent event) {
        int size = mPicAdapter.getDataSize();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                Feed feed = mPicAdapter.getItem(i);
                if (feed != null && feed.status != null && event.feed != null && event.feed.status != null && !TextUtils.isEmpty(feed.status.mid) && feed.status.mid.equals(event.feed.status.mid)) {
                    mPicAdapter.getList().remove(i);
                    mPicAdapter.notifyDataSetChanged();
                    if (mPicAdapter.getList().size() == 0) {
                        showEmptyView(3);
                    }
                    return;
                }
            }
        }

        size = mVideoAdapter.getDataSize();
        if (mVideoAdapter.getDataSize() > 0) {
            for (int i = size - 1; i >= 0; i--) {
                Feed feed = mVideoAdapter.getItem(i);
                if (feed != null && feed.status != null && event.feed != null && event.feed.status != null && !TextUtils.isEmpty(feed.status.mid) && feed.status.mid.equals(event.feed.status.mid)) {
                    mVideoAdapter.getList().remove(i);
                    mVideoAdapter.notifyDataSetChanged();
                    if (mVideoAdapter.getList().size() == 0) {
                        showEmptyView(3);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (mCurrentAdapter.getCursor() != 0) {
            if (!mIsRefreshing) {
                requestData(true);
            }
        } else {
            mCurrentAdapter.setLoadMoreComplete();
            ToastUtils.showToast(R.string.no_more_data);
        }
    }

    @Override
    public void onMoveComplete(float distance) {
        if (distance != 0) {
            ValueAnimator animator = ValueAnimator.ofInt(mHeader.getHeight() - mHeader.normalHeight, 0);
            animator.setInterpolator(new DecelerateInterpolator(1));
            animator.setDuration(500);
            animator.addUpdateListener(animation -> mHeader.updateHeight((int) animation.getAnimatedValue()));
            animator.start();
        }
    }

    @Override
    public void onMoveDistance(float distance) {
        // The pull distance is used directly as the header's extra height over normalHeight.
        mHeader.updateHeight((int) distance);
    }

    @Override
    public void onRefresh() {
        // With no user, or a user with neither id nor name, there is nothing to request, so only
        // the indicator is stopped.
        if (mUser == null || (TextUtils.isEmpty(mUser.id) && TextUtils.isEmpty(mUser.name))) {
            mRefreshLayout.setRefreshing(false);
            return;
        }

        // When offline, no request is sent and empty view type 1 is shown with a retry action.
        if (!NetworkUtil.isConnected(getContext())) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            mRefreshLayout.setRefreshing(false);
            showEmptyView(1);
            return;
        }

        // The header stays enlarged by this offset, or by MIN_SPACING when the offset is negative,
        // until onRefreshComplete shrinks it.
        int move = mRefreshLayout.getMotionCompleteOffset();
        if (move < 0) {
            move = MIN_SPACING;
        }
        mHeader.updateHeight(move);

        mRefreshLayout.setRefreshing(true);
        mIsRefreshing = true;
        requestData(false);
    }

    /**
     * Requests one page of 12 feeds for the current tab. For a refresh it first resets that
     * adapter's cursor to -1. The user is identified by ouid when mUser has an id, otherwise by
     * nickname, otherwise by the logged-in user's id. The reply callbacks capture feature and
     * loadMore, so a reply can be matched to the tab and the kind of request that sent it.
     */
    private void requestData(final boolean loadMore) {
        if (mUser == null) {
            return;
        }
        if (!loadMore) {
            mCurrentAdapter.setCursor(-1);
        }

        final int feature = getCurrentFeature();

        HttpParam param = new HttpParam();
        param.put("feature", feature);
        param.put("cursor", mCurrentAdapter.getCursor());
        param.put("count", 12);
        if (!TextUtils.isEmpty(mUser.id)) {
            param.put("ouid", mUser.id);
        } else if (!TextUtils.isEmpty(mUser.name)) {
            param.put("nickname", mUser.name);
        } else {
            param.put("ouid", LoginManager.getUserId());
        }

        // Taken before sending, so videos from this reply carry the time this request was made.
        mTimeStamp = System.currentTimeMillis();

        ApiManager.getService().getUserInfo(param)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<UserShowResponse>() {
                    @Override
                    protected void onSuccess(UserShowResponse response) {
                        // The tab was switched while loading: store the result in the adapter it belongs to
                        if (feature != getCurrentFeature()) {
                            mRefreshLayout.setRefreshing(false);
                            mIsRefreshing = false;
                            // The stale reply still fills its own adapter's list and cursor, but
                            // it does not update mUser, the header, the empty view or statistics.
                            if (FEATURE_VIDEO == feature) {
                                mVideoAdapter.setLoadMoreComplete();
                                if (Util.isNotEmpty(response.statuses)) {
                                    preProcessVideo(response.statuses);
                                }
                                if (Util.isNotEmpty(response.statuses)) {
                                    mVideoAdapter.setCursor(response.nextCursor);
                                    mVideoAdapter.setLoadMoreEnable(response.nextCursor != 0);
                                    if (loadMore) {
                                        mVideoAdapter.addList(response.statuses);
                                    } else {
                                        mVideoAdapter.setList(response.statuses);
                                    }
                                } else {
                                    mVideoAdapter.setLoadMoreEnable(false);
                                }
                            } else if (FEATURE_PIC == feature) {
                                mPicAdapter.setLoadMoreComplete();
                                if (Util.isNotEmpty(response.statuses)) {
                                    mPicAdapter.setCursor(response.nextCursor);
                                    mPicAdapter.setLoadMoreEnable(response.nextCursor != 0);
                                    if (loadMore) {
                                        mPicAdapter.addList(response.statuses);
                                    } else {
                                        mPicAdapter.setList(response.statuses);
                                    }
                                } else {
                                    mPicAdapter.setLoadMoreEnable(false);
                                }
                            }
                        } else {
                            // The reply belongs to the tab still on screen, so it is applied to
                            // mCurrentAdapter.
                            mRefreshLayout.setRefreshing(false);
                            mIsRefreshing = false;
                            mCurrentAdapter.setLoadMoreComplete();

                            // The reply is applied only when its user equals the current mUser;
                            // any other reply only shows the empty view if the list is empty.
                            if (response != null && response.user != null && response.user.equals(mUser)) {

                                // While logged out, the follow flags from the server are cleared
                                // before the user is stored.
                                if (!LoginManager.hasLogin()) {
                                    response.user.setFollowing(false);
                                    response.user.setFollowingMe(false);
                                }

                                mUser = response.user;
                                // The header reads resources, so it is updated only while the
                                // fragment is attached.
                                if (isAdded()) {
                                    mHeader.update();
                                }

                                // preProcessVideo may remove every item, and the check below then
                                // sees the filtered list; a page with no playable videos is
                                // treated as empty and disables load more.
                                if (mCurrentSelection == 0 && Util.isNotEmpty(response.statuses)) {
                                    preProcessVideo(response.statuses);
                                }

                                if (Util.isNotEmpty(response.statuses)) {
                                    mListView.removeEmptyView();
                                    mCurrentAdapter.setCursor(response.nextCursor);
                                    mCurrentAdapter.setLoadMoreEnable(response.nextCursor != 0);
                                    if (loadMore) {
                                        mCurrentAdapter.addList(response.statuses);
                                        // expo_num is the number of items added after filtering;
                                        // event "873" is sent for a loaded page and "872" for a
                                        // refresh.
                                        HashMap map = new HashMap();
                                        map.put("expo_num", response.statuses.size() + "");
                                        StatisticsManager.onEvent(mPageId, "873", map);
                                    } else {
                                        mCurrentAdapter.setList(response.statuses);
                                        HashMap map = new HashMap();
                                        map.put("expo_num", response.statuses.size() + "");
                                        StatisticsManager.onEvent(mPageId, "872", map);
                                    }
                                } else {
                                    mCurrentAdapter.setLoadMoreEnable(false);
                                    if (mCurrentAdapter.isEmpty()) {
                                        showEmptyView(3);
                                    }
                                }

                                // Runs after a page load as well as after a refresh, shrinking the
                                // header whenever it is at or above normalHeight.
                                onRefreshComplete();
                            } else {
                                if (mCurrentAdapter.isEmpty()) {
                                    showEmptyView(3);
                                }
                            }
                        }
                    }

                    @Override
                    protected boolean onFailed(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mIsRefreshing = false;
                        mCurrentAdapter.setLoadMoreComplete();
                        if (loadMore) {
                            mCurrentAdapter.setLoadMoreVisibility(View.VISIBLE);
                        } else {
                            mCurrentAdapter.setLoadMoreVisibility(View.GONE);
                            onRefreshComplete();
                        }
                        if (isAdded()) {
                            if (mCurrentAdapter.isEmpty()) {
                                showEmptyView(1);
                            }

                            if (!super.onFailed(e)) {
                                if (!NetworkUtil.isConnected(mContext)) {
                                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                                } else {
                                    ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                                }
                            }
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onTabSelected(View v, int position) {
        if (position != mCurrentSelection) {
            mCurrentSelection = position;
            if (mCurrentSelection == 0) {
                mCurrentAdapter = mVideoAdapter;
            } else if (mCurrentSelection == 1) {
                mCurrentAdapter = mPicAdapter;
            }
            mListView.setAdapter(mCurrentAdapter);
            mCurrentAdapter.changeListener();

            if (mFirstGetPic && mCurrentSelection == 1) {
                mFirstGetPic = false;
                mListView.removeEmptyView();
                onRefresh();
            } else {
                if (mCurrentAdapter.isEmpty()) {
                    if (!NetworkUtil.isConnected(mContext)) {
                        showEmptyView(1);
                    } else {
                        showEmptyView(3);
                    }
                } else {
                    mListView.removeEmptyView();
                }
            }

            mHeader.tabView.selectTab(mCurrentSelection, false);
            mFloatTab.selectTab(mCurrentSelection, false);
        }
    }

    @Override
    public void beforeTabSelected(int position, int lastPosition) {
    }

    @Override
    public void refreshData() {
        onRefresh();
    }

    protected void onRefreshComplete() {
        // Animates from the current height to normalHeight, and the listener subtracts
        // normalHeight so updateHeight receives the extra height. For example, 550 with
        // normalHeight 500 gives moves from 50 down to 0; a header shorter than normalHeight is
        // not changed.
        final int height = mHeader.getHeight();
        if (height >= mHeader.normalHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(height, mHeader.normalHeight);
            animator.setInterpolator(new DecelerateInterpolator(1));
            animator.setDuration(500);
            animator.addUpdateListener(animation -> mHeader.updateHeight((int) animation.getAnimatedValue() - mHeader.normalHeight));
            animator.start();
        }
    }

    private int getCurrentFeature() {
        int feature;
        // Any selection other than 1 is treated as the video tab.
        if (mCurrentSelection == 1) {
            feature = FEATURE_PIC;
        } else {
            feature = FEATURE_VIDEO;
        }
        return feature;
    }

    // Drops feeds without a playable video and stamps the remaining videos with the request time
    private void preProcessVideo(List<Feed> list) {
        // Walks backwards so that removing an item leaves the indices still to be visited in
        // place; only the first video of each status is checked and stamped.
        for (int i = list.size() - 1; i >= 0; i--) {
            Feed feed = list.get(i);
            if (feed == null) {
                list.remove(i);
                continue;
            }
            Status status = feed.status;
            if (status == null || status.videos == null || status.videos.size() < 1) {
                list.remove(i);
                continue;
            }
            Video video = status.videos.get(0);
            if (video == null || TextUtils.isEmpty(video.getVideoUrl())) {
                list.remove(i);
                continue;
            }
            video.setTimeStamp(mTimeStamp);
            // While logged out, the like and follow flags on each kept feed are cleared, as is
            // done for the shown user.
            if (!LoginManager.hasLogin()) {
                feed.status.user.setFollowing(false);
                feed.status.setLike(false);
                feed.status.user.setFollowingMe(false);
            }
        }
    }

    // Fades in the toolbar and shows the floating tab as the header scrolls away
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Any first item other than the header means the header is fully scrolled off, so the
            // toolbar is opaque and the floating tab is shown.
            if (firstVisibleItem != 0) {
                mToolbarTitle.setAlpha(1f);
                mToolbarBg.setAlpha(1f);
                mFloatTab.setVisibility(View.VISIBLE);
                return;
            }
            Rect rect = new Rect();
            // Uses the header's on-screen height, which gets smaller as it scrolls under the top
            // edge.
            mHeader.contentView.getGlobalVisibleRect(rect);
            final int height = rect.bottom - rect.top;
            if (height >= mHeader.normalHeight) {
                mToolbarBg.setAlpha(0f);
                mToolbarTitle.setAlpha(0f);
                mFloatTab.setVisibility(View.GONE);
            } else {
                final int tabHeight = mToolbar.getHeight() + mHeader.tabView.getHeight();
                if (height <= tabHeight) {
                    mToolbarBg.setAlpha(1f);
                    mToolbarTitle.setAlpha(1f);
                    mFloatTab.setVisibility(View.VISIBLE);
                } else {
                    mFloatTab.setVisibility(View.GONE);
                    // Alpha rises linearly from 0 at normalHeight to 1 at tabHeight; for example,
                    // normalHeight 500, tabHeight 200 and a visible height of 350 give 1 - 150 /
                    // 300 = 0.5.
                    float alpha = 1f - (height - tabHeight) * 1f / (mHeader.normalHeight - tabHeight);
                    mToolbarTitle.setAlpha(alpha);
                    mToolbarBg.setAlpha(alpha);
                }
            }
        }
    };

    /**
     * Built in initList; its rootV is the header in both adapters.
     */
    protected HeadViewHolder mHeader;

    private ProfilePicAdapter mPicAdapter;
    private ProfileVideoAdapter mVideoAdapter;

    /**
     * Type 1 is used for offline or failed loads and type 3 for no data; clicking the empty view
     * runs onRefresh again. Nothing happens while the fragment is detached.
     */
    protected void showEmptyView(final int type) {
        if (this.isAdded()) {
            mListView.showEmptyView(type, view -> onRefresh());
            mCurrentAdapter.setLoadMoreVisibility(View.GONE);
        }
    }

    /**
     * Inner class: it reads and changes the fragment's mUser, toolbar title and list, so it can
     * only be built with a context available, as in initList.
     */
    public class HeadViewHolder {
        @BindView(R.id.user_head_avatar)
        UserHeadRoundedImageView avatarV;
        @BindView(R.id.user_head_name)
        TextView nameTv;
        @BindView(R.id.user_head_follow)
        ImageView followBtn;
        @BindView(R.id.user_head_follow_count)
        TextView followCountTv;
        @BindView(R.id.user_head_fan_count)
        TextView fanCountTv;
        @BindView(R.id.user_head_introduce)
        CheckOverLengthTextView introduceView;
        @BindView(R.id.user_head_tab)
        IconTabView tabView;

        /**
         * The inflated header content whose height is animated; rootV only wraps it so the list
         * gets an AbsListView layout parameter.
         */
        View contentView;

        /**
         * Resting header height in pixels, chosen in update from dimensions and raised by
         * TEXT_HEIGHT once the introduction has been expanded; 0 before the first update with a
         * user.
         */
        int normalHeight = 0;
        /**
         * Set once by onIntroduceClick and never cleared, so later updates keep the extra text
         * height.
         */
        boolean mIsShowIntroduce = false;
        LinearLayout rootV;

        HeadViewHolder() {
            rootV = new LinearLayout(getContext());
            // The list header needs AbsListView.LayoutParams, while contentView inside it has
            // LinearLayout.LayoutParams, which update and updateHeight cast to.
            rootV.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

            contentView = UIHelper.inflate(getContext(), R.layout.vw_user_header, rootV, false);
            rootV.addView(contentView);
            ButterKnife.bind(this, contentView);

            // The avatar is given no click action here.
            avatarV.setOnClickListener(null);
            tabView.selectTab(0);
        }

        public int getHeight() {
            // The content view's laid-out height, which is 0 before layout.
            return contentView.getHeight();
        }

        @OnClick({R.id.user_head_follow_text, R.id.user_head_follow_count})
        void onFollowClick() {
            if (mUser != null) {
                UserListActivity.launch(getActivity(), UserListActivity.Type.FOLLOWS, mUser.id);
            }
        }

        @OnClick({R.id.user_head_fan_text, R.id.user_head_fan_count})
        void onFanClick() {
            if (mUser != null) {
                UserListActivity.launch(getActivity(), UserListActivity.Type.FANS, mUser.id);
            }
        }

        @OnClick(R.id.user_head_introduce)
        void onIntroduceClick() {
            // Expands only when the text is over length, and it grows the current height by
            // TEXT_HEIGHT instead of recomputing it.
            if (introduceView.checkOverLength()) {
                introduceView.showAll();
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.height += TEXT_HEIGHT;
                contentView.setLayoutParams(params);
                mIsShowIntroduce = true;

            }
        }

        /**
         * Does nothing without a user. It fills the name, counts, image and introduction, then
         * picks normalHeight from one dimension for the logged-in user, where the follow button is
         * hidden, or another for anyone else. The list header height is set before TEXT_HEIGHT is
         * added, and the content view is then reset to normalHeight.
         */
        protected void update() {
            if (mUser == null) {
                return;
            }

            avatarV.updateView(mUser);
            nameTv.setText(mUser.name);
            mToolbarTitle.setText(mUser.name);

            followCountTv.setText(NumberUtil.formatNumber(mUser.friendCount));
            fanCountTv.setText(NumberUtil.formatNumber(mUser.followerCount));

            com.garlavik.library.image.ImageLoader2.load(mUser.profileImageUrl)
                    .placeholder(R.drawable.user_640)
                    .mode(64)
                    .radius(10)
                    .into(contentView);

            if (TextUtils.isEmpty(mUser.description)) {
                introduceView.setText(getString(R.string.no_introduce));
            } else {
                introduceView.setText(getString(R.string.introduce, mUser.description));
            }

            if (LoginManager.isLoginUser(mUser)) {
                followBtn.setVisibility(View.GONE);
                normalHeight = getResources().getDimensionPixelSize(R.dimen.profile_header_height);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                normalHeight = getResources().getDimensionPixelSize(R.dimen.profile_header_height1);
                updateFollowButton();
            }

            mListView.setHeaderHeight(normalHeight);

            if (mIsShowIntroduce) {
                normalHeight += TEXT_HEIGHT;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            params.height = normalHeight;
            contentView.setLayoutParams(params);
        }

        void updateFollowButton() {
            // The icon follows mUser.isFollowing, which is false while logged out because the
            // follow flags are cleared whenever a user is stored.
            if (mUser.isFollowing()) {
                followBtn.setImageResource(R.drawable.personal_follow_2);
            } else {
                followBtn.setImageResource(R.drawable.personal_follow);
            }
            // A user with no id gets an unclickable button with an empty listener; otherwise the
            // button uses mFollowClickListener, which is null unless a subclass assigns it.
            if (TextUtils.isEmpty(mUser.id)) {
                followBtn.setClickable(false);
                followBtn.setOnClickListener(v -> {
                });
            } else {
                followBtn.setClickable(true);
                followBtn.setOnClickListener(mFollowClickListener);
            }
        }

        /**
         * move is the height above normalHeight; for example, normalHeight 500 and move 40 give
         * 540, or 540 plus TEXT_HEIGHT when the introduction is expanded.
         */
        void updateHeight(int move) {
            if (mIsShowIntroduce) {
                move += TEXT_HEIGHT;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            params.height = normalHeight + move;
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Follow action for the header button, assigned outside this class; updateFollowButton reads
     * it each time it runs.
     */
    protected View.OnClickListener mFollowClickListener = null;

    /**
     * A null user is replaced by an empty User, and a user equal to the current one changes
     * nothing. A different user resets the list position, clears the follow flags when logged out,
     * redraws the header, clears both adapters, and makes the picture tab load again on its next
     * visit. It then refreshes when online; an empty User stops at onRefresh's guard.
     */
    public void setUser(User user) {
        if (user == null) {
            user = new User();
        }
        if (mUser == null || !mUser.equals(user)) {
            mListView.scrollTo(0, 0);
            mUser = user;
            if (!LoginManager.hasLogin()) {
                mUser.setFollowing(false);
                mUser.setFollowingMe(false);
            }
            mHeader.update();

            mFirstGetPic = true;

            mPicAdapter.clear();
            mVideoAdapter.clear();
            if (NetworkUtil.isConnected(mContext) && mUser != null) {
                onRefresh();
            }
        }
    }
}
