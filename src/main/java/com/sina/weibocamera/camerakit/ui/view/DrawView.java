/*
 * Turns finger strokes over a displayed picture into a mask bitmap the size of that picture.
 * setBitmap must come first: it creates the mask, its canvas and a blocky mosaic copy of the
 * picture, and touches are ignored until then. Each stroke saves a snapshot of the mask into
 * mHistory on touch down, then redraws its path into the mask on every event and passes mask and
 * mosaic to onDrawUpdated. undo and discardChanges copy a snapshot back through restore, which
 * reports onDrawRestored.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibocamera.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Scribble surface over the picture. Strokes are painted, in the picture's pixels, into a mask
 * in the current paint style colour (Color.BLACK erases). Each stroke hands the mask and the
 * picture's mosaic, which shows where the mask marks a brush, to the listener. Undo steps back
 * one stroke; discardChanges goes back to before the first stroke since the last clearHistory.
 */
public class DrawView extends View {

    public interface OnDrawListener {
        void onDrawUpdated(Bitmap mask, Bitmap replacement);

        void onDrawRestored(Bitmap mask, Bitmap replacement);
    }

    /**
     * Brush widths in dp chosen by mPaintSizeIndex, which starts at 1 (16dp); selectPaintSize
     * ignores indices outside 0 to 2.
     */
    private static final float[] PAINT_SIZES_DP = {8, 16, 24};
    /**
     * Side of the mosaic's square blocks, in picture pixels.
     */
    private static final int MOSAIC_BLOCK = 16;

    private Bitmap mMask;
    private Bitmap mMosaic;
    private Canvas mMaskCanvas;
    private final List<Bitmap> mHistory = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Until setPaintStyle is called this is 0, which is Color.TRANSPARENT, so strokes leave the
     * mask unchanged.
     */
    private int mPaintStyle;
    private int mPaintSizeIndex = 1;
    private OnDrawListener mListener;

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDrawListener(OnDrawListener listener) {
        mListener = listener;
    }

    public void setPaintStyle(int style) {
        mPaintStyle = style;
    }

    public int getPaintStyle() {
        return mPaintStyle;
    }

    public void selectPaintSize(int index) {
        if (index >= 0 && index < PAINT_SIZES_DP.length) {
            mPaintSizeIndex = index;
        }
    }

    public int getPaintSizeIndex() {
        return mPaintSizeIndex;
    }

    /**
     * A new picture starts an empty mask and its own mosaic.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mMaskCanvas = new Canvas(mMask);
        // Shrinking by 16 and stretching back, both without filtering, turns each small pixel into
        // a block about 16 pixels square: 1080x1920 becomes 67x120 and then 1080x1920 again. The
        // max keeps a picture under 16 pixels at least 1x1.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / MOSAIC_BLOCK),
                Math.max(1, bitmap.getHeight() / MOSAIC_BLOCK), false);
        mMosaic = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
        // Old snapshots are dropped, as they belong to the previous mask and its size.
        mHistory.clear();
    }

    public boolean canUndo() {
        return !mHistory.isEmpty();
    }

    public void undo() {
        if (!mHistory.isEmpty()) {
            restore(mHistory.remove(mHistory.size() - 1));
        }
    }

    public void discardChanges() {
        if (!mHistory.isEmpty()) {
            // The first snapshot is the mask as it was before the earliest stroke still in
            // history.
            restore(mHistory.get(0));
            mHistory.clear();
        }
    }

    public void clearHistory() {
        mHistory.clear();
    }

    private void restore(Bitmap state) {
        // Snapshots are whole masks, so drawing one onto a cleared mask gives it back exactly.
        mMask.eraseColor(Color.TRANSPARENT);
        mMaskCanvas.drawBitmap(state, 0, 0, null);
        invalidate();
        if (mListener != null) {
            mListener.onDrawRestored(mMask, mMosaic);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before setBitmap or before layout leaves the touch to the parent.
        if (mMask == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // sx and sy map view coordinates to picture pixels: a 540-wide view over a 1080-wide
        // picture gives sx 2, so a touch at 100 lands on pixel 200.
        float sx = mMask.getWidth() / (float) getWidth();
        float sy = mMask.getHeight() / (float) getHeight();
        float x = event.getX() * sx;
        float y = event.getY() * sy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // One full mask copy is made per stroke, before the stroke draws; undo takes the
                // last one back.
                mHistory.add(mMask.copy(Bitmap.Config.ARGB_8888, false));
                mPath.reset();
                mPath.moveTo(x, y);
                // The 0.1 segment gives a tap without movement a round dot rather than an empty
                // path.
                mPath.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPath.lineTo(x, y);
                break;
            default:
                // Other actions, such as a second finger, are taken without drawing or reporting.
                return true;
        }
        // The width scales by sx so a stroke looks as wide on screen as the chosen dp: 16dp at
        // density 3 is 48 screen pixels, 96 picture pixels when sx is 2.
        mPaint.setStrokeWidth(DensityUtil.dpToPx(PAINT_SIZES_DP[mPaintSizeIndex]) * sx);
        if (mPaintStyle == Color.BLACK) {
            // CLEAR makes the stroke's pixels transparent, which erases marks.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // The xfermode is reset each time because the same paint serves both erasing and
            // painting.
            mPaint.setXfermode(null);
            mPaint.setColor(mPaintStyle);
        }
        // The whole path since touch down is drawn again on every event.
        mMaskCanvas.drawPath(mPath, mPaint);
        invalidate();
        if (mListener != null) {
            mListener.onDrawUpdated(mMask, mMosaic);
        }
        return true;
    }
}
