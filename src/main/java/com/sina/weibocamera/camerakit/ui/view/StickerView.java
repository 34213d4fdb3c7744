/*
 * Draws one movable sticker over a picture and edits its placement from touches. All placement
 * lives in mMatrix, which maps content coordinates (0 to contentWidth by 0 to contentHeight, from
 * the bitmap or the measured text) onto the view. Drawing concatenates it, hit tests invert it,
 * and corners() and getCenterPoint() map through it. The sizing and placing setters edit that
 * matrix, and onTouchEvent does the same from gestures, so the bitmap or text and type should be
 * set before sizing, since sizes are divided by the content size. A touch that lands on neither
 * the sticker nor its delete corner is declined so views below can take it.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.common.util.DensityUtil;

/**
 * One sticker over the picture: an image (type 1, optionally with text in its text rect) or a line
 * of text (type 2), placed by a matrix. It fills its parent and takes only touches on the sticker:
 * one finger moves it, two fingers scale and rotate it, a tap reports a click. While the controller
 * is shown, a border is drawn and its top left corner deletes the sticker.
 */
public class StickerView extends View {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;

    public interface OnStickerClickListener {
        void onClick();
    }

    public interface OnStickerDeleteListener {
        void onDelete();
    }

    private Bitmap mBitmap;
    private String mText;
    /**
     * Decides which content is measured and drawn: TYPE_TEXT uses mText with mTextPaint, and any
     * other value uses mBitmap.
     */
    private int mType = TYPE_IMAGE;
    /**
     * In bitmap pixels, because it is used after the matrix is concatenated; overlaid text is
     * clipped to it.
     */
    private RectF mTextRect;
    /**
     * The only placement state: every setter and gesture edits it in place, and each hit test and
     * the border read it.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Mirrors the drawn content about its vertical centre line without touching mMatrix, so hit
     * tests and the border ignore it.
     */
    private boolean mFlipped;
    private boolean mShowDrawController = true;
    private boolean mTouchable = true;
    private boolean mSupportInput;
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the delete circle drawn at the first corner; the touch target is 1.5 times this.
     */
    private final float mDeleteRadius = DensityUtil.dpToPx(12);
    private OnStickerClickListener mClickListener;
    private OnStickerDeleteListener mDeleteListener;

    /**
     * Last single-finger position; it is reset when a second finger lifts, so the remaining finger
     * does not make the sticker jump.
     */
    private final PointF mLast = new PointF();
    /**
     * Finger distance and angle at the previous two-finger event; each move scales and rotates by
     * the change since then.
     */
    private float mLastSpacing;
    private float mLastAngle;
    /**
     * Set once a move has changed the matrix; an up with it still false counts as a tap.
     */
    private boolean mMoved;
    /**
     * True from a down on the sticker until up or cancel; move events are ignored without it.
     */
    private boolean mDragging;

