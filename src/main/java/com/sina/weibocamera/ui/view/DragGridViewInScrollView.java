/*
 * A GridView meant to sit inside a scrolling parent, with drag-to-reorder. onMeasure lets it take
 * its full content height. A touch-down records the item under the finger and a bitmap snapshot of
 * it, then schedules a long press. If the finger stays inside that item for 1050 ms and the item's
 * tag under key -100 is Boolean true, the item is hidden and the snapshot appears as a
 * half-transparent overlay window that follows the finger. Passing over another draggable item
 * moves the hidden slot there and reports the old and new positions to the listener. Lifting or
 * cancelling the touch removes the overlay. The context must be an Activity.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sina.weibocamera.utils.DelayedHandler;

public class DragGridViewInScrollView extends GridView {

    private boolean isDragging = false;
    private View dragItem;
    private ImageView dragImage;

    private Bitmap dragBitmap;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;

    private int downX;
    private int downY;

    private int touchOffsetX;
    private int touchOffsetY;
    private int deltaX;
    private int deltaY;

    private int statusBarHeight;
    /**
     * An adapter position from pointToPosition. Child lookups subtract getFirstVisiblePosition to
     * turn it into a child index.
     */
    private int dragPosition;

    private DelayedHandler longPressHandler = new DelayedHandler();
    /**
     * Starts a drag only for a child whose tag under key -100 is Boolean true. An invalid
     * dragPosition gives getChildAt a negative index, which returns null, so nothing happens.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            View view = getChildAt(dragPosition);
            if (view != null) {
                Object tag = view.getTag(-100);
                if (tag != null && (Boolean) tag) {
                    isDragging = true;
                    dragItem.setVisibility(View.INVISIBLE);
                    showDragImage();
                }
            }
        }
    };

    public DragGridViewInScrollView(Context context) {
        super(context);
        init(context);
    }

    public DragGridViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGridViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * Coordinates are relative to the grid. With no recorded item this returns true, so moves
     * never cancel the pending long press.
     */
    private boolean isTouchInDragItem(int x, int y) {
        if (dragItem != null) {
            int left = dragItem.getLeft();
            int top = dragItem.getTop();
            return x >= left && x <= left + dragItem.getWidth() && y >= top && y <= top + dragItem.getHeight();
        } else {
            return true;
        }
    }

    /**
     * The casts need an Activity context. A top of 0 happens when the window has no measured frame
     * yet, and then the system's internal status_bar_height dimension is read by reflection. If
     * that fails, the error is printed and 0 is returned.
     */
    private int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> sclassObject = Class.forName("com.android.internal.R$dimen");
                Object r = sclassObject.newInstance();
                int id = Integer.parseInt(sclassObject.getField("status_bar_height").get(r).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(id);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private void showDragImage() {
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Places the overlay over the item's on-screen position. Example: downX 300 and item x 250
        // give touchOffsetX 50; rawX 320 gives deltaX 20; so x = 300 − 50 + 20 = 270, the item's
        // left edge on screen.
        dragParams.x = downX - touchOffsetX + deltaX;
        dragParams.y = downY - touchOffsetY + deltaY - statusBarHeight;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.alpha = 0.5f;
        // Not focusable and not touchable, so touches pass through the overlay window and keep
        // reaching the grid.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // Removes any earlier overlay first, so at most one stays in the window manager.
        if (dragImage != null) {
            windowManager.removeView(dragImage);
        }
        dragImage = new ImageView(getContext());
        dragImage.setImageBitmap(dragBitmap);
        windowManager.addView(dragImage, dragParams);
    }

    private void moveDragImage(int x, int y) {
        dragParams.x = x - touchOffsetX + deltaX;
        dragParams.y = y - touchOffsetY + deltaY - statusBarHeight;
        windowManager.updateViewLayout(dragImage, dragParams);
        updateDragTarget(x, y);
    }

    private void hideDragImage() {
        View view = this.getChildAt(dragPosition - this.getFirstVisiblePosition());
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    private void updateDragTarget(int x, int y) {
        int pos = this.pointToPosition(x, y);
        // Only a different, draggable item becomes the target. The listener gets the old position
        // before dragPosition is updated, and nothing here reorders the adapter.
        if (pos != AdapterView.INVALID_POSITION && pos != dragPosition) {
            View view = getChildAt(pos - this.getFirstVisiblePosition());
            Object tag = view.getTag(-100);
            if (tag != null && (Boolean) tag) {
                view.setVisibility(View.INVISIBLE);
                getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onPositionChanged(dragPosition, pos);
                }
                dragPosition = pos;
            }
        }
    }

    /**
     * Cancels a pending long press, shows the dragged item again and removes the overlay. An
     * invalid dragPosition skips the visibility reset.
     */
    public void cancelDrag() {
        longPressHandler.removeCallbacks(longPressRunnable);
        if (dragPosition != AdapterView.INVALID_POSITION) {
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
        }
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The long press is scheduled before the hit test, so a down that misses every item
            // still posts it. The runnable then finds no child.
            longPressHandler.postDelayed(longPressRunnable, 1050L);

            downX = (int) ev.getX();
            downY = (int) ev.getY();

            dragPosition = pointToPosition(downX, downY);
            if (dragPosition == AdapterView.INVALID_POSITION) {
                return super.dispatchTouchEvent(ev);
            }

            dragItem = getChildAt(dragPosition - getFirstVisiblePosition());
            touchOffsetX = downX - (int) dragItem.getX();
            touchOffsetY = downY - (int) dragItem.getY();

            // Raw minus local coordinates give the grid's offset on the screen, which the overlay
            // position needs.
            deltaX = (int) ev.getRawX() - downX;
            deltaY = (int) ev.getRawY() - downY;

            // The snapshot is taken at touch-down so the bitmap is ready when the long press
            // fires.
            dragItem.setDrawingCacheEnabled(true);
            dragBitmap = Bitmap.createBitmap(dragItem.getDrawingCache());
            dragItem.destroyDrawingCache();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            longPressHandler.removeCallbacks(longPressRunnable);
            break;

        case MotionEvent.ACTION_MOVE:
            // Leaving the touched item's bounds cancels the long press. Each event still reaches
            // super, so normal scrolling and clicks keep working.
            if (!isTouchInDragItem((int) ev.getX(), (int) ev.getY())) {
                longPressHandler.removeCallbacks(longPressRunnable);
            }
            break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec. With AT_MOST, the
        // grid measures all rows and leaves the scrolling to its parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging with an overlay, every event is consumed. Moves stop the parent from
        // intercepting so it does not scroll, and up or cancel ends the drag and lets the parent
        // intercept again.
        if (isDragging && dragImage != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                moveDragImage((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideDragImage();
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Writes isDragging directly, then cancels any pending long press and removes the overlay.
     * onTouchEvent still needs a showing overlay before it consumes touches.
     */
    public void setDraggable(boolean enable) {
        isDragging = enable;
        longPressHandler.removeCallbacks(longPressRunnable);
        hideDragImage();
    }

    private OnPositionChangeListener listener;

    public interface OnPositionChangeListener {

        public void onPositionChanged(int oldPos, int newPos);

    }

    public void setListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

}
