/*
 * Shows a sticker bitmap and turns the sticker's edit rectangle into a tappable region with a
 * fading highlight. setSticker scales the rectangle into view pixels and resets the fade clock.
 * showFlash arms the fade and an optional bitmap centred on the rectangle, and onDraw then redraws
 * itself until 1500 ms have passed since the first flashing draw. A touch that starts inside the
 * rectangle and ends within 15 px of its start is reported to the click listener on release.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.R;

public class FrameContentView extends ImageView {
    private PointF touchDownPoint;
    private int touchState;
    private JsonSticker sticker;
    private int strokeColor;
    private int strokeWidth;
    private Paint fillPaint;
    private Paint strokePaint;
    private Bitmap flashBitmap;
    private RectF editRect = null;
    private long startTime = -1;
    private boolean flashing = false;
    private boolean flashEnabled = true;

    public FrameContentView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FrameContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FrameContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * A null point, a missing rectangle or a point outside the rectangle all give STATE_NONE.
     */
    private int hitTest(PointF point) {
        int state = STATE_NONE;
        if (point != null) {
            if (editRect != null && editRect.contains(point.x, point.y)) {
                state = STATE_HIT;
            } else {
                state = STATE_NONE;
            }
        }
        return state;
    }

    /**
     * Without attributes, strokeColor and strokeWidth keep their field default of 0, so the fill
     * colour is fully transparent. With attributes, styleable entries 3 and 2 are read, defaulting
     * to red and 4 px.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameContentView);
            strokeColor = a.getColor(3, Color.RED);
            strokeWidth = a.getDimensionPixelOffset(2, 4);
            a.recycle();
        }
        fillPaint = new Paint();
        fillPaint.setColor(strokeColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * ratio maps the sticker's edit coordinates into this view's pixels; for example, an edit rect
     * at x 100 with width 200 and a ratio of 0.5 becomes left 50, right 150. Setting startTime
     * back to -1 lets the next flashing draw restart the fade, and any earlier flash bitmap is
     * dropped.
     */
    public void setSticker(Bitmap value, JsonSticker sticker, float ratio) {
        startTime = -1;
        this.sticker = sticker;
        setImageBitmap(value);
        flashBitmap = null;
        if (sticker != null) {
            JsonSticker.FrameEditInfo frameEditInfo = sticker.getFrameEditInfo();
            // When the edit info or its rect is absent, editRect is left as it was.
            if (frameEditInfo != null && frameEditInfo.getEditRect() != null) {
                JsonSticker.EditRect editInfo = frameEditInfo.getEditRect();
                editRect = new RectF(editInfo.getX() * ratio,
                        editInfo.getY() * ratio,
                        (editInfo.getX() + editInfo.getWidth()) * ratio,
                        (editInfo.getY() + editInfo.getHeight()) * ratio);
            }
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setTextAlign(Paint.Align.CENTER);
        }
        invalidate();
    }

    /**
     * flashing makes the next onDraw stamp startTime, while flashEnabled decides whether the
     * fading rectangle is drawn at all.
     */
    public void showFlash(Bitmap flashBitmap, boolean flashEnabled) {
        FrameContentView.this.flashBitmap = flashBitmap;
        flashing = true;
        this.flashEnabled = flashEnabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long time = System.currentTimeMillis();
        // Only the first draw after flashing is set stamps the start. startTime returns to -1 only
        // in setSticker, so a later showFlash for the same sticker finds the window already past.
        if (startTime == -1 && flashing) {
            startTime = time;
        }
        // The bitmap is centred on the rect; for example, a 40×40 bitmap on a rect centred at
        // (100, 80) is drawn at (80, 60).
        if (flashBitmap != null && editRect != null) {
            canvas.drawBitmap(flashBitmap, editRect.centerX() - flashBitmap.getWidth() / 2.0F, editRect.centerY() - flashBitmap.getHeight() / 2.0F, strokePaint);
        }
        if (editRect != null && flashEnabled) {
            fillPaint.setColor(strokeColor);

            // Fade the edit rect out over 1.5 seconds
            long duration = time - startTime;
            // While startTime is still -1, the duration is the whole clock value, so nothing is
            // drawn until a flash is armed.
            if (duration <= 1500) {
                // Alpha falls linearly from 255 to 0; for example, 750 ms in gives (1 - 0.5) × 255
                // = 127. The invalidate below keeps frames coming until the window ends.
                fillPaint.setAlpha((int) ((1.0f - (duration / 1500f)) * 255));
                canvas.drawRect(editRect, fillPaint);
                invalidate();
            } else {
                flashing = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true only for a down inside the rectangle is what makes this view receive the
        // later move and up events.
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownPoint = new PointF(event.getX(), event.getY());
                touchState = hitTest(touchDownPoint);
                if (touchState != STATE_NONE) {
                    result = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Distance is measured from the down point, not from the previous move. A drift of
                // (9, 12) is exactly 15 px and still counts as a tap, and moving back within 15 px
                // re-arms it.
                float x = event.getX() - touchDownPoint.x;
                float y = event.getY() - touchDownPoint.y;
                float distance = Math.abs((float) Math.sqrt(x * x + y * y));
                if (distance > 15) {
                    touchState = STATE_NONE;
                } else {
                    touchState = STATE_HIT;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (touchState == STATE_HIT && listener != null) {
                    listener.onStickerClick(sticker);
                }
                break;
            }
        }
        return result;
    }

    private static final int STATE_NONE = 2;
    private static final int STATE_HIT = 1;

    private OnStickerClickListener listener;

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    public interface OnStickerClickListener {
        void onStickerClick(JsonSticker sticker);
    }
}
