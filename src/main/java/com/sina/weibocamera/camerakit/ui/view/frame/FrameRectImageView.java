/*
 * Shows a drawable inside a given area and lets the user pan it and pinch-zoom it. The displayed
 * transform is a base matrix followed by a drag matrix. The base scales the drawable to cover the
 * area and moves it to the area's position, and the drag matrix holds the accumulated pan and
 * zoom. getDisplayMatrix combines the two into a reused matrix that is passed to setImageMatrix.
 * The base is computed on the first draw after setArea requests it, once a drawable exists, and
 * computing it clears the drag matrix. Touches go to TouchGestureDetector, which averages all
 * pointers into one focus point for panning and, after each pan, pulls the image back so at least
 * MIN_PADDING of it stays inside the area.
 */
package com.sina.weibocamera.camerakit.ui.view.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.sina.weibocamera.common.util.DensityUtil;

public class FrameRectImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * These limits apply to the drag-matrix scale returned by getScale, where 1 is the cover size
     * computed for the area.
     */
    public static final float DEFAULT_MIN_SCALE = 0.5f;
    public static final float DEFAULT_MAX_SCALE = 4f;

    /** padding of bitmap when drag outside */
    private static final float MIN_PADDING = DensityUtil.dpToPx(50f);

    private TouchGestureDetector multiGestureDetector;
    /**
     * Holds the cover scale plus the area offset, and is rebuilt only in initBmpPosition.
     */
    private Matrix defaultMatrix = new Matrix();
    /**
     * Accumulates pan and zoom on top of the base, and its scale is what getScale reports.
     */
    private Matrix dragMatrix = new Matrix();
    /**
     * getDisplayMatrix reuses this object, so each call overwrites the matrix returned by the
     * previous call.
     */
    private Matrix finalMatrix = new Matrix();

    private final float[] matrixValues = new float[9];

    private boolean mIsDraggable = true;

    private Point areaSize;
    private Point areaPosition;
    /**
     * False means the base matrix must be rebuilt on the next draw.
     */
    private boolean inInitialed;

    public FrameRectImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        multiGestureDetector = new TouchGestureDetector(context);
    }

    public FrameRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        multiGestureDetector = new TouchGestureDetector(context);
    }

    public void setArea(Point size, Point position, boolean isDrag) {
        if (size != null) {
            areaSize = size;
            areaPosition = position;
            // Passing isDrag true marks the base as stale, so the next draw fits the image again
            // and discards any pan or zoom. Passing false keeps the current matrices and only
            // stores the new area. A null size ignores the call entirely.
            inInitialed = !isDrag;
            invalidate();
        }
    }

    public void setDragMatrix(Matrix matrix) {
        // Replaces the drag matrix object, and the new matrix takes effect at the next
        // setImageMatrix call. A later fit in initBmpPosition resets it in place.
        dragMatrix = matrix;
    }

    private void initBmpPosition() {
        if (!inInitialed) {
            // Leaves the flag false when the area or drawable is missing, so a later draw tries
            // again.
            if (areaSize == null || getDrawable() == null) return;
            inInitialed = true;
            defaultMatrix.reset();
            // Scales to cover: the larger ratio wins, so the image fills the area both ways. For a
            // 600x400 area and a 300x300 image, the ratios are 2.0 and 1.33. The image becomes
            // 600x600 and overflows vertically. The fit waits until a drawable is set.
            float scaleX = areaSize.x * 1f / getDrawable().getMinimumWidth();
            float scaleY = areaSize.y * 1f / getDrawable().getMinimumHeight();
            float scale = scaleX > scaleY ? scaleX : scaleY;
            defaultMatrix.postScale(scale, scale);
            // Translation is added after scaling, so the area position stays in view pixels and is
            // not multiplied by the scale.
            defaultMatrix.postTranslate(areaPosition.x, areaPosition.y);
            resetMatrix();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs before the image is drawn, so the first frame already uses the fitted matrix.
        initBmpPosition();
        super.onDraw(canvas);
    }

    private void resetMatrix() {
        dragMatrix.reset();
        setImageMatrix(getDisplayMatrix());
    }

    public Matrix getDisplayMatrix() {
        finalMatrix.set(defaultMatrix);
        finalMatrix.postConcat(dragMatrix);
        return finalMatrix;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return multiGestureDetector.handleTouch(event);
    }

    public final float getScale() {
        dragMatrix.getValues(matrixValues);
        // Reads the scale from the drag matrix alone. With plain scaling the skew term is 0, so a
        // drag scale of 2 returns sqrt(4 + 0) = 2.
        return (float) Math
                .sqrt((float) Math.pow(matrixValues[Matrix.MSCALE_X], 2) + (float) Math.pow(matrixValues[Matrix.MSKEW_X], 2));
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        setImageMatrix(getDisplayMatrix());
    }

    private void checkMatrixBounds() {
        // Bounds are checked against the combined matrix, so both the cover fit and the user's pan
        // count.
        RectF rect = getDisplayRect(getDisplayMatrix());
        if (null == rect) {
            return;
        }
        float deltaX = 0, deltaY = 0;
        // Each edge test pulls the image back only when it has nearly left the area. If the area
        // top is 100, MIN_PADDING is 150 and the image bottom is 200, then deltaY is 250 - 200 =
        // 50, which leaves 150 pixels of image inside.
        if (rect.bottom <= areaPosition.y + MIN_PADDING) {
            deltaY = areaPosition.y + MIN_PADDING - rect.bottom;
        }
        // If both vertical tests hold, this assignment overrides the first one.
        if (rect.top >= areaPosition.y + areaSize.y - MIN_PADDING) {
            deltaY = areaPosition.y + areaSize.y - MIN_PADDING - rect.top;
        }
        if (rect.right <= areaPosition.x + MIN_PADDING) {
            deltaX = areaPosition.x + MIN_PADDING - rect.right;
        }
        if (rect.left >= areaPosition.x + areaSize.x - MIN_PADDING) {
            deltaX = areaPosition.x + areaSize.x - MIN_PADDING - rect.left;
        }
        // The correction goes into the drag matrix, so later pans continue from the pulled-back
        // position.
        dragMatrix.postTranslate(deltaX, deltaY);
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();
        RectF rect = new RectF();
        if (null != d) {
            // Maps the drawable's intrinsic size through the matrix to get its rectangle in view
            // coordinates.
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        } else {
            rect = null;
        }
        return rect;
    }

    public void setDraggable(boolean draggable) {
        // When false, handleTouch still consumes touches but neither scales nor pans.
        mIsDraggable = draggable;
    }

    private class TouchGestureDetector extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private final float touchSlop;
        private float lastFocusX;
        private float lastFocusY;
        private float lastPointerCount;
        private boolean isDragging;
        private VelocityTracker velocityTracker;

        public TouchGestureDetector(Context context) {
            // This object listens to both detectors and also serves as the double-tap listener.
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector mScaleDetector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {
            float currentScale = getScale();
            float resultScale = scaleDetector.getScaleFactor();
            if (getDrawable() != null) {
                // Only the current scale is checked, so one step can end past a limit. From 3.9, a
                // factor of 1.1 gives 4.29, and after that only shrinking is accepted.
                if ((currentScale < DEFAULT_MAX_SCALE && resultScale > 1.0f)
                        || (currentScale > DEFAULT_MIN_SCALE && resultScale < 1.0f)) {
                    // Zooms around the view center, not the pinch focus, and shows the result
                    // right away.
                    dragMatrix.postScale(resultScale, resultScale, getWidth() / 2, getHeight() / 2);
                    setImageMatrix(getDisplayMatrix());
                }
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleDetector) {
        }

        /**
         * Handles the combined gesture recognition for double-tap, scaling and scrolling events
         * <p>
         * 获得触摸事件并处理
         *
         * @param event
         * @return
         */
        public boolean handleTouch(MotionEvent event) {
            // The gesture detector sees every event first. If it reports the event as consumed,
            // scaling and panning are skipped for that event.
            boolean handle = gestureDetector.onTouchEvent(event);
            // Skip additional work if the gesture detector handled the event
            if (handle) {
                return true;
            }
            if (!mIsDraggable) {
                return true;
            }
            // Check the scale detector
            scaleDetector.onTouchEvent(event);
            // Track the pointer count and focus coordinates
            float totalX = 0;
            float totalY = 0;
            final int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                totalX += event.getX(i);
                totalY += event.getY(i);
            }
            // Focus is the mean of all pointers. Fingers at (100, 100) and (300, 100) give (200,
            // 100), so a two-finger move pans by the motion of that midpoint.
            final float pointerX = totalX / pointerCount;
            final float pointerY = totalY / pointerCount;
            // If the pointer count has changed then reset the last coordinates
            if (pointerCount != lastPointerCount) {
                // When a finger is added or lifted, the focus is reset so the midpoint's jump is
                // not read as a pan, and the touch slop must be crossed again.
                isDragging = false;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                lastFocusX = pointerX;
                lastFocusY = pointerY;
                lastPointerCount = pointerCount;
            }
            // Determine how the event should be handled
            switch (event.getAction()) {
                // Create the velocity tracker for this pointer
                case MotionEvent.ACTION_DOWN:
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                    lastFocusX = pointerX;
                    lastFocusY = pointerY;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lastFocus is not updated until dragging starts. The delta therefore grows
                    // from the press point until it reaches touch slop, and that whole first delta
                    // is applied at once.
                    final float dx = pointerX - lastFocusX;
                    final float dy = pointerY - lastFocusY;
                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than touch slop
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (isDragging) {
                        if (getDrawable() != null) {
                            dragMatrix.postTranslate(dx, dy);
                            checkAndDisplayMatrix();
                        }
                        lastFocusX = pointerX;
                        lastFocusY = pointerY;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Zeroing the count makes the next event reset the focus.
                    lastPointerCount = 0;
                    if (velocityTracker != null) {
                        // The tracker is recycled and dropped, so the next down obtains a new one.
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                default:
                    break;
            }
            // Every event reaching this point is consumed, so touches on this view never reach
            // views behind it.
            return true;
        }
    }
}
