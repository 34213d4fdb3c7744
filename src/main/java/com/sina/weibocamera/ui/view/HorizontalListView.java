/*
 * A horizontally scrolling adapter view that keeps only the children overlapping its width and
 * recycles the rest. dispatchTouchEvent feeds touches to a GestureDetector. Its callbacks move
 * scrollOffset, start a fling on the Scroller or report item clicks, and each of these requests a
 * layout. onLayout clamps the offset to [0, maxScrollX] and works out the shift since the last
 * pass. It then removes children pushed past either edge into viewCache, fills gaps from the
 * adapter on both sides and places children from leftOffset. Adapter changes arrive through
 * dataObserver and rebuild the children at the old scroll position.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * When true, once a drag's vertical travel reaches twice its horizontal travel, its later
     * moves stop reaching this view (see dispatchTouchEvent).
     */
    public boolean horizontalOnly;
    public boolean scrollable = true;
    protected ListAdapter adapter;
    /**
     * Target scroll position in pixels, written by drags and flings and clamped in onLayout.
     * lastScrollX is the position the current children were laid out at.
     */
    protected int scrollOffset;
    protected int lastScrollX;
    protected Scroller scroller;
    private GestureDetector gestureDetector;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only sets a flag; the rebuild happens in the next onLayout, which keeps the current
            // scroll position.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, invalidation drops every child and all scroll state.
            resetView();
            invalidate();
            requestLayout();
        }
    };
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Compares raw screen coordinates with the child's on-screen bounds, so the test works
        // wherever this view sits on screen.
        private boolean isEventInView(MotionEvent e, View child) {
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return onDown2(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return onFling2(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventInView(e, child)) {
                    if (onItemLongClickListener != null) {
                        // firstVisibleIndex points at the item just left of the first child, so
                        // the position is firstVisibleIndex + 1 + i. For example, with
                        // firstVisibleIndex 2, the child at i = 2 is item 5.
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child,
                                firstVisibleIndex + 1 + i,
                                adapter.getItemId(i + (firstVisibleIndex + 1)));
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is the previous x minus the current x. Dragging left gives a positive
                // value and moves the content toward higher offsets.
                scrollOffset += (int) distanceX;
            }
            requestLayout();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventInView(e, child)) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(HorizontalListView.this, child,
                                firstVisibleIndex + 1 + i,
                                adapter.getItemId(firstVisibleIndex + 1 + i));
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(HorizontalListView.this, child,
                                firstVisibleIndex + 1 + i,
                                adapter.getItemId(firstVisibleIndex + 1 + i));
                    }
                    break;
                }

            }
            // Consumes the tap even when no child was hit.
            return true;
        }

    };
    /**
     * Adapter index of the item just left of the first child, or -1 when item 0 is the first
     * child. nextAdapterIndex is the item to add next on the right.
     */
    private int firstVisibleIndex = -1;
    private int nextAdapterIndex = 0;
    /**
     * Stays at Integer.MAX_VALUE until fillRight adds the last adapter item. Until then, scrolling
     * to the right has no bound.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child relative to this view; it goes negative as the content
     * scrolls left.
     */
    private int leftOffset = 0;
    /**
     * Views removed past either edge; they are handed back to the adapter as convertView when
     * filling.
     */
    private Queue<View> viewCache = new LinkedList<View>();
    private boolean dataChanged = false;
    /**
     * Together with interceptedScroll, records that the current move sequence was cut off, so
     * later moves skip the ratio check.
     */
    int touchAction = -1;
    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;
    boolean interceptedScroll = false;


    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //--- 初始化 ---
        reset();
    }

    /**
     * Returns indices and scroll state to the start and replaces the Scroller and GestureDetector.
     * Children are not removed here.
     */
    private synchronized void reset() {
        firstVisibleIndex = -1;
        nextAdapterIndex = 0;
        leftOffset = 0;
        lastScrollX = 0;
        scrollOffset = 0;
        maxScrollX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * dx is the shift positionChildren is about to apply. The right side is filled first, and each
     * side starts from the current edge child, or from 0 when there are no children.
     */
    private void fillBothSides(int dx) {
        // 填充右面
        View rightChild = getChildAt(getChildCount() - 1);
        int right = rightChild != null ? rightChild.getRight() : 0;
        fillRight(right, dx);

        // 填充左面
        View leftChild = getChildAt(0);
        int left = leftChild != null ? leftChild.getLeft() : 0;
        fillLeft(left, dx);
    }

    private void fillRight(int rightEdge, int dx) {
        // Adds items while the right edge, after the shift, is still inside the view and adapter
        // items remain.
        while (rightEdge + dx < getWidth() && nextAdapterIndex < adapter.getCount()) {

            View newRight = adapter.getView(nextAdapterIndex, viewCache.poll(), this);
            addAndMeasureChild(newRight, -1);
            rightEdge += newRight.getMeasuredWidth();

            if (nextAdapterIndex == adapter.getCount() - 1) {
                // When the last item is added, maxScrollX becomes the offset at which its right
                // edge meets the view's right edge. For example, lastScrollX 0, rightEdge 900 and
                // width 720 give 180. Content narrower than the view gives a negative value, which
                // is clamped to 0.
                maxScrollX = lastScrollX + rightEdge - getWidth();
            }

            if (maxScrollX < 0) {
                maxScrollX = 0;
            }

            nextAdapterIndex++;
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        // 添加
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout does not request another layout; this matters because it runs inside
        // onLayout.
        addViewInLayout(child, viewPos, params, true);
        final int itemWidth = getWidth();
        final int itemHeight = getHeight();
        // Children are measured AT_MOST the view's own size, so an item can be narrower than the
        // view but never wider.
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
    }

    private synchronized void resetView() {
        reset();
        removeAllViewsInLayout();
        requestLayout();
    }

    private void removeOffscreenViews(int dx) {
        // 删除左
        View leftChild = getChildAt(0);
        // A child whose right edge after the shift is at or left of 0 is recycled. Its width is
        // added to leftOffset so the next child keeps its place, and firstVisibleIndex moves one
        // item right.
        while (leftChild != null && leftChild.getRight() + dx <= 0) {
            leftOffset += leftChild.getMeasuredWidth();
            viewCache.offer(leftChild);
            removeViewInLayout(leftChild);
            firstVisibleIndex++;
            leftChild = getChildAt(0);

        }

        // 删除右
        View rightChild = getChildAt(getChildCount() - 1);
        // A child whose left edge after the shift is at or past the width is recycled.
        // nextAdapterIndex steps back so that item is added again later.
        while (rightChild != null && rightChild.getLeft() + dx >= getWidth()) {
            viewCache.offer(rightChild);
            removeViewInLayout(rightChild);
            nextAdapterIndex--;
            rightChild = getChildAt(getChildCount() - 1);
        }
    }

    private void fillLeft(int leftEdge, int dx) {
        // Stops once firstVisibleIndex reaches -1, that is, when item 0 is showing. leftOffset
        // drops by each new child's width so the existing children keep their places.
        while (leftEdge + dx > 0 && firstVisibleIndex >= 0) {
            View newLeft = adapter.getView(firstVisibleIndex, viewCache.poll(), this);
            addAndMeasureChild(newLeft, 0);
            leftEdge -= newLeft.getMeasuredWidth();

            firstVisibleIndex--;
            leftOffset -= newLeft.getMeasuredWidth();
        }
    }

    private void positionChildren(int dx) {
        int childCount = getChildCount();
        if (childCount > 0) {
            leftOffset += dx;
            // leftOffset takes the whole shift once. Children are then placed from it at top 0,
            // each with its measured size.
            int left = leftOffset;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int measuredChildWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + measuredChildWidth, child.getMeasuredHeight());
                left += child.getPaddingRight() + measuredChildWidth;
            }
        }
    }

    protected boolean onDown2(MotionEvent e) {
        // A touch down stops any running fling.
        scroller.forceFinished(true);
        return true;
    }

    protected boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
        synchronized (HorizontalListView.this) {
            // velocityX is negated because a fling to the left (negative velocity) must raise the
            // offset. The fling is bounded to [0, maxScrollX].
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0,
                    maxScrollX, 0, 0);
        }
        requestLayout();

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (horizontalOnly) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    totalDx = 0;
                    totalDy = 0;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float curX = ev.getX();
                    float curY = ev.getY();
                    // Distances add up as absolute values, so back-and-forth motion counts fully
                    // in both directions.
                    totalDx += Math.abs(curX - lastX);
                    totalDy += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;
                    if (interceptedScroll && touchAction == MotionEvent.ACTION_MOVE) {
                        return handled;
                    }
                    // 纵向移动明显大于横向时不再处理本次事件
                    if (totalDy / totalDx >= 2) {
                        interceptedScroll = true;
                        touchAction = MotionEvent.ACTION_MOVE;
                        return handled;
                    }
                    break;
                }
            }
            // Any event that gets this far clears the cut-off state, so the next gesture starts
            // fresh.
            touchAction = ev.getAction();
            interceptedScroll = false;
        }
        // Children get the event first and then the gesture detector; the result is true if either
        // one handled it.
        handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                                         int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null) {
            return;
        }

        // Resets state and drops children, then restores the old offset. With lastScrollX now 0, a
        // 300 px offset gives dx = -300: items are added until they pass 300 px plus the view
        // width, then everything shifts 300 px left.
        if (dataChanged) {
            int oldCurrentX = lastScrollX;
            reset();
            removeAllViewsInLayout();
            scrollOffset = oldCurrentX;
            dataChanged = false;
        }

        // While a fling runs, the Scroller's current x replaces the offset.
        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            scrollOffset = scrollx;
        }

        if (scrollOffset <= 0) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        if (scrollOffset >= maxScrollX) {
            scrollOffset = maxScrollX;
            scroller.forceFinished(true);
        }

        // dx is positive when the offset decreases (content moves right) and negative when the
        // content moves left.
        int dx = lastScrollX - scrollOffset;

        removeOffscreenViews(dx);

        fillBothSides(dx);

        positionChildren(dx);

        lastScrollX = scrollOffset;

        // Posts another layout while the fling is unfinished, so each pass moves the fling one
        // step further.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached so its changes no longer trigger layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        // A new adapter starts at scroll position 0 with no children.
        resetView();
    }

    @Override
    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void setOnItemLongClickListener(
            OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void setOnItemSelectedListener(
            OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setSelection(int position) {
    }
}
