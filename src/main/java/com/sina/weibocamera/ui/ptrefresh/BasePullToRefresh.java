/*
 * A vertical LinearLayout that places a subclass-built scrollable view between optional header and
 * footer loading layouts, hides them with negative padding and reveals them by changing its own
 * scrollY. onInterceptTouchEvent takes over a gesture once the child is at its start or end and
 * the finger has moved vertically past the touch slop. onTouchEvent then passes each move to
 * handleMove, which scrolls by half the finger distance and switches the state between RESET and
 * RELEASE_TO_REFRESH at the loading layout's height. Releasing past that height enters REFRESHING
 * and calls a listener; callers must then call refreshComplete to reset the layouts and scroll
 * back. Animated scrolls run through SmoothScrollRunnable on the shared DelayedHandler.
 */
package com.sina.weibocamera.ui.ptrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.LogUtils;

public abstract class BasePullToRefresh<T extends View> extends LinearLayout {

    public enum LoadingType {
        TYPE_REFRESH,
        TYPE_LOAD,
    }

    /**
     * Used for release-triggered refreshes only when no OnRefreshListener is set; which callback
     * runs follows currentMode at release.
     */
    public interface OnDualRefreshListener {
        void onPullDownRefresh();

        void onPullUpRefresh();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface ResetCallback{
        void reset();
    }

    /**
     * Consulted only in BOTH mode: pulling down starts enabled, while pulling up stays disabled
     * until setBothModeCanPullUp(true).
     */
    private boolean canPullDown = true;
    private boolean canPullUp = false;

    protected String lastTime = "null";
    private boolean disableScrollingWhileRefreshing = true;
    /**
     * downY is taken at ACTION_DOWN and kept for the whole gesture; handleMove measures the pull
     * as downY minus lastY, where lastY is the latest finger Y.
     */
    private float downX;
    private float downY;
    private boolean dragging = false;
    private LoadingLayout footerLayout;
    private LoadingLayout headerLayout;
    private float lastY;
    private int mode = Mode.BOTH;
    private boolean pullEnabled = true;
    protected T refreshableView;
    /**
     * One handler is shared by every SmoothScrollRunnable, so smoothScrollTo can cancel the
     * previous animation before starting a new one.
     */
    private final DelayedHandler scheduler = new DelayedHandler();
    private SmoothScrollRunnable smoothScrollRunnable;
    private boolean showViewWhileRefreshing = true;
    private int touchSlop;
    public Context context;

    protected OnRefreshListener refreshListener;
    private int state = State.RESET;

    /**
     * Set to TOP or BOTTOM by init, by the gesture code and by the header and footer setters. It
     * picks which loading layout handleMove updates and which way a refresh scrolls.
     */
    private int currentMode;

    protected OnDualRefreshListener dualRefreshListener;

    public BasePullToRefresh(final Context context) {
        super(context);
        this.init(context, null);
    }

    public BasePullToRefresh(final Context context, final int mode) {
        super(context);
        this.mode = mode;
        this.init(context, null);
    }

