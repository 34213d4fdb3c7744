/*
 * Shows a sticker image with a rendered text bitmap centred on an edit rectangle that is scaled
 * from the sticker's data, and a tinted box over that rectangle that fades out over 1.5 seconds
 * after each text change. setData sets the image, sticker and rectangle and clears the text;
 * changeText supplies the text bitmap and restarts the fade, which onDraw drives by invalidating
 * itself every frame until the time runs out. A touch that goes down inside the rectangle and
 * lifts after moving no more than 15 pixels reports the sticker to the registered
 * FrameClickListener.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;

/**
 * 基于AppCompatImageView实现的显示编辑框的View
 */
public class FrameContentView extends AppCompatImageView {

    private static final int DEFAULT_TEXT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_TEXT_BORDER_WIDTH = 4;

    private Bitmap mTextImgBitmap;
    /**
     * Edit rectangle in view coordinates; when it is null no text, box or tap target exists.
     */
    private RectF mTextBorderRectF = null;

    private Paint mTextPaint;

    private int mTextBorderPaintColor = DEFAULT_TEXT_BORDER_COLOR;
    private Paint mTextBorderPaint;
    private int mTextBorderPaintWidth;

    private FrameClickListener mOnFrameClickListener;
    private final static int TYPE_FRAME_BORDER = 0;
    private final static int TYPE_TEXT_BORDER = 1;
    private final static int TYPE_OTHERS = 2;
    private PointF mPointF;
    /**
     * Touch classification carried from the down event through move to up.
     */
    private int mCurrentType;
    private JsonSticker mJsonSticker;


    /**
     * Draw time at which the current fade began; -1 means it has not started.
     */
    private long mStartTime = -1;

    private boolean mIsShowTextEditRect = false;
    private boolean mIsShowTextBg = true;

    public FrameContentView(Context context) {
        super(context);
        init(context, null);
    }

    public FrameContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FrameContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without attrs the color keeps its default and the width stays 0.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.FrameContentView);
            mTextBorderPaintColor = typedArray.getColor(
                    R.styleable.FrameContentView_text_border_color,
                    DEFAULT_TEXT_BORDER_COLOR);

            // The fallback of 4 is read as raw pixels, not scaled by density.
            mTextBorderPaintWidth =
                    typedArray.getDimensionPixelOffset(
                            R.styleable.FrameContentView_text_border_width,
                            DEFAULT_TEXT_BORDER_WIDTH);
            typedArray.recycle();
        }

        mTextBorderPaint = new Paint();
        mTextBorderPaint.setColor(mTextBorderPaintColor);
        mTextBorderPaint.setStyle(Paint.Style.FILL);
        mTextBorderPaint.setStrokeWidth(mTextBorderPaintWidth);
    }

    public void setData(Bitmap imgBitmap, JsonSticker sticker, float scale) {
        // Leaving the clock at -1 with no edit pending makes onDraw's elapsed time far above 1500,
        // so no box is drawn after a new sticker is set.
        mStartTime = -1;
        mJsonSticker = sticker;
        setImageBitmap(imgBitmap);
        mTextImgBitmap = null;
        if (sticker != null) {
            JsonSticker.FrameEditInfo frameEditInfo = sticker.getFrameEditInfo();
            if (frameEditInfo != null && frameEditInfo.getEditRect() != null) {
                JsonSticker.EditRect editRect = frameEditInfo.getEditRect();
                // Edit-rect values are multiplied by scale to reach view pixels, e.g. x 10, width
                // 100 and scale 2 give left 20 and right 220.
                float left = editRect.getX() * scale;
                float top = editRect.getY() * scale;
                float right = (editRect.getX() + editRect.getWidth()) * scale;
                float bottom = (editRect.getY() + editRect.getHeight()) * scale;
                mTextBorderRectF =
                        new RectF(left, top, right, bottom);
            } else {
                mTextBorderRectF = null;
            }

            mTextPaint = new Paint();
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPointF = new PointF(event.getX(), event.getY());
                mCurrentType = checkPoint(mPointF);
                // Claiming the down only inside the rectangle means later move and up events
                // arrive only for gestures that started there.
                if (mCurrentType != TYPE_OTHERS) {
                    result = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                PointF pointF = new PointF(event.getX(), event.getY());
                float dx = pointF.x - mPointF.x;
                float dy = pointF.y - mPointF.y;
                float move = (float) Math.sqrt(dx*dx + dy*dy);
                // Movement past 15 pixels from the down point turns the gesture into a drag, so
                // lifting the finger then triggers no click.
                if (Math.abs(move) > 15) {
                    mCurrentType = TYPE_OTHERS;
                } else {
                    mCurrentType = TYPE_TEXT_BORDER;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mCurrentType == TYPE_TEXT_BORDER) {
                    if (mOnFrameClickListener != null) {
                        mOnFrameClickListener.onFrameClick(mJsonSticker);
                    }
                }
                break;

        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long currentTime = System.currentTimeMillis();

        // The fade clock starts on the first draw after changeText.
        if (mStartTime == -1 && mIsShowTextEditRect) {
            mStartTime = currentTime;
        }

        // The text bitmap is centred on the rectangle, e.g. a 200-wide bitmap on a rectangle
        // centred at x 300 is drawn from x 200.
        if (mTextImgBitmap != null && mTextBorderRectF != null) {
            canvas.drawBitmap(mTextImgBitmap,
                    mTextBorderRectF.centerX() - mTextImgBitmap.getWidth() / 2.0f,
                    mTextBorderRectF.centerY() - mTextImgBitmap.getHeight() / 2.0f,
                    mTextPaint);
        }
        if (mTextBorderRectF != null && mIsShowTextBg) {
            mTextBorderPaint.setColor(mTextBorderPaintColor);
            // Counting from the fade start, alpha falls linearly from 255, e.g. 750 ms gives 127
            // and 1500 ms gives 0.
            long time = currentTime - mStartTime;
            if (time <= 1500) {
                mTextBorderPaint.setAlpha((int)(255 * (1.0f - ((float)time / 1500f))));
                canvas.drawRect(mTextBorderRectF, mTextBorderPaint);
                // Invalidating from onDraw requests the next frame and keeps the fade running
                // until the time passes 1500 ms.
                invalidate();
            } else {
                // The flag is cleared but the start time is kept, so later draws skip the box
                // until changeText resets it.
                mIsShowTextEditRect = false;
            }
        }
    }

    /**
     * Update the content of the label
     * @param imgBitmap
     */
    public void changeText(Bitmap imgBitmap, boolean isShowTextBg) {
        mTextImgBitmap = imgBitmap;
        // Resetting to -1 lets onDraw begin the fade on the next frame, which is the first one
        // that can show this bitmap.
        mStartTime = -1;
        mIsShowTextEditRect = true;
        mIsShowTextBg = isShowTextBg;
        invalidate();
    }

    /**
     * Check to see if you fall in the edit box
     * @param pointF
     */
    private int checkPoint(PointF pointF) {
        // Only points inside the edit rectangle count; with no rectangle every touch is classed as
        // other.
        if (pointF != null && mTextBorderRectF != null && mTextBorderRectF.contains(pointF.x, pointF.y)) {
            return TYPE_TEXT_BORDER;
        } else {
            return TYPE_OTHERS;
        }
    }

    public void setListener(FrameClickListener listener) {
        mOnFrameClickListener = listener;
    }

    public interface FrameClickListener {
        void onFrameClick(JsonSticker sticker);
    }
}