    public StickerView(Context context) {
        super(context);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(DensityUtil.spToPx(20));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(DensityUtil.dpToPx(1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Covers the whole parent so the sticker can move anywhere over the picture.
        View parent = getParent() instanceof ViewGroup ? (View) getParent() : null;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width comes from the parent once it has been laid out, and otherwise from the spec;
        // height always comes from the spec.
        if (parent != null && parent.getWidth() > 0) {
            width = parent.getWidth();
        }
        setMeasuredDimension(width, height);
    }

    public void setWaterMark(Bitmap bitmap) {
        mBitmap = bitmap;
        // Forces the image type, so setText with type 2 is needed to make it a text sticker again.
        mType = TYPE_IMAGE;
        invalidate();
    }

    /**
     * Type 2 makes this a text sticker; type 1 writes the text into the image's text rect.
     */
    public void setText(String text, int type) {
        mText = text;
        mType = type;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public int getStickerType() {
        return mType;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return mTextPaint.getColor();
    }

    public void setTextRect(RectF rect) {
        mTextRect = rect;
        invalidate();
    }

    /**
     * The unscaled size of the sticker's text, or null for an image sticker.
     */
    public PointF getTextOriginalSize() {
        if (mType != TYPE_TEXT) {
            return null;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Height runs from ascent to descent of the paint's font, the same box onDraw fills by
        // putting the baseline at -ascent; width is 0 for null text.
        return new PointF(mText == null ? 0 : mTextPaint.measureText(mText), fm.descent - fm.ascent);
    }

    /**
     * Size in content coordinates: the measured text for a text sticker, otherwise bitmap pixels,
     * or 0 with no bitmap.
     */
    private float contentWidth() {
        if (mType == TYPE_TEXT) {
            PointF size = getTextOriginalSize();
            return size.x;
        }
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    private float contentHeight() {
        if (mType == TYPE_TEXT) {
            PointF size = getTextOriginalSize();
            return size.y;
        }
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    public void setShowDrawController(boolean show) {
        mShowDrawController = show;
        invalidate();
    }

    public boolean isShowDrawController() {
        return mShowDrawController;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public void setIsSupportInput(boolean supportInput) {
        mSupportInput = supportInput;
    }

    public boolean isSupportInput() {
        return mSupportInput;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        mClickListener = listener;
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setStickerMatrix(Matrix matrix) {
        mMatrix.set(matrix);
        invalidate();
    }

    public void setStickerFlipped(boolean flipped) {
        mFlipped = flipped;
        invalidate();
    }

    /**
     * Scales the sticker, keeping its aspect ratio, to the given width.
     */
    public void setStickerWidth(float width) {
        float w = contentWidth();
        if (w > 0) {
            // w * currentScale() is the width now on screen. For example, a 200 px bitmap shown at
            // scale 1.5 (300 px) and asked for width 150 gets scale 0.5, applied about the centre
            // so the sticker stays in place.
            float scale = width / (w * currentScale());
            PointF center = getCenterPoint();
            mMatrix.postScale(scale, scale, center.x, center.y);
            invalidate();
        }
    }

    public void setStickerSize(float width, float height) {
        float w = contentWidth();
        float h = contentHeight();
        if (w > 0 && h > 0) {
            // Replaces the matrix with a plain scale, dropping rotation, then restores the old
            // translation; content (0,0) always maps to the translation terms, so the top-left
            // corner stays put. For example, 100x50 content asked for 300x100 gets scale 3 by 2.
            float[] values = new float[9];
            mMatrix.getValues(values);
            mMatrix.setScale(width / w, height / h);
            mMatrix.postTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
            invalidate();
        }
    }

    public void setStickerPosition(float x, float y) {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The translation terms locate content (0,0), so shifting by the difference puts the
        // top-left corner on (x, y) and keeps scale and rotation.
        mMatrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        invalidate();
    }

    public void scaleTo(float width, float height) {
        setStickerSize(width, height);
    }

    public void translateTo(float x, float y) {
        setStickerPosition(x, y);
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Length of the matrix's first column, which is the scale factor whatever the rotation.
        // For example, scale 2 rotated 90 degrees gives MSCALE_X 0 and MSKEW_Y 2, so 2. After
        // setStickerSize's uneven scale it is the horizontal factor.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private float[] corners() {
        // Content corners clockwise from the top left, as x,y pairs mapped to view coordinates;
        // pair 0,1 is the delete corner.
        float[] pts = {0, 0, contentWidth(), 0, contentWidth(), contentHeight(), 0, contentHeight()};
        mMatrix.mapPoints(pts);
        return pts;
    }

    public PointF getCenterPoint() {
        // Content centre in view coordinates; gestures and setStickerWidth scale and rotate about
        // it.
        float[] pts = {contentWidth() / 2f, contentHeight() / 2f};
        mMatrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * True when the sticker's bounds, as placed, lie inside the rect.
     */
    public boolean isInRect(RectF rect) {
        // mapRect yields the axis-aligned box around the mapped rect, so a rotated sticker is
        // tested by its outer box.
        RectF bounds = new RectF(0, 0, contentWidth(), contentHeight());
        mMatrix.mapRect(bounds);
        return rect.contains(bounds);
    }

    private boolean hitsSticker(float x, float y) {
        // Maps the touch back into content coordinates so rotated and scaled stickers are tested
        // exactly; a matrix that cannot be inverted hits nothing.
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= contentWidth() && pt[1] <= contentHeight();
    }

    private boolean hitsDelete(float x, float y) {
        float[] pts = corners();
        // Checked before hitsSticker on a down, so a touch within 1.5 radii of the top-left corner
        // deletes even outside the sticker; with the controller hidden it is false.
        return mShowDrawController && Math.hypot(x - pts[0], y - pts[1]) <= mDeleteRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        if (mFlipped) {
            // Applied after the matrix, inside content coordinates, mirroring about x =
            // contentWidth/2 so the sticker keeps its place.
            canvas.scale(-1, 1, contentWidth() / 2f, 0);
        }
        if (mType == TYPE_TEXT) {
            if (!TextUtils.isEmpty(mText)) {
                // Baseline at -ascent puts the top of the text at content y 0, matching
                // getTextOriginalSize.
                canvas.drawText(mText, 0, -mTextPaint.getFontMetrics().ascent, mTextPaint);
            }
        } else if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            if (!TextUtils.isEmpty(mText) && mTextRect != null) {
                // The inner save/restore confines the clip to the overlaid text so the rest of the
                // draw is not clipped.
                canvas.save();
                canvas.clipRect(mTextRect);
                canvas.drawText(mText, mTextRect.left, mTextRect.top - mTextPaint.getFontMetrics().ascent, mTextPaint);
                canvas.restore();
            }
        }
        canvas.restore();
        // Border and circle are drawn after restore, in view coordinates from corners(), so the
        // stroke width stays the same at any sticker scale.
        if (mShowDrawController) {
            float[] pts = corners();
            // i steps through the four corner pairs, and modulo 8 closes the last edge back to the
            // first corner.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(pts[i], pts[i + 1], pts[(i + 2) % 8], pts[(i + 3) % 8], mBorderPaint);
            }
            canvas.drawCircle(pts[0], pts[1], mDeleteRadius, mBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event reach views beneath.
        if (!mTouchable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The view removes itself from its parent before the listener is told, and the
                // down is consumed.
                if (hitsDelete(event.getX(), event.getY())) {
                    if (getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                    if (mDeleteListener != null) {
                        mDeleteListener.onDelete();
                    }
                    return true;
                }
                // A down outside the sticker is declined, so the rest of that gesture goes
                // elsewhere, for example to a sticker beneath.
                if (!hitsSticker(event.getX(), event.getY())) {
                    return false;
                }
                mDragging = true;
                mMoved = false;
                mLast.set(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting spacing and angle, so the first two-finger move changes
                // only by the difference.
                if (event.getPointerCount() >= 2) {
                    mLastSpacing = spacing(event);
                    mLastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // When one of two fingers lifts, the other becomes the single-finger
                    // reference: pointer 1 if pointer 0 lifted, otherwise pointer 0.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mLast.set(event.getX(remaining), event.getY(remaining));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    break;
                }
                // Scales by the spacing ratio and rotates by the angle change, both about the
                // centre. For example, fingers going from 100 to 150 px apart and from 0 to 30
                // degrees scale by 1.5 and rotate 30 degrees. Only pointers 0 and 1 count.
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    float angle = angle(event);
                    PointF center = getCenterPoint();
                    // Skips scaling when the previous spacing is zero, which would divide by zero.
                    if (mLastSpacing > 0) {
                        mMatrix.postScale(spacing / mLastSpacing, spacing / mLastSpacing, center.x, center.y);
                    }
                    mMatrix.postRotate(angle - mLastAngle, center.x, center.y);
                    mLastSpacing = spacing;
                    mLastAngle = angle;
                    mMoved = true;
                } else {
                    float dx = event.getX() - mLast.x;
                    float dy = event.getY() - mLast.y;
                    // Only a non-zero shift counts as moved, so a tap that does not change
                    // position still reads as a click.
                    if (Math.abs(dx) + Math.abs(dy) > 0) {
                        mMatrix.postTranslate(dx, dy);
                        mMoved = true;
                    }
                    mLast.set(event.getX(), event.getY());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A down and up on the sticker with no change shows the controller and reports a
                // click.
                if (mDragging && !mMoved) {
                    setShowDrawController(true);
                    if (mClickListener != null) {
                        mClickListener.onClick();
                    }
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // The gesture is kept only while dragging; up and cancel return false.
        return mDragging;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // Degrees from pointer 0 to pointer 1 by atan2, in -180..180. A jump across that boundary
        // is near 360, which postRotate turns the same as the small change.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