    public BasePullToRefresh(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    /**
     * Measures a loading layout before this container is laid out, so its natural height can size
     * the negative padding in init. A positive layout-param height is used exactly; MATCH_PARENT
     * or WRAP_CONTENT heights are measured unconstrained.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();

        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Order matters: the refreshable view is added first, then the header is inserted at index 0
     * and the footer appended, giving the child order header, content, footer. The TypedArray
     * stays open until both loading layouts have received it.
     */
    private void init(final Context context, final AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        this.touchSlop = ViewConfiguration.getTouchSlop();
        this.context = context;

        final TypedArray atts = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        // Get Mode from attrs
        if (atts.hasValue(3)) {
            // Attribute index 3 of R.styleable.PullToRefresh overrides the mode passed to the
            // constructor.
            this.mode = atts.getInteger(3, Mode.TOP);
        }
        // This runs from the superclass constructor, so a subclass's own field initializers have
        // not run yet when createRefreshableView executes.
        this.refreshableView = this.createRefreshableView(context, attrs);
        this.addRefreshableView(context, this.refreshableView);


        String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        String pullUpLabel = context.getString(R.string.pull_to_loadmore_pull_label);
        String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        String releaseUpLabel = context.getString(R.string.pull_to_loadmore_release_label);

        // In BOTH mode the footer's measured height replaces the header's, and that single value
        // is used for both paddings below.
        int layoutHeight = 0;

        if (this.mode == Mode.TOP || this.mode == Mode.BOTH) {
            // Create Loading Layout
            this.headerLayout = this.createLoadingLayout(context, Mode.TOP, releaseLabel, pullLabel, refreshingLabel, atts, LoadingType.TYPE_REFRESH);
            this.addView((View) this.headerLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.measureView((View) this.headerLayout);
            layoutHeight = ((View) this.headerLayout).getMeasuredHeight();
        }

        if (this.mode == Mode.BOTTOM || this.mode == Mode.BOTH) {
            // The footer is also created with TYPE_REFRESH, but with the load-more pull and
            // release labels.
            this.footerLayout = this.createLoadingLayout(context, Mode.BOTTOM, releaseUpLabel, pullUpLabel, refreshingLabel, atts, LoadingType.TYPE_REFRESH);
            this.addView((View) this.footerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.measureView((View) this.footerLayout);
            layoutHeight = ((View) this.footerLayout).getMeasuredHeight();
        }

        // Set Background
        if (atts.hasValue(1)) {
            this.setBackgroundResource(atts.getResourceId(1, -1));
        }
        //set refresh view background
        if (atts.hasValue(0)) {
            this.refreshableView.setBackgroundResource(atts.getResourceId(0, -1));
        }

        atts.recycle();
        // Negative padding pushes the loading layouts outside the visible area. Example with a 60
        // px header in TOP mode: the top padding is -60, and a scrollY of -60 brings the header
        // fully into view.
        switch (mode){
            case Mode.BOTTOM:
                this.setPadding(0, 0, 0, -layoutHeight);
                break;
            case Mode.BOTH:
                this.setPadding(0, -layoutHeight, 0, -layoutHeight);
                break;
            default:
                this.setPadding(0, -layoutHeight, 0, 0);
                break;
        }

        // A BOTH layout starts out treated as a pull from the top.
        this.currentMode = this.mode != Mode.BOTH ? this.mode : Mode.TOP;
    }

    /**
     * In BOTH mode this is ready when the child is at either end; the gesture code then picks the
     * end from the finger direction.
     */
    private boolean isReadyToPull() {
        boolean readyToPull = false;
        switch (this.mode) {
            // Only allowed to pull from the start...
            case Mode.TOP:
                readyToPull = this.isReadyForPullStart();
                break;
            // Only allowed to pull from the end...
            case Mode.BOTTOM:
                readyToPull = this.isReadyForPullEnd();
                break;
            // Either direction...
            case Mode.BOTH:
                readyToPull = this.isReadyForPullEnd() || this.isReadyForPullStart();
                break;
            default:
                break;
        }
        return readyToPull;
    }

    /**
     * Returns whether the scroll changed or the state switched; onTouchEvent ignores the result.
     */
    private boolean handleMove() {
        boolean consumeEvent = true;

        // Update the Height
        int originHeight = getScrollY();
        int newHeight;
        // The pull is halved and clamped to its direction. TOP example: downY 100 and lastY 300
        // give min(-200, 0) / 2 = -100, so scrollY -100 shows the header; moving the finger back
        // above 100 clamps to 0. BOTTOM keeps the positive side: downY 300 and lastY 100 give 100.
        switch (currentMode) {
            case Mode.BOTTOM:
                newHeight = Math.round(Math.max(downY - lastY, 0) / 2);
                break;
            default:
                newHeight = Math.round(Math.min(downY - lastY, 0) / 2);
                break;
        }

        LogUtils.debug("PullToRefresh", "newHeight:"+ newHeight );
        setHeaderScroll(newHeight);

        // Switch between pull and release states as the threshold is crossed
        if (newHeight != 0) {
            // With a 60 px loading layout, a 100 px scroll passes the threshold and the layout
            // shows its release prompt; dropping back to 60 or less restores the pull prompt. Only
            // RESET and RELEASE_TO_REFRESH switch here, so a drag during REFRESHING just scrolls.
            if (state == State.RESET && getLayoutHeight() < Math.abs(newHeight)) {
                state = State.RELEASE_TO_REFRESH;
                switch(currentMode){
                    case Mode.TOP:
                        this.headerLayout.releaseToRefresh(this);
                        break;
                    case Mode.BOTTOM:
                        footerLayout.releaseToRefresh(this);
                        break;
                }
                return consumeEvent;
            } else if (state == State.RELEASE_TO_REFRESH && getLayoutHeight() >= Math.abs(newHeight)) {
                state = State.RESET;
                switch(currentMode){
                    case Mode.TOP:
                        headerLayout.pullToRefresh(this);
                        break;
                    case Mode.BOTTOM:
                        footerLayout.pullToRefresh(this);
                        break;
                }
                return consumeEvent;
            }
        }

        if (originHeight == newHeight) {
            consumeEvent = false;
        }

        return consumeEvent;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);
    public abstract LoadingLayout createLoadingLayout(final Context context, final int mode, final String releaseLabel, final String pullLabel,
                                                      final String refreshingLabel, final TypedArray attrs, LoadingType loadingType);

    /**
     * Stops any running animation first, so two runnables never drive scrollY at once; if the view
     * is already at the target, nothing new is scheduled.
     */
    protected final void smoothScrollTo(final int scrollValue) {
        if (this.smoothScrollRunnable != null) {
            this.smoothScrollRunnable.stop();
        }
        final int oldScrollValue = this.getScrollY();

        if (oldScrollValue != scrollValue) {
            this.smoothScrollRunnable = new SmoothScrollRunnable(this.scheduler, this.getScrollY(), scrollValue);
            this.scheduler.schedule(this.smoothScrollRunnable);
        }

    }

    /**
     * A height of 0 with weight 1 makes the content take all the space left between header and
     * footer. Subclasses may override this to wrap the view differently.
     */
    protected void addRefreshableView(final Context context, final T refreshableView) {
        this.addView(refreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Are we in a state where we can Pull to Refresh.
     *
     * @return true if ready
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Are we in a state where we can Pull to Refresh.
     *
     * @return true if ready
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Both release-triggered and manual refreshes count, so a new refresh cannot start until
     * refreshComplete.
     */
    public final boolean isRefreshing() {
        return this.state == State.REFRESHING || this.state == State.MANUAL_REFRESHING;
    }

    /**
     * Must be called when the refresh work ends. Until then isRefreshing stays true and, with
     * scrolling disabled, this container consumes every touch.
     */
    public final void refreshComplete() {
        if (this.state != State.RESET) {
            this.resetState();
        }
    }

    /**
     * Also clears dragging and animates back to scrollY 0, hiding both loading layouts again.
     */
    protected void resetState() {
        this.state = State.RESET;
        this.dragging =false;
        if(headerLayout != null){
            headerLayout.reset(this);
        }
        if(footerLayout != null){
            footerLayout.reset(this);
        }

        this.smoothScrollTo(0);
    }


    public final int getCurrentMode() {
        return this.currentMode;
    }

    protected final LoadingLayout getFooterLayout() {
        return this.footerLayout;
    }

    protected final LoadingLayout getHeaderLayout() {
        return this.headerLayout;
    }

    public String getLastTime() {
        return lastTime;
    }

    /**
     * Height of the loading layout, taken from the header if there is one.
     *
     * @return The loading layout height
     */
    protected int getLayoutHeight(){
        return headerLayout != null ? headerLayout.getLoadingLayoutHeight() : footerLayout.getLoadingLayoutHeight();
    }

    /**
     * @return The mode currently set. <code>Mode.BOTH</code> is the default.
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * Get the Wrapped Refreshable View. Anything returned here has already been
     * added to the content view.
     *
     * @return The View which is currently wrapped
     */
    public final T getRefreshableView() {
        return this.refreshableView;
    }
    /**
     * Whether the Widget keeps the loading view visible while it is refreshing.
     *
     * @return true if the loading View will be shown while refreshing.
     */
    public final boolean getShowViewWhileRefreshing() {
        return this.showViewWhileRefreshing;
    }

    protected final int getState() {
        return this.state;
    }

    /**
     * Once a drag has started, every later event in the gesture is intercepted, so the child no
     * longer sees it; ACTION_UP and ACTION_CANCEL end the drag and return events to the child.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        // While refreshing with scrolling disabled, touches are intercepted here so that
        // onTouchEvent consumes them instead of the child.
        if (!this.pullEnabled) {
            return false;
        }
        if (this.isRefreshing() && this.disableScrollingWhileRefreshing) {
            return true;
        }

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            this.dragging = false;
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN && this.dragging) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (this.isReadyToPull()) {
                    final float y = event.getY(), dy = y - this.lastY;
                    final float adY = Math.abs(dy);
                    final float adX = Math.abs(event.getX() - this.downX);

                    // A drag starts only when the vertical move from lastY (equal to downY until a
                    // drag starts) exceeds the touch slop and is larger than the horizontal move
                    // from downX. A downward move with the child at its start selects TOP; an
                    // upward move with the child at its end selects BOTTOM.
                    if (adY > this.touchSlop && adY > adX) {
                        if ((mode == Mode.TOP||mode == Mode.BOTH) && dy >= 0.0001f && this.isReadyForPullStart())
                        {
                            // In BOTH mode a disabled direction returns the current dragging
                            // value, which is false here, leaving the gesture to the child.
                            if(mode == Mode.BOTH){
                                if(canPullDown)
                                    currentMode = Mode.TOP;
                                else
                                    return dragging;
                            }
                            // lastY moves to the intercept point but downY does not, so the slop
                            // distance already travelled counts toward the first handleMove.
                            lastY = y;
                            dragging = true;
                        }
                        else if ((mode == Mode.BOTTOM||mode == Mode.BOTH) && dy <= 0.0001f && this.isReadyForPullEnd())
                        {
                            if(mode == Mode.BOTH){
                                if(canPullUp)
                                    currentMode = Mode.BOTTOM;
                                else
                                    return dragging;
                            }
                            lastY = y;
                            dragging = true;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Positions are recorded only when a pull could start; the MOVE branch also checks
                // readiness before using them.
                if (this.isReadyToPull()) {
                    this.lastY = this.downY = event.getY();
                    this.downX = event.getX();
                    this.dragging = false;
                }
                break;

            default:
                break;
        }

        return this.dragging;

    }

    /**
     * Reads the keys written by onSaveInstanceState. Only a saved REFRESHING state is re-entered,
     * which shows the refreshing layouts and scrolls to them; RELEASE_TO_REFRESH and
     * MANUAL_REFRESHING are not re-entered. A state that is not a Bundle goes straight to
     * LinearLayout, and any exception from that call is caught and ignored.
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;

            final int viewState = bundle.getInt("ptr_state", State.RESET);

            this.mode = bundle.getInt("ptr_mode", Mode.TOP);
            this.currentMode = bundle.getInt("ptr_current_mode", Mode.TOP);
            this.disableScrollingWhileRefreshing = bundle.getBoolean("ptr_disable_scrolling", true);
            this.showViewWhileRefreshing = bundle.getBoolean("ptr_show_refreshing_view", true);

            // Let super Restore Itself
            super.onRestoreInstanceState(bundle.getParcelable("ptr_super"));

            if (viewState == State.REFRESHING) {
                this.setRefreshingInternal(true);
                this.state = viewState;
            }
        } else {

            try{
                super.onRestoreInstanceState(state);
            }catch(Exception e){

            }
        }
    }

    /**
     * The superclass state travels inside the same Bundle, under ptr_super.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();

        bundle.putInt("ptr_state", this.state);
        bundle.putInt("ptr_mode", this.mode);
        bundle.putInt("ptr_current_mode", this.currentMode);
        bundle.putBoolean("ptr_disable_scrolling", this.disableScrollingWhileRefreshing);
        bundle.putBoolean("ptr_show_refreshing_view", this.showViewWhileRefreshing);
        bundle.putParcelable("ptr_super", super.onSaveInstanceState());

        return bundle;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {

        if (!this.pullEnabled) {
            return false;
        }

        if (this.isRefreshing() && this.disableScrollingWhileRefreshing) {
            return true;
        }

        // A touch that starts on a screen edge is left alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    this.lastY = event.getY();
                    // Update the Height
                    this.handleMove();
                    return true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Returning true for a ready ACTION_DOWN makes this view receive the rest of the
                // gesture when no child has taken it.
                if (this.isReadyToPull()) {
                    this.lastY = this.downY = event.getY();
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.dragging) {
                    this.dragging = false;

                    // Released past the threshold: start refreshing
                    if (this.state == State.RELEASE_TO_REFRESH) {
                        if(refreshListener != null){
                            setRefreshingInternal(true);
                            refreshListener.onRefresh();
                            return true;
                        }else if(dualRefreshListener != null){
                            setRefreshingInternal(true);
                            if(currentMode == Mode.TOP){
                                dualRefreshListener.onPullDownRefresh();
                            }else if(currentMode == Mode.BOTTOM){
                                dualRefreshListener.onPullUpRefresh();
                            }
                            return true;
                        }
                        return true;
                    }
                    // Released short of the threshold: the state is still RESET, so only the
                    // scroll is undone.
                    this.smoothScrollTo(0);
                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }
    /**
     * Ignored unless the mode is BOTH; in other modes the flag keeps its default.
     */
    public void setBothModeCanPullUp(boolean canPullUp){
        if (mode == Mode.BOTH) {
            this.canPullUp = canPullUp;
        }
    }

    /**
     * Marks only the footer as refreshing, and does nothing while a refresh is running. The
     * REFRESHING state set by setRefreshingFooterInternal is then overwritten with
     * MANUAL_REFRESHING, which onRestoreInstanceState does not re-enter.
     */
    public final void setBottomRefreshing(final boolean doScroll) {
        if (!this.isRefreshing()) {
            currentMode = Mode.BOTTOM;
            this.setRefreshingFooterInternal(doScroll);
            this.state = State.MANUAL_REFRESHING;
        }
    }

    public final void setDisableScrollingWhileRefreshing(final boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;

    }

    /**
     * Works like setBottomRefreshing but for the header, scrolling to -getLayoutHeight() when
     * doScroll and showViewWhileRefreshing are both true.
     */
    public final void setHeaderRefreshing(final boolean doScroll) {
        if (!this.isRefreshing()) {
            currentMode = Mode.TOP;
            this.setRefreshingHeaderInternal(doScroll);
            this.state = State.MANUAL_REFRESHING;
        }
    }

    /**
     * Negative values reveal the header, positive values reveal the footer, and zero hides both.
     */
    protected final void setHeaderScroll(final int value) {
        scrollTo(0, value);
    }

    /**
     * Needs a header layout, so the mode must be TOP or BOTH.
     */
    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
        getHeaderLayout().reset(this);
    }

    /**
     * Forwards to the wrapped view; this container's own long-click flag is left unchanged.
     */
    @Override
    public void setLongClickable(boolean longClickable) {
        getRefreshableView().setLongClickable(longClickable);
    }

    public final void setOnRefreshListener(final OnDualRefreshListener listener) {
        this.dualRefreshListener = listener;
    }
    public final void setOnRefreshListener(final OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Applies one label to both layouts, so it also replaces the footer's initial load-more label.
     */
    public void setPullLabel(final String pullLabel) {
        if(headerLayout !=null) {
            headerLayout.setPullLabel(pullLabel);
        }
        if(footerLayout != null) {
            footerLayout.setPullLabel(pullLabel);
        }
    }
    public final void setPullToRefreshEnabled(final boolean enabled) {
        this.pullEnabled = enabled;
    }

    /**
     * Uses the current currentMode to choose the scroll direction, and marks both layouts as
     * refreshing.
     */
    public final void setRefreshing(final boolean doScroll) {
        if (!this.isRefreshing()) {
            this.setRefreshingInternal(doScroll);
            this.state = State.MANUAL_REFRESHING;
        }

    }

    protected void setRefreshingFooterInternal(final boolean doScroll) {
        this.state = State.REFRESHING;

        if (null != this.footerLayout) {
            this.footerLayout.refreshing(this);
        }

        if (doScroll) {
            if (this.showViewWhileRefreshing) {
                this.smoothScrollTo(getLayoutHeight());
            } else {
                this.smoothScrollTo(0);
            }
        }
    }

    protected void setRefreshingHeaderInternal(final boolean doScroll) {
        this.state = State.REFRESHING;

        if (null != this.headerLayout) {
            this.headerLayout.refreshing(this);
        }

        if (doScroll) {
            if (this.showViewWhileRefreshing) {
                this.smoothScrollTo(-getLayoutHeight());
            } else {
                this.smoothScrollTo(0);
            }
        }
    }

    /**
     * Both loading layouts show refreshing, whichever end triggered it. With a 60 px layout and
     * showViewWhileRefreshing set, TOP scrolls to -60 and BOTTOM to 60; otherwise the view scrolls
     * back to 0.
     */
    protected void setRefreshingInternal(final boolean doScroll) {
        this.state = State.REFRESHING;

        if (null != this.headerLayout) {
            this.headerLayout.refreshing(this);
        }
        if (null != this.footerLayout) {
            this.footerLayout.refreshing(this);
        }

        if (doScroll) {
            if (this.showViewWhileRefreshing) {
                this.smoothScrollTo(currentMode == Mode.TOP ? -getLayoutHeight() : getLayoutHeight());
            } else {
                this.smoothScrollTo(0);
            }
        }
    }

    public void setRefreshingLabel(String refreshingLabel) {
        if(headerLayout !=null){
            headerLayout.setRefreshingLabel(refreshingLabel);
        }
        if(footerLayout != null) {
            footerLayout.setRefreshingLabel(refreshingLabel);
        }
    }
    public void setReleaseLabel(String releaseLabel) {
        if(headerLayout !=null){
            headerLayout.setReleaseLabel(releaseLabel);
        }
        if(footerLayout != null) {
            footerLayout.setReleaseLabel(releaseLabel);
        }
    }
    public final void setShowViewWhileRefreshing(final boolean showView) {
        this.showViewWhileRefreshing = showView;
    }

    /**
     * Animates scrollY from fromY to toY over 190 ms, rerunning itself every 16 ms on the
     * DelayedHandler until currentY equals toY or stop is called. The first run only records the
     * start time and does not scroll.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final int fromY;
        private final Interpolator interpolator;
        private int currentY = -1;
        private long startTime = -1;
        private boolean running = true;
        private final DelayedHandler scheduler;
        private final int toY;

        public SmoothScrollRunnable(final DelayedHandler scheduler, final int fromY, final int toY) {
            this.scheduler = scheduler;
            this.fromY = fromY;
            this.toY = toY;
            this.interpolator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public void run() {
            /**
             * Only set startTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (this.startTime == -1) {
                this.startTime = System.currentTimeMillis();
            } else {

                /**
                 * Time is normalized to 0..1000 over a 190 ms scroll duration
                 */
                long normalizedTime = (System.currentTimeMillis() - this.startTime) * 1000 / 190;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // Example from -100 to 0 at 95 ms: normalized time is 500, the
                // accelerate-decelerate curve gives 0.5, and deltaY = round(-100 * 0.5) = -50, so
                // currentY = -50. From 190 ms on, the curve gives 1 and currentY reaches toY
                // exactly.
                final int deltaY = Math.round((this.fromY - this.toY) * this.interpolator.getInterpolation(normalizedTime / 1000f));
                this.currentY = this.fromY - deltaY;
                BasePullToRefresh.this.setHeaderScroll(this.currentY);
            }

            // If we're not at the target Y, keep going...
            if (this.running && this.toY != this.currentY) {
                this.scheduler.scheduleDelayed(this, 16);
            }
        }

        /**
         * Clearing running stops a run already in progress from rescheduling; cancel drops a run
         * that is still pending.
         */
        public void stop() {
            this.running = false;
            this.scheduler.cancel(this);
        }
    }
    /**
     * Like setBothModeCanPullUp, this is ignored unless the mode is BOTH.
     */
    public void setmBothModeCanPullDown(boolean canPullDown) {
        if (mode == Mode.BOTH) {
            this.canPullDown = canPullDown;
        }
    }
    /**
     * RESET is idle, and RELEASE_TO_REFRESH means a drag has passed the threshold. REFRESHING is
     * set by the internal refresh methods; MANUAL_REFRESHING is set by setRefreshing,
     * setHeaderRefreshing and setBottomRefreshing.
     */
    public static class State {
        public final static int REFRESHING = 2;
        public final static int RELEASE_TO_REFRESH = 1;
        public final static int MANUAL_REFRESHING = 3;
        public final static int RESET = 0;
    }

    /**
     * These integers are also the values read from the attribute at index 3 and stored in the
     * saved Bundle; BOTH creates both loading layouts.
     */
    public static class Mode {
        public final static int BOTH = 3;
        public final static int BOTTOM = 2;
        public final static int TOP = 1;
    }
}
