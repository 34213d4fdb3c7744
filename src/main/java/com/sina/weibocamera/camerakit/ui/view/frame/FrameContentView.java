/*
 * Shows a frame image and, when a scaled edit rectangle is set, draws a text bitmap centered in
 * that rectangle with a fading highlight over it. setData loads the image, scales the sticker's
 * edit rectangle into view coordinates and drops any text bitmap. changeText supplies the text
 * bitmap and restarts the highlight fade, which onDraw runs by invalidating itself for 1.5
 * seconds. A touch that starts inside the rectangle and lifts without its last move drifting more
 * than 15 pixels from the press point is reported to the OnFrameClickListener with the current
 * sticker. Presses outside the rectangle are not consumed.
 */
package com.sina.weibocamera.camerakit.ui.view.frame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;

/**
 * Function: 相框内容的展示
 */
public class FrameContentView extends AppCompatImageView {
    /** 默认文字编辑区域边框颜色 */
    private static final int DEFAULT_TEXT_BORDER_COLOR = 0xffff0000;

    /** 默认文字编辑区域边框 宽度 */
    private static final int DEFAULT_TEXT_BORDER_WIDTH = 4;

    /** 当前范围类型为相框边框 */
    private static final int TYPE_FRAME_BORDER = 0;

    /** 当前范围类型为文字 */
    private static final int TYPE_TEXT_BORDER = 1;

    /** 当前范围类型为 其他 */
    private static final int TYPE_OTHERS = 2;

    /** 动态相框文字展示 */
    private Paint mTextPaint;

    /** 文字编辑区域边框 paint */
    private Paint mTextBorderPaint;

    /** 文字编辑区域边框 paint color */
    private int mTextBorderPaintColor = DEFAULT_TEXT_BORDER_COLOR;

    /** 文字编辑区域边框 paint width */
    private int mTextBorderPaintWidth;

    /** 生成的文字 bitmap */
    private Bitmap mTextImgBitmap;

    /** 文字编辑区域 rect */
    private RectF mTextBorderRectF = null;

    /** 相框编辑信息 */
    private JsonSticker mJsonSticker;

    /** 点击事件监听 */
    private OnFrameClickListener mOnFrameClickListener;

    /** 坐标点 */
    private PointF mPointF;

    /** 当前点击事件落到的类型 */
    private int mCurrentType;

    /** 开始展示动态文字编辑区域边框时间 */
    private long mStartTime = -1;

    /** 是否显示动态文字编辑域边框 */
    private boolean mIsShowTextEditRect = false;

    /** 是否展示动态文字背景 */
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

