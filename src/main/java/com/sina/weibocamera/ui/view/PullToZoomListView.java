/*
 * Extends ListView with a header that stretches when the list is pulled down at its top, and a
 * loading indicator at the bottom that appears when scrolling stops on the last row. The header is
 * a FrameLayout added as a list header; it holds zoomImageView and an optional tagged content
 * view, both anchored to its bottom. A global-layout listener measures its rest height,
 * headerHeight, and touch zooming and image setting wait until that height is positive.
 * onTouchEvent turns downward drags into a damped header height between headerHeight and maxScale
 * times it. HeaderHeightListener receives height changes and the release of a touch, and
 * RefreshListener is told when loading starts.
 */
package com.sina.weibocamera.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshHeader;
import com.sina.weibocamera.utils.LogUtils;

/**
 * real pull zoom listview
 */
public class PullToZoomListView extends ListView implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener,
        AbsListView.OnScrollListener {

    /**
     * Static, so one rectangle serves every instance; getHeaderBottom zeroes it before each use,
     * so no result carries over between calls.
     */
    static final Rect tempRect = new Rect();
    private static final Interpolator interpolator = new DecelerateInterpolator(1f);

    /**
     * Holds the caller's listener from the overridden setOnScrollListener; the list keeps this
     * class as its real scroll listener and forwards each callback here.
     */
    private AbsListView.OnScrollListener scrollListener;
    private RefreshListener refreshListener;

    private FrameLayout headerContainer;//这里的headerContainer其实是ListView的HeaderView
    private ImageView zoomImageView;//缩放时显示的ImageView，也是 headerContainer 的子View
    /**
     * Rest height of the zoom header in pixels; it is 0 until measured, and touch zooming and the
     * image-setting overrides wait until it is positive.
     */
    private int headerHeight;
    /**
     * Read from the display metrics in init; it caps the zoomed height and feeds maxScale.
     */
    private int screenHeight;
    private EmptyView emptyView;
    private ValueAnimator animator;
    /**
     * Y of the last handled touch point; -1 means no point is recorded for the current gesture.
     */
    float touchStartY = -1;
    /**
     * Header height divided by headerHeight during a drag; it is reset to -1 when a gesture ends.
     */
    float pullScale = -1;
    /**
     * Upper bound for pullScale, set in setZoomHeaderHeight; it stays -1 until then.
     */
    float maxScale = -1;
    /**
     * When true, the end of a header animation requests a refresh instead of reporting a header
     * reset; cancelAnimator clears it.
     */
    private boolean refreshPending = false;
    /**
     * Both refresh entry points act only while this equals 1.
     */
    private int refreshState = 1;
    private SparseIntArray heightCache = new SparseIntArray();
    private int lastPosition = -1;
    private int pendingCount = 0;
    /**
     * Set by any touch event and cleared by UP, CANCEL or POINTER_UP; onHeaderScrolled receives it
     * so listeners can tell drag updates from other height changes.
     */
    private boolean touchInProgress = false;
    private HeaderHeightListener headerHeightListener;
    /**
     * 列表滑动到底部的时候，是否自动触发加载更多
     */
    private boolean autoLoadMore = true;

    /**
     * Bottom loading indicator; it lives inside footerContainer, not in the list header.
     */
    private View headerView;
    private FrameLayout footerContainer;

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reports the new height together with the rest height and the maximum, which is headerHeight
     * times maxScale truncated to int: a rest height of 600 with maxScale 2.0 gives 1200.
     */
    private void notifyHeaderScroll(int headerHeight) {
        if (headerHeightListener != null)
            headerHeightListener.onHeaderScrolled(touchInProgress, headerHeight, this.headerHeight, (int) (this.headerHeight * maxScale));
    }

    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        LogUtils.debug("PullToZoomListView", "init mScreenHeight -> " + screenHeight);

        // Registers with the superclass directly because the overridden setOnScrollListener only
        // stores the caller's listener; onScroll and onScrollStateChanged then forward each event
        // to it.
        super.setOnScrollListener(this);
        //创建 头容器
        headerContainer = new FrameLayout(context);
        AbsListView.LayoutParams headerContainerLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(headerContainerLp);
        addHeaderView(headerContainer);  //将头容器添加到ListView的HeaderView里

        //这里的的zoomImageView 是headerContainer的 ChildView
        // 头部高度确定之前，设置图片或背景的操作会延后重试
        zoomImageView = new ImageView(context) {
            @Override
            public void setBackground(final Drawable background) {
                // Until the header is measured the call is re-posted with no delay, so it is
                // retried on each later pass of the message queue and applied once headerHeight is
                // positive; the five overrides below follow the same pattern.
                if (!hasHeaderHeight()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBackground(background);
                        }
                    }, 0L);
                } else
                    super.setBackground(background);
            }

            @Override
            public void setBackgroundDrawable(final Drawable background) {
                if (!hasHeaderHeight()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundDrawable(background);
                        }
                    }, 0L);
                } else
                    super.setBackgroundDrawable(background);
            }

            @Override
            public void setBackgroundResource(final int resId) {
                if (!hasHeaderHeight()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundResource(resId);
                        }
                    }, 0L);
                } else
                    super.setBackgroundResource(resId);
            }

            @Override
            public void setImageBitmap(final Bitmap bm) {
                if (!hasHeaderHeight()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bm);
                        }
                    }, 0L);
                } else
                    super.setImageBitmap(bm);

            }

            @Override
            public void setImageDrawable(final Drawable drawable) {
                if (!hasHeaderHeight()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setImageDrawable(drawable);
                        }
                    }, 0L);
                } else
                    super.setImageDrawable(drawable);
            }

            @Override
            public void setImageResource(final int resId) {
                if (!hasHeaderHeight()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setImageResource(resId);
                        }
                    }, 0L);
                } else
                    super.setImageResource(resId);
            }
        };
        FrameLayout.LayoutParams zoomImageViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Bottom gravity keeps the image pinned to the header's lower edge as the container grows.
        zoomImageViewLp.gravity = Gravity.BOTTOM;
        // CENTER_CROP scales the image up to fill the taller header instead of leaving empty
        // bands.
        zoomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomImageView.setLayoutParams(zoomImageViewLp);
        headerContainer.addView(zoomImageView);

        //footer
        footerContainer = new FrameLayout(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerContainer.setLayoutParams(layoutParams);

        // The indicator is wrapped in footerContainer and starts hidden; showRefreshHeader is what
        // makes it visible.
        headerView = createRefreshHeader(context);
        headerView.setLayoutParams(layoutParams);
        footerContainer.addView(headerView);
        hideRefreshHeader();

        // Runs until a global layout gives the header a height: the listener then removes itself,
        // so the header's rest height is measured once. A zoom content view added after that
        // layout is not taken into account.
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtils.info("PullToZoomListView", "onGlobalLayout");
                initHeaderHeight();
                if (hasHeaderHeight())
                    headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // initEmptyFooter adds the empty-view footer right away, while footerContainer is added 50
        // ms later, so the loading indicator sits below the empty view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                addFooterView(footerContainer);
            }
        }, 50);

        initEmptyFooter(attrs);
    }

    /**
     * Wraps an EmptyView built from the same XML attributes in a full-width footer; getEmptyView
     * returns this instance.
     */
    private void initEmptyFooter(AttributeSet attrs) {
        FrameLayout footer = new FrameLayout(getContext());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        emptyView = EmptyView.create(getContext(), attrs);
        footer.addView(emptyView);
        addFooterView(footer);
    }

    private boolean hasHeaderHeight() {
        return headerHeight > 0;
    }

    /**
     * Picks the rest height: a zoom content view with an explicit pixel height wins; otherwise the
     * container's measured height is used once it is positive.
     */
    private void initHeaderHeight() {
        LogUtils.debug("PullToZoomListView", "initHeaderHeight");

        // setZoomContent tags the view with the boxed resource id, and findViewWithTag matches
        // that tag by equals.
        View zoomContent = headerContainer.findViewWithTag(R.id.emptyview_zoom_content);

        if (zoomContent != null) {
            ViewGroup.LayoutParams params = zoomContent.getLayoutParams();

            LogUtils.debug("PullToZoomListView", "\t find content view and view's params.height -> " + params.height + " view.class -> " + zoomContent.getClass().getSimpleName());

            boolean setHeight = true;

            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                LogUtils.debug("PullToZoomListView", "\t view's height is unspecific try auto set");
                setHeight = false;
            }

            if (setHeight) {
                LogUtils.debug("PullToZoomListView", "\t use content view's height ");
                int height = params.height;
                // The layout gets the larger of the two heights, but headerHeight is then
                // overwritten with the content height: content 300 in a 400 px container leaves a
                // 400 px header, a maxScale derived from 400 and a rest height of 300.
                setZoomHeaderHeight(Math.max(height, headerContainer.getHeight()));
                headerHeight = height;
                return;
            }
        }

        LogUtils.debug("PullToZoomListView", "\t auto set with container's height ");
        // A zero height leaves headerHeight unset, so the layout listener stays registered and
        // tries again.
        if (headerContainer.getHeight() > 0)
            setZoomHeaderHeight(headerContainer.getHeight());
    }

    private void resetTouchPosition() {
        touchStartY = -1f;
        pullScale = -1;
    }

    /**
     * Builds a bottom-mode refresh indicator with the pull, release and loading labels and resets
     * it to idle; a subclass may return another view, and then only its visibility is toggled.
     */
    protected View createRefreshHeader(Context context) {
        String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        String loadingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

        PullToRefreshHeader loadingLayout = new PullToRefreshHeader(context , BasePullToRefresh.Mode.BOTTOM, releaseLabel, pullLabel, loadingLabel, null, BasePullToRefresh.LoadingType.TYPE_REFRESH);
        loadingLayout.resetLoading(null);
        return loadingLayout;
    }

    protected void showRefreshHeader() {
        headerView.setVisibility(View.VISIBLE);

        if (headerView instanceof PullToRefreshHeader) {
            ((PullToRefreshHeader) headerView).startLoading(null);
        }

        // Jumps to the last row so the indicator, now visible in the footer, is on screen.
        setSelection(getCount() - 1);
    }

    protected void hideRefreshHeader() {
        // Acting only on a visible indicator means repeated calls reset the loading animation just
        // once.
        if (headerView.getVisibility() == View.VISIBLE) {
            headerView.setVisibility(View.GONE);

            if (headerView instanceof PullToRefreshHeader) {
                ((PullToRefreshHeader) headerView).resetLoading(null);
            }
        }
    }

    protected void onRefreshRequested() {
        if (refreshState == 1 && refreshListener != null) {
            refreshListener.onPullToRefresh();
        }
    }

    /**
     * Entered when scrolling stops on the last row; it shows the indicator and then calls
     * onRefreshStarted.
     */
    protected void onAutoRefresh() {
        if (refreshState == 1) {
            showRefreshHeader();
            if (refreshListener != null)
                refreshListener.onRefreshStarted();
        }
    }

    protected void cancelAnimator() {
        if (animator != null) {
            // cancel() runs while the listeners are still attached, so a running animation still
            // delivers onAnimationEnd, which reads refreshPending before it is cleared below.
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            refreshPending = false;
            animator = null;
        }
    }

    @Override
    public EmptyView getEmptyView() {
        return emptyView;
    }

    public int getHeaderBottom() {
        tempRect.set(0, 0, 0, 0);
        headerContainer.getGlobalVisibleRect(tempRect);
        // Returns the on-screen height of the header, or 0 when the rectangle's top is not below
        // the window's top edge; a header that is not visible at all also gives 0, because the
        // rectangle was zeroed first.
        return tempRect.top > 0 ? tempRect.height() : 0;
    }

    public FrameLayout getHeaderContainer() {
        return headerContainer;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public ImageView getZoomImageView() {
        return zoomImageView;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A pending refresh takes the place of the reset notification; only one of the two is
        // sent.
        if (refreshPending) {
            onRefreshRequested();
        } else {
            if (headerHeightListener != null)
                headerHeightListener.onHeaderReset();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does, or this cast
        // fails.
        setHeaderViewHeight((Integer) animation.getAnimatedValue());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer rows, so position count - 1 is the last footer row;
        // load-more starts only when scrolling settles with that row visible.
        if (scrollState == SCROLL_STATE_IDLE) {
            int count = getCount();
            int position = getLastVisiblePosition();

            // append load
            if (count > 0 && position == count - 1) {
                if (autoLoadMore) {
                    onAutoRefresh();
                }
            }
        }

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.debug("PullToZoomListView", "\t getHeaderBottom()" + getHeaderBottom());
        // Set for every event, even before the header is measured; only UP, CANCEL and POINTER_UP
        // clear it.
        touchInProgress = true;
        // Without a measured rest height, every event goes straight to the ListView.
        if (headerHeight > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    LogUtils.debug("PullToZoomListView", "\t ACTION_OUTSIDE");
                    // 之后按 ACTION_DOWN 处理
                case MotionEvent.ACTION_DOWN:
                    LogUtils.debug("PullToZoomListView", "\t ACTION_DOWN");
                    // A new touch stops any header animation, and pullScale starts from the
                    // header's current visible ratio.
                    cancelAnimator();
                    touchStartY = ev.getY();
                    // Float division: a 300 px visible header with a 200 px rest height gives 1.5.
                    pullScale = (float) getHeaderBottom() / headerHeight;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchInProgress = false;
                    LogUtils.debug("PullToZoomListView", "\t ACTION_UP");
                    // Clears the gesture state; the header keeps its current height here, and
                    // onHeaderReleased receives both that height and the rest height.
                    resetTouchPosition();
                    if (headerHeightListener != null) {
                        int currentHeight = headerContainer.getLayoutParams().height;
                        int minHeight = headerHeight;
                        headerHeightListener.onHeaderReleased(currentHeight, minHeight);
                    }
                    return super.onTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    LogUtils.debug("PullToZoomListView", "\t ACTION_MOVE");
                    if (touchStartY == -1) {
                        touchStartY = ev.getY();
                    }
                    int scroll = getHeaderBottom();
                    // Zooming applies only while the whole rest height is on screen; otherwise the
                    // list scrolls and only the reference Y moves.
                    if (scroll >= headerHeight) {
                        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
                        final float newScale = (ev.getY() - touchStartY + scroll) / headerHeight;
                        // Counts only half the finger travel: with a 200 px rest height, pullScale
                        // 1.0, a fully visible header and a 40 px drag, newScale is 240/200 = 1.2
                        // and scale is 1.1, so the header becomes 220 px.
                        float scale = pullScale + (newScale - pullScale) / 2;
                        // Once the header is zoomed past 1, moves in both directions are followed;
                        // at rest only a downward pull starts zooming, and any other move restores
                        // the rest height and scrolls the list.
                        if (pullScale > 1 || scale >= pullScale) {
                            // Clamped to the range 1 to maxScale; a height that reaches the screen
                            // height is not applied, but pullScale keeps the clamped value.
                            pullScale = Math.min(Math.max(scale, 1), maxScale);
                            int newHeight = (int) (headerHeight * pullScale);
                            if (newHeight < screenHeight) {
                                params.height = newHeight;
                                notifyHeaderScroll(params.height);
                                headerContainer.setLayoutParams(params);
                            }
                            touchStartY = ev.getY();
                            // Consuming the move keeps the ListView from scrolling while the
                            // header stretches.
                            return true;
                        } else {
                            params.height = headerHeight;
                            headerContainer.setLayoutParams(params);
                            notifyHeaderScroll(headerHeight);
                            return super.onTouchEvent(ev);
                        }
                    } else {
                        touchStartY = ev.getY();
                        return super.onTouchEvent(ev);
                    }
                case MotionEvent.ACTION_POINTER_UP:
                    touchInProgress = false;
                    LogUtils.debug("PullToZoomListView", "\t ACTION_POINTER_UP");
                    return super.onTouchEvent(ev);
                default:
                    LogUtils.debug("PullToZoomListView", "\t default");
                    return super.onTouchEvent(ev);


            }
        }
        return super.onTouchEvent(ev);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * Used by animation updates and setZoomHeaderHeight; it notifies the height listener after
     * each change.
     */
    public void setHeaderViewHeight(int height) {
        final ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
        notifyHeaderScroll(height);
    }

    public void setOnHeaderHeightChangeListener(HeaderHeightListener headerHeightListener) {
        this.headerHeightListener = headerHeightListener;
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Only stored here; init registered this list with the superclass, which forwards each
        // callback to this listener.
        scrollListener = listener;
    }

    /**
     * Copies any existing layout params, forces bottom gravity and tags the view so
     * initHeaderHeight can find it; because it is added after zoomImageView, it draws on top of
     * the image.
     */
    public void setZoomContent(View view) {
        FrameLayout.LayoutParams params;
        if (view.getLayoutParams() != null) {
            params = new FrameLayout.LayoutParams(view.getLayoutParams());
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.BOTTOM;
        view.setLayoutParams(params);
        view.setTag(Integer.valueOf(R.id.emptyview_zoom_content));
        headerContainer.addView(view);
    }

    public void setZoomHeaderHeight(int headerHeight) {
        LogUtils.debug("PullToZoomListView", "setZoomHeaderHeight -> " + headerHeight);

        this.headerHeight = headerHeight;
        LogUtils.debug("PullToZoomListView", "\t mHeaderHeight -> " + this.headerHeight);

        // Integer division happens before widening: a 1920 px screen with a 600 px header gives 3,
        // a 1000 px header gives 1, which is raised to 2f, and a zero height throws
        // ArithmeticException.
        maxScale = Math.max(screenHeight / this.headerHeight, 2f);
        LogUtils.debug("PullToZoomListView", "\t mMaxScale -> " + maxScale);
        setHeaderViewHeight(this.headerHeight);
    }

    /**
     * onHeaderScrolled reports height changes with the touch flag and the bounds, onHeaderReleased
     * fires when a touch ends, and onHeaderReset fires when a header animation ends without a
     * pending refresh.
     */
    public static interface HeaderHeightListener {
        public void onHeaderReleased(int currentHeight, int minHeight);

        public void onHeaderReset();

        public void onHeaderScrolled(boolean touching, int currentHeight, int minHeight, int maxHeight);
    }

    /**
     * onPullToRefresh follows a header animation that ended with a refresh pending;
     * onRefreshStarted follows load-more at the bottom of the list.
     */
    public static interface RefreshListener {
        void onPullToRefresh();

        void onRefreshStarted();
    }
}
