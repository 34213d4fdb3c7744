/*
 * Shows an image in matrix mode and lets the user pan and pinch it inside a frame rectangle given
 * by setFrame. The matrix this class applies is baseMatrix followed by dragMatrix. baseMatrix
 * holds a cover fit computed on the first draw after setFrame(..., true), and dragMatrix collects
 * the user's moves and zooms. GestureHandler averages all pointers into one point for panning,
 * feeds a ScaleGestureDetector for zoom, and clamps each pan so part of the image stays in the
 * frame. setFrame must come before any pan reaches the clamp, which reads the frame size and
 * offset.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import com.sina.weibocamera.common.util.DensityUtil;


public class FrameRectImageView extends ImageView implements View.OnTouchListener {
    /**
     * Bounds on getScale() that onScale checks before each zoom step; panning ignores them.
     */
    private float minScale = 0.5f;
    private float maxScale = 4.0f;

    /**
     * Least amount of image, 50 dp in pixels, that a pan must leave inside the frame on each axis.
     */
    private static final float DRAG_MARGIN = DensityUtil.dpToPx(50f);

    private Matrix baseMatrix = new Matrix();
    private Matrix dragMatrix = new Matrix();
    private Matrix displayMatrix = new Matrix();
    /**
     * Scratch buffer reused by getScale for the nine matrix values.
     */
    private final float[] matrixValues = new float[9];

    private GestureHandler gestureHandler;
    private Point frameSize;

    private Point frameOffset;
    /**
     * While true, fitImage does nothing; setFrame(..., true) clears it so the next draw recomputes
     * baseMatrix.
     */
    private boolean laidOut;
    private boolean draggable = true;

    public FrameRectImageView(Context context) {
        super(context);
        // The MATRIX scale type is what makes setImageMatrix take effect.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);
        gestureHandler = new GestureHandler(context);
    }

    public FrameRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);
        gestureHandler = new GestureHandler(context);
    }

    /**
     * Maps the drawable's intrinsic bounds through matrix to get where the image sits in view
     * pixels; returns null when there is no drawable.
     */
    private RectF getImageRect(Matrix matrix) {
        RectF result = null;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            result = new RectF();
            result.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(result);
        }
        return result;
    }

    /**
     * Takes the larger of the two ratios, so the image covers the frame on both axes. For example,
     * a 600×400 frame and a 1200×1200 image give ratios 0.5 and 0.333, so the scale is 0.5 and the
     * image is 600×600, overflowing vertically. The result is then shifted by frameOffset, and the
     * drag is reset so the fit shows unmoved.
     */
    private void fitImage() {
        if (!laidOut && frameSize != null && getDrawable() != null) {
            laidOut = true;
            baseMatrix.reset();
            float width = frameSize.x * 1f / getDrawable().getMinimumWidth();
            float height = frameSize.y * 1f / getDrawable().getMinimumHeight();
            float scale = width > height ? width : height; // Fit image
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(frameOffset.x, frameOffset.y);
            resetDragMatrix();
        }
    }

    private void resetDragMatrix() {
        // This resets whatever object dragMatrix refers to, including one handed in through
        // setDragMatrix.
        dragMatrix.reset();
        setImageMatrix(getDisplayMatrix());
    }

    private void updateImageMatrix() {
        clampDragMatrix();
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Each axis is pushed back so at least DRAG_MARGIN of the image stays inside the frame. For
     * example, with a frame at x 0, 1000 wide, and a margin of 150, a right edge at 100 gives fixX
     * 50, leaving that edge at 150. The fix goes into dragMatrix, so later moves build on the
     * corrected position.
     */
    private void clampDragMatrix() {
        float fixX = 0;
        float fixY = 0;
        Matrix matrix = getDisplayMatrix();
        RectF imageRect = getImageRect(matrix);
        if (imageRect != null) {
            if (imageRect.bottom <= frameOffset.y + DRAG_MARGIN) {
                fixY = frameOffset.y + DRAG_MARGIN - imageRect.bottom;
            }
            if (imageRect.top >= frameOffset.y + frameSize.y - DRAG_MARGIN) {
                fixY = frameOffset.y + frameSize.y - DRAG_MARGIN - imageRect.top;
            }
            if (imageRect.right <= frameOffset.x + DRAG_MARGIN) {
                fixX = frameOffset.x + DRAG_MARGIN - imageRect.right;
            }
            if (imageRect.left >= frameOffset.x + frameSize.x - DRAG_MARGIN) {
                fixX = frameOffset.x + frameSize.x - DRAG_MARGIN - imageRect.left;
            }
            dragMatrix.postTranslate(fixX, fixY);
        }
    }

    /**
     * A null frameSize changes nothing. testLayout true asks for a refit on the next draw, while
     * false keeps the current base and drag matrices. frameOffset must be non-null for fitImage
     * and the clamp.
     */
    public void setFrame(Point frameSize, Point frameOffset, boolean testLayout) {
        if (frameSize != null) {
            this.frameSize = frameSize;
            this.frameOffset = frameOffset;
            laidOut = !testLayout;
            invalidate();
        }
    }

    /**
     * One Matrix instance is reused, so a caller holding the result sees it change on the next
     * call. postConcat applies dragMatrix after baseMatrix, so pans and zooms act in view pixels.
     */
    public Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(dragMatrix);
        return displayMatrix;
    }

    /**
     * Reads only dragMatrix, not baseMatrix. For an unrotated uniform scale the skew is 0 and this
     * is the x scale; for example, pinches of 2 and then 1.5 give 3.
     */
    public final float getScale() {
        dragMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_X] * matrixValues[Matrix.MSKEW_X]);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Fitting waits for a draw so it runs once both the drawable and the frame are present.
        fitImage();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureHandler.handleTouch(event);
    }

    /**
     * The caller's Matrix object itself is kept, so later pans and zooms write into it.
     */
    public void setDragMatrix(Matrix dragMatrix) {
        this.dragMatrix = dragMatrix;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        private VelocityTracker velocityTracker;
        private final float touchSlop;
        private float lastPointerCount;
        /**
         * Pointer count from the previous event; it is zeroed on up or cancel, so the next down
         * resets the anchor.
         */
        private float lastX;
        private float lastY;
        private boolean dragging;

        public GestureHandler(Context context) {
            super();
            scaleDetector = new ScaleGestureDetector(context, this);

            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);

            // Distance in pixels the pointer average must travel before a pan starts.
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();

            // A step is taken only when it moves toward the allowed range, yet one step can pass a
            // bound; for example, 3.9 × 1.1 = 4.29, after which the next enlarging step is
            // refused. The pivot is the view centre, and unlike a pan the result is not clamped.
            if (getDrawable() != null && ((scale < maxScale && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f))) {
                dragMatrix.postScale(scaleFactor, scaleFactor, (getWidth() / 2), (getHeight() / 2));
                setImageMatrix(getDisplayMatrix());
            }
            // Returning true tells the detector the step was used, so each scale factor is
            // relative to the previous step.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The detector delivers onScale only after onScaleBegin returns true.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        public boolean handleTouch(MotionEvent event) {
            // The gesture detector claims an event only if one of its listener callbacks returns
            // true, and none of SimpleOnGestureListener's defaults are overridden here. When
            // draggable is false, all handling is skipped, yet true is still returned so the view
            // keeps receiving the stream.
            if (!gestureDetector.onTouchEvent(event) && FrameRectImageView.this.draggable) {
                scaleDetector.onTouchEvent(event);

                int pointerCount = event.getPointerCount();
                float x = 0;
                float y = 0;
                // All pointers are averaged, so two fingers pan by their midpoint.
                for (int i = 0; i < pointerCount; i++) {
                    x += event.getX(i);
                    y += event.getY(i);
                }
                x = x / pointerCount;
                y = y / pointerCount;

                // Adding or lifting a finger makes the average jump; for example, a second finger
                // 400 px away moves it 200 px. Resetting the anchor here keeps that jump from
                // becoming a pan.
                if (pointerCount != lastPointerCount) {
                    dragging = false;
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                    lastX = x;
                    lastY = y;
                    lastPointerCount = pointerCount;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        } else {
                            velocityTracker.clear();
                        }
                        velocityTracker.addMovement(event);
                        lastX = x;
                        lastY = y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = x - lastX;
                        float dy = y - lastY;

                        if (!dragging) {
                            // lastX and lastY stay at the anchor until the slop is crossed, so the
                            // first pan step carries the whole distance, for example 30 px with a
                            // slop of 24.
                            dragging = (Math.sqrt(dx * dx + dy * dy) >= touchSlop);
                        }

                        if (dragging) {
                            if (getDrawable() != null) {
                                dragMatrix.postTranslate(dx, dy);
                                // Clamping runs after every translation, so the image never ends a
                                // move with less than the margin inside the frame.
                                updateImageMatrix();
                            }

                            lastX = x;
                            lastY = y;

                            if (velocityTracker != null) {
                                velocityTracker.addMovement(event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        lastPointerCount = 0;
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        break;
                }
            }
            return true;
        }
    }
}