    private void init(Context context, AttributeSet attrs) {
        // Attribute values apply only when the view is inflated from XML. Otherwise the border
        // width stays 0 and the color keeps its default. The paint is built after this block so it
        // picks up either case.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FrameContentView);
            mTextBorderPaintColor = ta.getColor(R.styleable.FrameContentView_text_border_color, DEFAULT_TEXT_BORDER_COLOR);
            mTextBorderPaintWidth = ta.getDimensionPixelOffset(R.styleable.FrameContentView_text_border_width, DEFAULT_TEXT_BORDER_WIDTH);
            ta.recycle();
        }
        mTextBorderPaint = new Paint();
        mTextBorderPaint.setColor(mTextBorderPaintColor);
        mTextBorderPaint.setStyle(Paint.Style.FILL);
        mTextBorderPaint.setStrokeWidth(mTextBorderPaintWidth);
    }

    public void setData(Bitmap bitmap, JsonSticker jsonSticker, float backgroundScale) {
        // Resetting the start time without setting mIsShowTextEditRect leaves the fade unstarted.
        // onDraw then sees an elapsed time far above 1500 ms and draws no highlight.
        mStartTime = -1;
        mJsonSticker = jsonSticker;
        setImageBitmap(bitmap);
        // With the old text bitmap dropped, nothing is drawn in the rectangle until changeText is
        // called.
        mTextImgBitmap = null;
        if (jsonSticker != null) {
            JsonSticker.FrameEditInfo frameEditInfo = jsonSticker.getFrameEditInfo();
            if (frameEditInfo != null && frameEditInfo.getEditRect() != null) {
                JsonSticker.EditRect editRect = frameEditInfo.getEditRect();
                // The edit rectangle is in image pixels, and backgroundScale maps it to view
                // pixels. For example, x 10, y 20, width 100 and height 50 at scale 2 give left
                // 20, top 40, right 220 and bottom 140.
                float nama_left = editRect.getX() * backgroundScale;
                float nama_top = editRect.getY() * backgroundScale;
                float nama_right = (editRect.getX() + editRect.getWidth()) * backgroundScale;
                float nama_bottom = (editRect.getY() + editRect.getHeight()) * backgroundScale;
                mTextBorderRectF = new RectF(nama_left, nama_top, nama_right, nama_bottom);
            } else {
                mTextBorderRectF = null;
            }
            // The text paint is created only when a sticker is given, and it is used only to draw
            // the text bitmap.
            mTextPaint = new Paint();
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPointF = new PointF(event.getX(), event.getY());
                mCurrentType = checkPoint(mPointF);
                // Returning true only for a press inside the edit rectangle is what lets this view
                // receive the following move and up events. Presses elsewhere pass through.
                return mCurrentType != TYPE_OTHERS;
            case MotionEvent.ACTION_UP:
                // Fires on lift only if the most recent move left the touch within 15 pixels of
                // the press point.
                if (mCurrentType == TYPE_TEXT_BORDER && mOnFrameClickListener != null) {
                    mOnFrameClickListener.onFrameClick(mJsonSticker);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, not from the last move. The press
                // counts as a click again if the finger wanders further away and then comes back
                // within 15 pixels.
                float getX = event.getX() - mPointF.x;
                float getY = event.getY() - mPointF.y;
                float distance = (float) Math.sqrt(getX * getX + getY * getY);
                if (Math.abs(distance) > 15f) {
                    mCurrentType = TYPE_OTHERS;
                } else {
                    mCurrentType = TYPE_TEXT_BORDER;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long currentTime = System.currentTimeMillis();
        // The fade clock starts on the first draw after changeText, not at the moment changeText
        // is called.
        if (mStartTime == -1 && mIsShowTextEditRect) {
            mStartTime = currentTime;
        }
        if (mTextBorderRectF != null) {
            if (mTextImgBitmap != null) {
                // Centers the text bitmap on the rectangle's center. A bitmap larger than the
                // rectangle extends past its edges.
                canvas.drawBitmap(mTextImgBitmap,
                        mTextBorderRectF.centerX() - mTextImgBitmap.getWidth() / 2f,
                        mTextBorderRectF.centerY() - mTextImgBitmap.getHeight() / 2f,
                        mTextPaint);
            }
            if (mIsShowTextBg) {
                mTextBorderPaint.setColor(mTextBorderPaintColor);
                long during = currentTime - mStartTime;
                if (during <= 1500) {
                    // Alpha falls linearly from 255 to 0 over 1500 ms. At 750 ms, (1 - 0.5) * 255
                    // gives 127 after truncation.
                    mTextBorderPaint.setAlpha((int) ((1 - during / 1500f) * 255));
                    canvas.drawRect(mTextBorderRectF, mTextBorderPaint);
                    // Invalidating from onDraw makes the view redraw every frame until the 1500 ms
                    // have passed.
                    invalidate();
                } else {
                    // Only the flag is cleared and mStartTime stays set, so later redraws also
                    // skip the highlight until changeText resets the clock.
                    mIsShowTextEditRect = false;
                }
            }
        }
    }

    /**
     * 替换图片
     *
     * @param bitmap
     * @param isShowEditTextBorder
     */
    public void changeText(Bitmap bitmap, boolean isShowEditTextBorder) {
        mTextImgBitmap = bitmap;
        mStartTime = -1;
        mIsShowTextEditRect = true;
        // Passing false skips the fade highlight entirely but still draws the new text bitmap.
        mIsShowTextBg = isShowEditTextBorder;
        invalidate();
    }

    /**
     * 判断点击点落在相框部分的哪部分
     *
     * @param pointF
     * @return
     */
    private int checkPoint(PointF pointF) {
        // Returns the text type only for a point inside the scaled edit rectangle. A null point,
        // or no rectangle set, gives TYPE_OTHERS.
        if (pointF != null) {
            if (mTextBorderRectF != null && mTextBorderRectF.contains(pointF.x, pointF.y)) {
                return TYPE_TEXT_BORDER;
            }
        }
        return TYPE_OTHERS;
    }

    public void setListener(OnFrameClickListener listener) {
        mOnFrameClickListener = listener;
    }

    public interface OnFrameClickListener {
        /**
         * 用户点击相框事件
         *
         * @param jsonSticker
         */
        void onFrameClick(JsonSticker jsonSticker);
    }
}
