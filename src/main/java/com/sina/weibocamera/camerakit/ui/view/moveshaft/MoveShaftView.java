/*
 * A full-view overlay marks a movable shape: either a circle or a straight band along a line. It
 * is dimmed to translucent white outside the shape and clear in its middle. The shape's placement
 * lives in one matrix per style, which maps the mask's local coordinates to view coordinates.
 * Touch input edits that matrix: one finger moves the shape, a pinch scales it through the
 * ScaleListener, and for the band a two-finger twist rotates it. The public getters read the
 * current center, radius, line points and band length back through the same matrix. setup must run
 * before any drawing or touch, because both use the paints, shaders, detector and animators it
 * creates.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MoveShaftView extends View {

    /**
     * Receives onDragStart on each first finger down, and onDragEnd on each final up or cancel.
     */
    private TouchListener listener;

    private AnimatorSet animatorSet;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    /**
     * Set by setup so that the first onDraw of a circle or band plays the full fade sequence once,
     * then is cleared.
     */
    private boolean animationPending;

    /**
     * Where the first finger went down, used for the 10-pixel drag threshold and as the tap
     * target.
     */
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    /**
     * Second finger's last position, tracked only while two pointers are down so the pan can
     * average both fingers.
     */
    private PointF secondPoint = new PointF();
    private float lastAngle = 0;

    private ScaleGestureDetector scaleDetector;
    private float scale = 1;

    private float radius;
    private Paint circlePaint;
    private Shader circleShader;
    private Shader ovalShader;
    private Shader circleComposeShader;
    /**
     * Maps the circle mask's local square (0,0)-(2·radius,2·radius) into view coordinates; moves,
     * taps and pinches all edit this matrix.
     */
    private Matrix circleMatrix = new Matrix();
    private PointF circleCenter = new PointF();

    private int lineWidth;
    private int lineHeight;
    private Paint rectPaint;
    private Shader rectShader;
    private Shader rectGradient;
    private Shader rectComposeShader;
    /**
     * Maps the band's local space into view coordinates: x runs along the line, and y spans the
     * band's thickness from 0 to lineHeight.
     */
    private Matrix lineMatrix = new Matrix();

    /**
     * Scratch copy, so a candidate transform can be clamped or range-checked before it is copied
     * into the real matrix.
     */
    private Matrix tempMatrix = new Matrix();

    /**
     * 0 means no touch in progress; otherwise it holds one of the MODE_ values below.
     */
    private int touchMode = 0;

    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_PRESS = 3;


    private static final int STYLE_CIRCLE = 1;
    private static final int STYLE_RECT = 2;

    /**
     * Any value other than STYLE_CIRCLE or STYLE_RECT draws nothing of its own and ignores moves
     * and pinches.
     */
    private int controlType = 0;

    public MoveShaftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds both styles at once, so that setControlType can switch between them later without
     * calling setup again; rectWidth becomes the band's thickness and its local length.
     */
    public void setup(Context context, int style, PointF circleCenter, float radius,
                      int rectWidth, PointF lineStart, PointF lineEnd,
                      TouchListener touchListener,
                      Animator.AnimatorListener animatorListener) {
        this.controlType = style;
        this.radius = radius;
        this.circleCenter = circleCenter;
        this.lineWidth = rectWidth;
        this.lineHeight = rectWidth;
        this.listener = touchListener;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Puts the top-left of the mask's 2r square at center minus radius; for center (200,300)
        // and r 50 that is a translation of (150,250).
        circleMatrix.postTranslate(circleCenter.x - radius, circleCenter.y - radius);
        // Centers the band's thickness on lineStart; lineWidth / 2 is integer division, so 41
        // gives 20.
        lineMatrix.postTranslate(lineStart.x, lineStart.y - lineWidth / 2);
        // Turns the band about lineStart toward lineEnd; for start (0,0) and end (10,10),
        // getLineAngle gives 45 degrees.
        lineMatrix.postRotate(getLineAngle(lineStart, lineEnd), lineStart.x, lineStart.y);

        // The gradient is centered at (radius,radius) in mask space. It is fully transparent
        // (alpha 0) from the center through the middle stop and reaches 0xCC white at the radius.
        // CLAMP then keeps 0xCC white everywhere beyond it.
        circleShader = new RadialGradient(radius, radius, radius,
                new int[]{0xFFFFFF, 0xFFFFFF, 0xCCFFFFFF},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable ovalMask = new ShapeDrawable(new OvalShape());
        ovalMask.setIntrinsicHeight(Math.round(radius * 2));
        ovalMask.setIntrinsicWidth(Math.round(radius * 2));
        // For radius 50, a 100x100 oval inside a 102x102 alpha bitmap; the clear border keeps
        // CLAMP from smearing opaque edge pixels outside the oval.
        ovalShader = new BitmapShader(renderPaddedMask(ovalMask), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        LinearGradient dGradient = new LinearGradient(0, 0, 2, 2,
                new int[]{0xCCFFFFFF, 0xCCFFFFFF},
                null, Shader.TileMode.REPEAT);
        // XOR against the constant translucent white makes the fill differ inside and outside the
        // shape mask.
        circleComposeShader = new ComposeShader(dGradient, ovalShader, PorterDuff.Mode.XOR);
        circlePaint = new Paint();

        // Runs across the band's thickness: 0xCC white at both edges, transparent in between, and
        // CLAMP keeps 0xCC white beyond either edge.
        rectGradient = new LinearGradient(0, 0, 0, lineHeight,
                new int[]{0xCCFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xCCFFFFFF},
                null, Shader.TileMode.CLAMP);
        ShapeDrawable squareMask = new ShapeDrawable(new RectShape());
        squareMask.setIntrinsicWidth(Math.round(lineHeight));
        squareMask.setIntrinsicHeight(Math.round(rectWidth));
        // REPEAT along x lets the mask run the band's whole length; CLAMP across y, with the clear
        // rows added by renderMask, stops at its edges.
        rectShader = new BitmapShader(renderMask(squareMask), Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        dGradient = new LinearGradient(0, 0, 2, 2,
                new int[]{0xCCFFFFFF, 0xCCFFFFFF},
                null, Shader.TileMode.REPEAT);
        rectComposeShader = new ComposeShader(dGradient, rectShader, PorterDuff.Mode.XOR);
        rectPaint = new Paint();

        animatorSet = new AnimatorSet();
        // The full sequence fades in for 300 ms from the alpha held at setup time, holds at 1 for
        // 300 ms, then fades to 0 over 900 ms.
        fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{getAlpha(), 1f}).setDuration(300);
        fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0f}).setDuration(900);
        ObjectAnimator holdAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 1f}).setDuration(300);
        animatorSet.play(fadeInAnimator);
        animatorSet.play(holdAnimator).after(fadeInAnimator);
        animatorSet.play(fadeOutAnimator).after(holdAnimator);
        // The caller's listener hears only the full sequence, not the lone fade-in or fade-out
        // runs.
        animatorSet.addListener(animatorListener);
        animationPending = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Requires that setup has run, since it replays the animator set that setup builds.
     */
    public void setControlType(int style) {
        this.controlType = style;
        invalidate();
        startFullAnimation();
    }

    /**
     * Each starter cancels all three animations first, so only one alpha animation drives the view
     * at a time.
     */
    private void startFullAnimation() {
        fadeInAnimator.cancel();
        fadeOutAnimator.cancel();
        animatorSet.cancel();
        animatorSet.start();
    }

    private void startFadeIn() {
        fadeInAnimator.cancel();
        fadeOutAnimator.cancel();
        animatorSet.cancel();
        fadeInAnimator.start();
    }

    private void startFadeOut() {
        fadeInAnimator.cancel();
        fadeOutAnimator.cancel();
        animatorSet.cancel();
        fadeOutAnimator.start();
    }

    /**
     * Renders the drawable into an alpha-only bitmap with a one-pixel border on every side.
     *
     * @param shape The drawable used for the mask.
     * @return A Single Bitmap rendered for the mask.
     */
    private Bitmap renderPaddedMask(Drawable shape) {
        int width = shape.getIntrinsicWidth();
        int height = shape.getIntrinsicHeight();
        // Two extra pixels in each direction leave a one-pixel transparent border around the
        // shape.
        Bitmap padded = Bitmap.createBitmap(width + 2, height + 2,
                Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(padded);
        shape.setBounds(1, 1, width + 1, height + 1);
        shape.draw(canvas);
        return padded;
    }

    /**
     * Pads only the top and bottom by one transparent row, since the x direction is tiled by
     * REPEAT rather than clamped.
     */
    private Bitmap renderMask(Drawable shape) {
        int width = shape.getIntrinsicWidth();
        int height = shape.getIntrinsicHeight();
        Bitmap padded = Bitmap.createBitmap(width, height + 2,
                Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(padded);
        shape.setBounds(0, 1, width, height + 1);
        shape.draw(canvas);
        return padded;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (controlType == STYLE_CIRCLE) {
            // An offscreen layer keeps the PorterDuff passes from mixing with pixels already drawn
            // beneath this view.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);
            circlePaint.setShader(circleComposeShader);
            ovalShader.setLocalMatrix(circleMatrix);
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), circlePaint);
            // SRC replaces the layer's pixels with the gradient's, wherever the next shape covers
            // them.
            circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            circlePaint.setShader(circleShader);
            circleShader.setLocalMatrix(circleMatrix);
            // A radius of max(width, height) from the view center covers the whole view, so the
            // gradient is applied everywhere.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()), circlePaint);
            circlePaint.setXfermode(null);
            canvas.restoreToCount(layer);
            // Starting here rather than in setup means the first fade plays once the view actually
            // draws.
            if (animationPending) {
                startFullAnimation();
                animationPending = false;
            }
        } else if (controlType == STYLE_RECT) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);
            rectPaint.setShader(rectComposeShader);
            rectShader.setLocalMatrix(lineMatrix);
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), rectPaint);
            // As in the circle branch, SRC lets the band gradient replace the layer's pixels
            // across the full view rectangle.
            rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            rectPaint.setShader(rectGradient);
            rectGradient.setLocalMatrix(lineMatrix);
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), rectPaint);
            rectPaint.setXfermode(null);
            canvas.restoreToCount(layer);
            if (animationPending) {
                startFullAnimation();
                animationPending = false;
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void clearAnimation() {
        // Detaches the listener of any view Animation before it is cleared.
        if (getAnimation() != null) {
            getAnimation().setAnimationListener(null);
        }
        super.clearAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(event);
        // The masked action ignores the pointer index bits, so secondary fingers arrive as
        // POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Starts as a press; it becomes a drag only after moving more than 10 pixels, or a
                // zoom once a second finger lands.
                touchMode = MODE_PRESS;
                downPoint.set(event.getX(), event.getY());
                if (listener != null) {
                    listener.onDragStart();
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = MODE_ZOOM;
                // The base angle for band rotation, and the base positions for the two-finger pan,
                // are taken when the second finger lands.
                lastAngle = getPointerAngle(event);
                lastPoint.set(event.getX(0), event.getY(0));
                secondPoint.set(event.getX(1), event.getY(1));
                startFadeIn();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                touchMode = MODE_DRAG;
                // Reads which pointer lifted; with two fingers, the other one (index 1 if 0
                // lifted, else 0) continues the single-finger pan.
                int upIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = upIndex == 0 ? 1 : 0;
                lastPoint.set(event.getX(x), event.getY(x));
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Still a press means the finger never passed the 10-pixel threshold, so it counts
                // as a tap that moves the shape's center to the tap point.
                if (touchMode == MODE_PRESS) {
                    if (controlType == STYLE_CIRCLE) {
                        // Translating by tap point minus current center puts the center on the tap
                        // point; for center (200,300) and tap (260,310), the shift is (60,10).
                        this.circleCenter = mapCenter(circleMatrix);
                        circleMatrix.postTranslate(downPoint.x - circleCenter.x, downPoint.y - circleCenter.y);
                    } else if (controlType == STYLE_RECT) {
                        PointF lineStart = getLineCenterStart();
                        PointF lineEnd = getLineCenterEnd();
                        // The band's midpoint is the average of its two line points, so the band
                        // is shifted until that midpoint sits on the tap point.
                        lineMatrix.postTranslate(downPoint.x - (lineStart.x + lineEnd.x) / 2, downPoint.y - (lineStart.y + lineEnd.y) / 2);
                    }
                    startFullAnimation();
                } else {
                    startFadeOut();
                }
                invalidate();
                touchMode = 0;
                if (listener != null) {
                    listener.onDragEnd();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                startFadeOut();
                touchMode = 0;
                if (listener != null) {
                    listener.onDragEnd();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == MODE_PRESS) {
                    float dx = event.getX() - downPoint.x;
                    float dy = event.getY() - downPoint.y;
                    // The threshold is checked per axis, so a 10-pixel diagonal move (about 7
                    // pixels on each axis) still counts as a press.
                    if (dx > 10 || dx < -10 || dy > 10 || dy < -10) {
                        touchMode = MODE_DRAG;
                        // Resetting lastPoint here means the first drag step starts from the
                        // current position, so the shape does not jump by the threshold distance.
                        lastPoint.set(event.getX(), event.getY());
                        startFadeIn();
                    }
                } else {
                    // Rotation is applied to the band only; the circle is symmetric, so a twist
                    // has no effect on it.
                    if (touchMode == MODE_ZOOM && controlType == STYLE_RECT) {
                        float angle = getPointerAngle(event);
                        float delta = angle - lastAngle;
                        // Turns the band by the change in finger angle since the last event, about
                        // the pinch focus; for example, 30 to 35 degrees rotates it by 5.
                        lineMatrix.postRotate(delta, scaleDetector.getFocusX(), scaleDetector.getFocusY());
                        lastAngle = angle;
                        invalidate();
                    }

                    float dx, dy;
                    // With two fingers, the pan is the mean of both fingers' movements; for
                    // example, (+4,0) and (+2,0) give dx 3.
                    if (event.getPointerCount() > 1) {
                        dx = ((event.getX(0) - lastPoint.x) + (event.getX(1) - secondPoint.x)) / 2;
                        dy = ((event.getY(0) - lastPoint.y) + (event.getY(1) - secondPoint.y)) / 2;
                        lastPoint.set(event.getX(0), event.getY(0));
                        secondPoint.set(event.getX(1), event.getY(1));
                    } else {
                        dx = event.getX() - lastPoint.x;
                        dy = event.getY() - lastPoint.y;
                        lastPoint.set(event.getX(), event.getY());
                    }
                    if (controlType == STYLE_CIRCLE) {
                        tempMatrix.set(circleMatrix);
                        tempMatrix.postTranslate(dx, dy);
                        // Only the circle is held inside the view; clampToBounds makes no change
                        // to the band.
                        clampToBounds(tempMatrix);
                        circleMatrix.set(tempMatrix);
                    } else if (controlType == STYLE_RECT) {
                        tempMatrix.set(lineMatrix);
                        tempMatrix.postTranslate(dx, dy);
                        clampToBounds(tempMatrix);
                        lineMatrix.set(tempMatrix);
                    }
                    invalidate();

                }
                break;
            }
        }
        return true;
    }

    /**
     * 计算圆心在某个矩阵变换后的坐标
     */
    private PointF mapCenter(Matrix matrix) {
        float[] k = new float[9];
        matrix.getValues(k);
        // Maps the corners of the 2r mask square through the matrix.
        float aX = k[0] * 0 + k[1] * 0 + k[2], aY = k[3] * 0 + k[4] * 0 + k[5];
        float bX = k[0] * this.radius * 2 + k[1] * 0 + k[2], bY = k[3] * this.radius * 2 + k[4] * 0 + k[5];
        float cX = k[0] * 0 + k[1] * this.radius * 2 + k[2], cY = k[3] * 0 + k[4] * this.radius * 2 + k[5];
        float dX = k[0] * this.radius * 2 + k[1] * this.radius * 2 + k[2], dY = k[3] * this.radius * 2 + k[4] * this.radius * 2 + k[5];

        // Averaging the four mapped corners gives the center; for translation (150,250) with r 50,
        // the corners (150,250), (250,250), (150,350) and (250,350) average to (200,300).
        return new PointF((aX + bX + cX + dX) / 4, (aY + bY + cY + dY) / 4);
    }

    /**
     * Returns the mapped midpoint of the band's cross-section at local x = lineWidth, one band
     * length along from the anchor point.
     */
    public PointF getLineCenterStart() {
        float[] k = new float[9];
        lineMatrix.getValues(k);
        float aX = k[0] * lineWidth + k[1] * 0 + k[2], aY = k[3] * lineWidth + k[4] * 0 + k[5];
        float bX = k[0] * lineWidth + k[1] * lineHeight + k[2], bY = k[3] * lineWidth + k[4] * lineHeight + k[5];

        return new PointF((aX + bX) / 2, (aY + bY) / 2);
    }

    /**
     * Returns the mapped midpoint at local x = 0, which is lineStart right after setup and follows
     * the band as it is moved, turned or scaled.
     */
    public PointF getLineCenterEnd() {
        float[] k = new float[9];
        lineMatrix.getValues(k);
        float aX = k[0] * 0 + k[1] * 0 + k[2], aY = k[3] * 0 + k[4] * 0 + k[5];
        float bX = k[0] * 0 + k[1] * lineHeight + k[2], bY = k[3] * 0 + k[4] * lineHeight + k[5];

        return new PointF((aX + bX) / 2, (aY + bY) / 2);
    }

    /**
     * Band length on screen: the mapped distance of local x from 0 to lineWidth, so it changes
     * with scaling but not with rotation or moves.
     */
    public double getLineWidth() {
        float[] k = new float[9];
        lineMatrix.getValues(k);
        float aX = k[0] * 0 + k[1] * 0 + k[2], aY = k[3] * 0 + k[4] * 0 + k[5];
        float bX = k[0] * lineWidth + k[1] * 0 + k[2], bY = k[3] * lineWidth + k[4] * 0 + k[5];
        return Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY));
    }

    public PointF getCircleCenter() {
        return mapCenter(circleMatrix);
    }

    /**
     * Half the mapped length of the mask square's top edge, which is radius times the current
     * scale.
     */
    public double getCircleRadius() {
        float[] k = new float[9];
        circleMatrix.getValues(k);
        float aX = k[0] * 0 + k[1] * 0 + k[2], aY = k[3] * 0 + k[4] * 0 + k[5];
        float bX = k[0] * this.radius * 2 + k[1] * 0 + k[2], bY = k[3] * this.radius * 2 + k[4] * 0 + k[5];
        return Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY)) / 2;
    }

    private boolean isOutOfRange(Matrix matrix) {
        float[] k = new float[9];
        matrix.getValues(k);
        if (controlType == STYLE_CIRCLE) {
            float aX = k[0] * 0 + k[1] * 0 + k[2], aY = k[3] * 0 + k[4] * 0 + k[5];
            float bX = k[0] * this.radius * 2 + k[1] * 0 + k[2], bY = k[3] * this.radius * 2 + k[4] * 0 + k[5];
            double r = Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY)) / 2;
            // getWidth() / 20 is integer division; for a 1080-pixel view, the circle radius must
            // stay between 54 and 540.
            if (r < getWidth() / 20 || r > getWidth() / 2) {
                return true;
            }
        } else if (controlType == STYLE_RECT) {
            float aX = k[0] * 0 + k[1] * 0 + k[2], aY = k[3] * 0 + k[4] * 0 + k[5];
            float bX = k[0] * lineWidth + k[1] * 0 + k[2], bY = k[3] * lineWidth + k[4] * 0 + k[5];
            double l = Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY));
            // For a 1080-pixel view, the band's length must stay between 108 and 1080 pixels.
            if (l < getWidth() / 10 || l > getWidth()) {
                return true;
            }
        }
        return false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Pushes each step 1 percent further in its own direction, so 1.02 becomes 1.0302 and
            // 0.98 becomes 0.9702; a factor of exactly 1 changes nothing.
            if (scaleFactor > 1.0f) {
                scaleFactor *= 1.01f;
            } else if (scaleFactor < 1.0f) {
                scaleFactor *= 0.99f;
            } else {
                return true;
            }

            if (controlType == STYLE_CIRCLE) {
                circleCenter = mapCenter(circleMatrix);
                tempMatrix.set(circleMatrix);
                // Scales about the circle's current center, so pinching resizes the circle without
                // moving it.
                tempMatrix.postScale(scaleFactor, scaleFactor, circleCenter.x, circleCenter.y);
                // A step that would leave the allowed range is dropped whole rather than clamped,
                // so the size stays at its last valid value.
                if (!isOutOfRange(tempMatrix)) {
                    circleMatrix.set(tempMatrix);
                    invalidate();
                }
            } else if (controlType == STYLE_RECT) {
                tempMatrix.set(lineMatrix);
                PointF lineStart = getLineCenterStart();
                PointF lineEnd = getLineCenterEnd();
                // The band is scaled about the midpoint of its two line points.
                tempMatrix.postScale(scaleFactor, scaleFactor,
                        (lineStart.x + lineEnd.x) / 2, (lineStart.y + lineEnd.y) / 2);
                if (!isOutOfRange(tempMatrix)) {
                    lineMatrix.set(tempMatrix);
                    invalidate();
                }
            }


            return true;
        }
    }

    /**
     * Edits the given matrix in place so that the circle's center stays within 0 to width and 0 to
     * height of the view; the rest of the circle may extend past the edge.
     */
    private void clampToBounds(Matrix otherMatrix) {
        if (controlType == STYLE_CIRCLE) {
            PointF center = mapCenter(otherMatrix);
            if (center.x < 0) {
                otherMatrix.postTranslate(-center.x, 0);
            } else if (center.x > getWidth()) {
                otherMatrix.postTranslate(getWidth() - center.x, 0);
            }
            if (center.y < 0) {
                otherMatrix.postTranslate(0, -center.y);
            } else if (center.y > getHeight()) {
                otherMatrix.postTranslate(0, getHeight() - center.y);
            }
        } else if (controlType == STYLE_RECT) {

        }
    }

    /**
     * The angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180; this
     * requires at least two pointers.
     */
    private float getPointerAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    private float getLineAngle(PointF start, PointF end) {
        double deltaX = end.x - start.x;
        double deltaY = end.y - start.y;
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Tells the owner when a touch sequence begins and ends, whether it was a tap, a drag or a
     * pinch.
     */
    public interface TouchListener {

        void onDragStart();

        void onDragEnd();
    }
}
