/*
 * Shows a drawable inside an adjustable frame and lets the user pan and pinch-zoom it. The fit
 * scales the image so its shorter side fills the frame, and it runs once in onDraw after setArea
 * has supplied a frame and a drawable is present. The image matrix is the fit matrix followed by
 * the drag matrix, and touch gestures routed through GestureHandler change only the drag matrix.
 * Panning is clamped so the image keeps at least MIN_PADDING of overlap with each frame edge. Zoom
 * limits are checked against the drag matrix's scale alone, so they are relative to the fitted
 * size.
 */
package com.sina.weibocamera.camerakit.ui.view;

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
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;

import com.sina.weibocamera.common.util.DensityUtil;

public class FrameRectImageView extends AppCompatImageView implements OnTouchListener {
    /**
     * Zoom limits are compared against getScale(), which excludes the fit. They only decide
     * whether a pinch step may proceed, so one step can overshoot: 3.9 times a factor of 1.1 gives
     * 4.29.
     */
    public static final float DEFAULT_MAX_SCALE = 4.0f;
    public static final float DEFAULT_MIN_SCALE = 0.5f;
    /**
     * 图片要离边框的距离
     */
    private static final float MIN_PADDING = DensityUtil.dpToPx(50.0f);
    /**
     * Receives every touch event through onTouch, and owns the gesture state.
     */
    private GestureHandler multiGestureDetector;
    /**
     * 比例调整框的宽高
     */
    private Point areaSize;
    /**
     * 比例调整框的位置
     */
    private Point areaPosition;
    /**
     * 位置初始化标记。用于解决重置时不能对其位置
     */
    private boolean inInitialed;
    /**
     * 默认矩阵
     */
    private Matrix defaultMatrix = new Matrix();
    /**
     * 拖动的矩阵。
     */
    private Matrix dragMatrix = new Matrix();
    /**
     * 用于显示的最终矩阵
     */
    private Matrix finalMatrix = new Matrix();
    /**
     * Scratch buffer reused by getScale so that reading the matrix allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    private boolean mIsDraggable = true;

    public FrameRectImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        multiGestureDetector = new GestureHandler(context);
    }

    public FrameRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        multiGestureDetector = new GestureHandler(context);
    }

    /**
     * 设置边框的大小
     */
    public void setArea(Point areaSize, Point areaPosition, boolean isTemp) {
        if (null != areaSize) {
            this.areaSize = areaSize;
            this.areaPosition = areaPosition;
            inInitialed = !isTemp;
            invalidate();
        }
    }

    /**
     * Only swaps the reference, so nothing is redisplayed until the next gesture or reset. Later
     * gestures and resetMatrix mutate the caller's matrix object in place.
     */
    public void setDragMatrix(Matrix dragMatrix) {
        this.dragMatrix = dragMatrix;
    }


    /**
     * 对图片位置初始化。
     */
    private void initBmpPosition() {
        // Runs from onDraw so the fit happens only once both a drawable and an area are present.
        if (!inInitialed && null != areaSize && getDrawable() != null) {
            inInitialed = true;
            defaultMatrix.reset();
            //图片按短边填充比例调整框.
            float widthScale = areaSize.x * 1.0f / getDrawable().getMinimumWidth();
            float heightScale = areaSize.y * 1.0f / getDrawable().getMinimumHeight();
            float scale = widthScale > heightScale ? widthScale : heightScale;
            defaultMatrix.postScale(scale, scale);
            // 平移.
            defaultMatrix.postTranslate(areaPosition.x, areaPosition.y);
            resetMatrix();
        }

    }


    @Override
    public void onDraw(Canvas canvas) {
        initBmpPosition();
        super.onDraw(canvas);
    }

    /**
     * Clearing the drag matrix leaves the displayed matrix equal to the fit alone.
     */
    private void resetMatrix(){
        dragMatrix.reset();
        setImageMatrix(getDisplayMatrix());
    }
    /**
     * 获取显示用的矩阵
     */
    public Matrix getDisplayMatrix() {
        // The same finalMatrix instance is returned every time and is overwritten on the next
        // call.
        finalMatrix.set(defaultMatrix);
        finalMatrix.postConcat(dragMatrix);
        return finalMatrix;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return multiGestureDetector.handleTouch(motionEvent);
    }

    /**
     * Returns the length of the drag matrix's first two entries. With only uniform scaling and
     * translation, entry 1 is zero and the result equals the zoom factor applied since the fit.
     */
    public final float getScale() {
        dragMatrix.getValues(matrixValues);
        return (float) Math.sqrt((double) (matrixValues[0] * matrixValues[0] + matrixValues[1] * matrixValues[1]));
    }

