/*
 * Shows a picture behind a clip rectangle given in view coordinates and lets it be rotated, scaled
 * and flipped while it is nudged back to cover the clip. The displayed matrix is baseMatrix
 * followed by supplementMatrix. baseMatrix is built on the first draw after each setClipArea, so
 * that the drawable covers the clip and starts at the clip's offset, and the edit methods post
 * their changes onto supplementMatrix. setClipArea must run before any edit or state call, because
 * clipSize and clipOffset start out null. saveState and restoreState snapshot and roll back both
 * matrices along with the rotation, the scale and the clip. getClipBitmap renders the view and
 * crops the clip, and touches go to a TouchHandler.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ClipRectImageView extends ImageView implements View.OnTouchListener {
    /**
     * Static and therefore shared by every instance: the drawable's four corners in view
     * coordinates, rewritten by each isClipInsideImage call and read through getPicPoints.
     */
    private static PointF[] picPoints = new PointF[4];
    private Matrix baseMatrix;
    private Point clipOffset;
    private Point clipSize;
    private final RectF displayRect;
    private Matrix displayMatrix;
    private final float[] matrixValues;
    float maxScale;
    private float midScale;
    float minScale;
    private Paint paint;
    private float[] picCorners;
    /**
     * Rotation in degrees applied by rotateClip, so a later call can rotate by the difference
     * only.
     */
    float rotation;
    private float savedRotation;
    private Point savedClipOffset;
    private Point savedClipSize;
    private Matrix savedBaseMatrix;
    private Matrix savedSupplementMatrix;
    private float savedScale;
    /**
     * Cover zoom applied by the last rotateClip, divided out by the next one so the zooms do not
     * pile up.
     */
    private float scale;
    Matrix supplementMatrix;
    private TouchHandler touchHandler;
    /**
     * Stays false until baseMatrix is built for the current clip area; setClipArea clears it.
     */
    private boolean initialized;

    public ClipRectImageView(Context context) {
        super(context);
        this.minScale = 1.0f;
        this.midScale = 2.0f;
        this.maxScale = 4.0f;
        this.baseMatrix = new Matrix();
        this.supplementMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.displayRect = new RectF();
        this.matrixValues = new float[9];
        this.savedBaseMatrix = new Matrix();
        this.savedSupplementMatrix = new Matrix();
        this.savedClipSize = new Point();
        this.savedClipOffset = new Point();
        this.rotation = 0.0f;
        this.scale = 1.0f;
        this.picCorners = new float[8];
        this.paint = new Paint();
        // MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        this.touchHandler = new TouchHandler(this, context);
    }

    public ClipRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.minScale = 1.0f;
        this.midScale = 2.0f;
        this.maxScale = 4.0f;
        this.baseMatrix = new Matrix();
        this.supplementMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.displayRect = new RectF();
        this.matrixValues = new float[9];
        this.savedBaseMatrix = new Matrix();
        this.savedSupplementMatrix = new Matrix();
        this.savedClipSize = new Point();
        this.savedClipOffset = new Point();
        this.rotation = 0.0f;
        this.scale = 1.0f;
        this.picCorners = new float[8];
        this.paint = new Paint();
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        this.touchHandler = new TouchHandler(this, context);
    }

    private void refreshMatrix(int flags) {
        // Nudging comes first, so the matrix shown already includes the correcting translation.
        keepClipInside();
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Maps the drawable's corners through the display matrix followed by the given matrix, stores
     * them in picPoints, and reports whether all four clip corners lie inside that quadrilateral.
     * picPoints is updated before the test, so it holds the corners even when the result is false.
     */
    private boolean isClipInsideImage(Matrix matrix) {
        boolean z = false;
        Matrix displayMatrix = new Matrix();
        displayMatrix.set(getDisplayMatrix());
        displayMatrix.postConcat(matrix);
        PointF[] clipPoints = new PointF[]{new PointF((float) this.clipOffset.x, (float) this.clipOffset.y), new PointF((float) (this.clipSize.x + this.clipOffset.x), (float) this.clipOffset.y), new PointF((float) (this.clipSize.x + this.clipOffset.x), (float) (this.clipSize.y + this.clipOffset.y)), new PointF((float) this.clipOffset.x, (float) (this.clipSize.y + this.clipOffset.y))};
        float[] picArr = new float[]{0.0f, 0.0f, (float) getDrawable().getIntrinsicWidth(), 0.0f, (float) getDrawable().getIntrinsicWidth(), (float) getDrawable().getIntrinsicHeight(), 0.0f, (float) getDrawable().getIntrinsicHeight()};
        displayMatrix.mapPoints(this.picCorners, picArr);
        picPoints = new PointF[]{new PointF(this.picCorners[0], this.picCorners[1]), new PointF(this.picCorners[2], this.picCorners[3]), new PointF(this.picCorners[4], this.picCorners[5]), new PointF(this.picCorners[6], this.picCorners[7])};
        int length = clipPoints.length;
        for (int i = 0; i < length; i++) {
            if (!isPointInPolygon(clipPoints[i], picPoints)) {
                return z;
            }
        }
        return true;
    }

    // Ray casting: counts the polygon edges crossed by a ray going right from the point
    private boolean isPointInPolygon(PointF point, PointF[] pts) {
        int crossings = 0;
        for (int i = 0; i < pts.length; i++) {
            PointF iPoint = pts[i];
            PointF jPoint = pts[(i + 1) % pts.length];
            // Horizontal edges are skipped, and the half-open y range counts a vertex shared by
            // two edges only once.
            if (iPoint.y != jPoint.y && !(point.y < Math.min(iPoint.y, jPoint.y)) && !(point.y >= Math.max(iPoint.y, jPoint.y))) {
                // For the square (0,0), (4,0), (4,4), (0,4) and the point (1,1), only the edge at
                // x=4 lies to the right, so there is 1 crossing, which is odd, meaning inside.
                double crossX = (double) (point.y - iPoint.y) * (jPoint.x - iPoint.x) / (jPoint.y - iPoint.y);
                if (iPoint.x + crossX > point.x) {
                    crossings++;
                }
            }
        }
        return crossings % 2 == 1;
    }

    /**
     * Returns the axis-aligned box of the mapped drawable, or null without a drawable. The shared
     * displayRect is reused, so the next call overwrites the result.
     */
    private RectF getMappedRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        this.displayRect.set(0.0f, 0.0f, (float) d.getIntrinsicWidth(), (float) d.getIntrinsicHeight());
        matrix.mapRect(this.displayRect);
        return this.displayRect;
    }

    private void initBaseMatrix() {
        if (!this.initialized && this.clipSize != null && getDrawable() != null) {
            this.initialized = true;
            this.baseMatrix.reset();
            // The larger ratio makes the picture cover the clip. For example, a 300x300 clip and a
            // 600x400 drawable give 0.5 and 0.75, so 0.75 is used, making the picture 450x300.
            float scaleX = (((float) this.clipSize.x) * 1.0f) / ((float) getDrawable().getMinimumWidth());
            float scaleY = (((float) this.clipSize.y) * 1.0f) / ((float) getDrawable().getMinimumHeight());
            if (!(scaleX > scaleY)) {
                scaleX = scaleY;
            }
            this.baseMatrix.postScale(scaleX, scaleX);
            this.baseMatrix.postTranslate((float) this.clipOffset.x, (float) this.clipOffset.y);
            // Rebuilding the base discards any edits held in supplementMatrix.
            resetSupplementMatrix();
            isClipInsideImage(new Matrix());
        }
    }

    private void resetSupplementMatrix() {
        this.supplementMatrix.reset();
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Translates supplementMatrix so the mapped bounding box reaches every clip edge. With clip
     * offset (50,100) and rect.left 80, deltaX is -30. When both the top and bottom checks fail,
     * the bottom one wins, and likewise right wins over left.
     */
    private void keepClipInside() {
        float deltaX = 0.0f;
        float deltaY = 0.0f;
        RectF rect = getMappedRect(getDisplayMatrix());
        if (rect != null) {
            float offsetY = (float) this.clipOffset.y;
            float offsetX = (float) this.clipOffset.x;
            if (rect.top > offsetY) {
                deltaY = offsetY - rect.top;
            }
            if (rect.bottom < ((float) (this.clipSize.y + this.clipOffset.y))) {
                deltaY = (offsetY + ((float) this.clipSize.y)) - rect.bottom;
            }
            if (rect.left > offsetX) {
                deltaX = offsetX - rect.left;
            }
            if (rect.right < ((float) (this.clipSize.x + this.clipOffset.x))) {
                deltaX = (((float) this.clipSize.x) + offsetX) - rect.right;
            }
            this.supplementMatrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Returns a shared instance that is rewritten on each call, so a caller that needs to keep it
     * must copy it.
     */
    final Matrix getDisplayMatrix() {
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.supplementMatrix);
        return this.displayMatrix;
    }

    public static PointF[] getPicPoints() {
        return picPoints;
    }

    /**
     * Values are copied into separate objects, so later edits leave the snapshot intact.
     */
    public void saveState() {
        this.savedBaseMatrix.set(this.baseMatrix);
        this.savedSupplementMatrix.set(this.supplementMatrix);
        this.savedRotation = this.rotation;
        this.savedScale = this.scale;
        this.savedClipOffset.set(this.clipOffset.x, this.clipOffset.y);
        this.savedClipSize.set(this.clipSize.x, this.clipSize.y);
    }

    public void rotateClip(float degree) {
        // 90 and -90 are steps added to the current rotation, while any other value is an absolute
        // angle. For example, from a rotation of 90, a step of 90 gives 180.
        if (degree == 90.0f || degree == -90.0f) {
            degree += this.rotation;
        }
        Path path = new Path();
        Path p = new Path();
        p.addRect(new RectF(0.0f, 0.0f, (float) this.clipSize.x, (float) this.clipSize.y), Path.Direction.CCW);
        Matrix m = new Matrix();
        m.postRotate(degree, (float) (this.clipSize.x / 2), (float) (this.clipSize.y / 2));
        path.addPath(p, m);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // This is the zoom at which the clip, rotated about its centre, fits inside a box of the
        // original proportions. For example, a 300x200 clip at 90 degrees has 200x300 bounds, so
        // the scale is max(0.67, 1.5) = 1.5.
        float scale = Math.max(bounds.width() / ((float) this.clipSize.x), bounds.height() / ((float) this.clipSize.y));
        // Dividing by the previous scale and rotating by the difference leaves only the new
        // totals, both applied about the clip centre in view coordinates.
        this.supplementMatrix.postScale(scale / this.scale, scale / this.scale, (float) (this.clipSize.x / 2 + this.clipOffset.x), (float) (this.clipSize.y / 2 + this.clipOffset.y));
        this.supplementMatrix.postRotate(degree - this.rotation, (float) (this.clipSize.x / 2 + this.clipOffset.x), (float) (this.clipSize.y / 2 + this.clipOffset.y));
        this.rotation = degree;
        this.scale = scale;
        isClipInsideImage(new Matrix());
        refreshMatrix(1);
    }

    /**
     * A null size is ignored. The Point objects are kept by reference, so restoreState writes into
     * the caller's objects. The invalidate makes the next onDraw rebuild baseMatrix.
     */
    public void setClipArea(Point clipSize, Point clipOffset) {
        if (clipSize != null) {
            this.initialized = false;
            this.clipSize = clipSize;
            this.clipOffset = clipOffset;
            this.rotation = 0.0f;
            this.scale = 1.0f;
            invalidate();
        }
    }

    public void scaleClipArea(Point clipSize, Point clipOffset, float scale) {
        this.clipSize = clipSize;
        this.clipOffset = clipOffset;
        // The zoom is applied about the new clip's centre, and keepClipInside then moves the
        // picture back over the clip.
        this.supplementMatrix.postScale(scale, scale, (float) (clipOffset.x + (clipSize.x / 2)), (float) (clipOffset.y + (clipSize.y / 2)));
        isClipInsideImage(new Matrix());
        refreshMatrix(4);
    }

    /**
     * Before any saveState, the saved values are the constructor defaults: identity matrices, zero
     * rotation, zero scale and a zero-size clip.
     */
    public void restoreState() {
        this.baseMatrix.set(this.savedBaseMatrix);
        this.supplementMatrix.set(this.savedSupplementMatrix);
        this.rotation = this.savedRotation;
        this.scale = this.savedScale;
        this.clipOffset.set(this.savedClipOffset.x, this.savedClipOffset.y);
        this.clipSize.set(this.savedClipSize.x, this.savedClipSize.y);
        isClipInsideImage(new Matrix());
        refreshMatrix(8);
    }

    public void flipHorizontal() {
        // The mirror line is the view's horizontal centre, not the clip's.
        this.supplementMatrix.postScale(-1.0f, 1.0f, (float) (getWidth() / 2), 0.0f);
        refreshMatrix(2);
    }

    public boolean isTransformed() {
        return !this.supplementMatrix.isIdentity();
    }

    public Bitmap getClipBitmap() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));
        // The crop must fit inside the view's bitmap, or Bitmap.createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(b, this.clipOffset.x, this.clipOffset.y, this.clipSize.x, this.clipSize.y);
    }

    public final float getRotate() {
        // Entries 0 and 3 are s·cosθ and s·sinθ, so atan gives θ only within -90 to 90. For
        // example, 180 reads as 0, and a zero first entry returns 90.
        this.supplementMatrix.getValues(this.matrixValues);
        if (this.matrixValues[0] == 0.0f) {
            return 90.0f;
        }
        return (float) (Math.atan(this.matrixValues[3] / this.matrixValues[0]) * 180.0d / 3.141592653589793d);
    }

    public final float getScale() {
        this.supplementMatrix.getValues(this.matrixValues);
        // Gives the uniform scale even under rotation. For example, a scale of 2 rotated by 90
        // gives entries 0 and -2, so the result is 2.
        return (float) Math.sqrt((double) ((this.matrixValues[0] * this.matrixValues[0]) + (this.matrixValues[1] * this.matrixValues[1])));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base matrix is built lazily here, once both the clip and the drawable are set.
        initBaseMatrix();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.touchHandler.handleTouch(event);
    }
}