    /**
     * 用于检查及显示矩阵
     */
    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * 检查矩阵边界
     */
    private void checkMatrixBounds() {
        // Requires a frame to be set. When an edge goes too far, that axis is shifted back by the
        // shortfall. With a frame top of 100 and padding of 150, an image bottom at 200 gets
        // deltaY 50. The far-edge test runs second and wins if both apply.
        final RectF rect = getDisplayRect(getDisplayMatrix());
        if (null == rect) {
            return;
        }

        float deltaX = 0, deltaY = 0;

        if (rect.bottom <= areaPosition.y + MIN_PADDING) {
            deltaY = areaPosition.y + MIN_PADDING - rect.bottom;
        }

        if (rect.top >= areaPosition.y + areaSize.y - MIN_PADDING) {
            final float viewportHeight = areaPosition.y + areaSize.y - MIN_PADDING;
            deltaY = viewportHeight - rect.top;
        }

        if (rect.right <= areaPosition.x + MIN_PADDING) {
            deltaX = areaPosition.x + MIN_PADDING - rect.right;
        }

        if (rect.left >= areaPosition.x + areaSize.x - MIN_PADDING) {
            final float viewportWidth = areaPosition.x + areaSize.x - MIN_PADDING;
            deltaX = viewportWidth - rect.left;
        }

        dragMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 获取图片显示的区域
     */
    private RectF getDisplayRect(Matrix matrix) {
        // Maps the drawable's intrinsic bounds through the matrix into view coordinates; returns
        // null when there is no drawable.
        Drawable d = getDrawable();
        RectF r = new RectF();
        if (d != null) {
            r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            return r;
        }

        return null;
    }

    /**
     * 设置是否支持滑动。
     *
     * @param draggable 为true表示能滑动，否则反之。
     */
    public void setDraggable(boolean draggable) {
        // When false, pinch and pan are skipped, but touches are still consumed.
        mIsDraggable = draggable;
    }

    /**
     * 手势监听
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private boolean dragging;
        private float lastFocusX, lastFocusY;
        /**
         * Holds the pointer count from the previous event, so that adding or lifting a finger
         * re-bases the focus instead of making the image jump.
         */
        private float lastPointerCount;
        /**
         * Distance the focus must travel before a pan begins.
         */
        private final float touchSlop;
        private VelocityTracker velocityTracker;

        public GestureHandler(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            if (getDrawable() != null
                    && ((scale < DEFAULT_MAX_SCALE && scaleFactor > 1)
                    || (scale > DEFAULT_MIN_SCALE && scaleFactor < 1))) {
                // Scales around the view centre rather than the pinch focus. Bounds are re-checked
                // only on the next pan move.
                dragMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
                setImageMatrix(getDisplayMatrix());
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        public boolean handleTouch(MotionEvent ev) {
            // Scaling and panning run only when the plain gesture detector reports the event
            // unhandled; this listener overrides none of its tap callbacks.
            if (!gestureDetector.onTouchEvent(ev)) {
                if (mIsDraggable) {
                    // 交给多点触控完成
                    scaleDetector.onTouchEvent(ev);

                    // 求出中心点.
                    final int pointerCount = ev.getPointerCount();
                    // Focus is the mean of all pointers. Fingers at (100,200) and (300,400) give
                    // (200,300).
                    float x = 0;
                    float y = 0;
                    for (int i = 0; i < pointerCount; ++i) {
                        x += ev.getX(i);
                        y += ev.getY(i);
                    }
                    x /= pointerCount;
                    y /= pointerCount;
                    // A change in finger count stops the current pan and resets the reference
                    // focus, so the next move measures from the new centroid.
                    if (pointerCount != lastPointerCount) {
                        dragging = false;
                        if (null != velocityTracker) {
                            velocityTracker.clear();
                        }

                        lastFocusX = x;
                        lastFocusY = y;
                        lastPointerCount = pointerCount;
                    }

                    float dx, dy;
                    // The action is not masked, so pointer down and up events match no case; they
                    // are handled by the count-change check above.
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (null == velocityTracker) {
                                velocityTracker = VelocityTracker.obtain();
                            } else {
                                velocityTracker.clear();
                            }
                            velocityTracker.addMovement(ev);
                            lastFocusX = x;
                            lastFocusY = y;
                            dragging = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Zeroing the count makes the first event of the next gesture register
                            // as a change.
                            lastPointerCount = 0;
                            if (null != velocityTracker) {
                                velocityTracker.recycle();
                                velocityTracker = null;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            dx = x - lastFocusX;
                            dy = y - lastFocusY;
                            if (!dragging) {
                                // Until a pan starts, lastFocus stays at the down point, so the
                                // distance accumulates. With a slop of 16, a move of (10,12) gives
                                // 15.6 and does not start a pan, while (12,16) gives 20 and does.
                                dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                            }
                            if (dragging) {
                                if (getDrawable() != null) {
                                    dragMatrix.postTranslate(dx, dy);
                                    checkAndDisplayMatrix();
                                }
                                // The reference advances only while panning, so each move
                                // translates by the step since the previous move.
                                lastFocusX = x;
                                lastFocusY = y;
                                if (null != velocityTracker) {
                                    velocityTracker.addMovement(ev);
                                }
                            }
                            break;
                    }
                }
            }
            // Every touch is consumed, so parents never see this view's gestures.
            return true;
        }
    }
}
