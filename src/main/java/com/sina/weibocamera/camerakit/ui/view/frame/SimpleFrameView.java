/*
 * Builds a stretchable picture frame from one frame bitmap and shows it as this image view's
 * content, sized to fit a given area. Four cap insets cut the frame into four fixed corners and
 * four edge strips. The strips are tiled along each side until the frame reaches a target size,
 * taken either from the photo plus its padding or from the area width and an aspect ratio. The
 * tiled bitmap is then scaled uniformly to fit the area, and the photo area's scaled size and
 * position go to a FrameSizeListener. addSimpleFrame must run first, since changeFrameRatio and
 * changeImage reuse the insets, padding, pieces and limits it stores.
 */
package com.sina.weibocamera.camerakit.ui.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.common.util.NumberUtil2;

/**
 * 中间仟空图片缩放类
 */

public class SimpleFrameView extends AppCompatImageView {
    // 边框图
    private Bitmap mFrameBitmap;
    /**
     * Size of mFrameBitmap, updated when parserInfo replaces the bitmap with a scaled one.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    // 图片
    private Bitmap mImageBitmap;
    private int mImageWidth;
    private int mImageHeight;
    // 屏幕宽高
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Largest photo size that fits inside the padding. It comes from the area size when the frame
     * fits unscaled, or from the shrunk frame otherwise.
     */
    private int maxImageWidth;
    private int maxImageHeight;



    // 拉伸区域
    private int mTopHeight, mBottomHeight, mLeftWidth, mRightWidth;
    /**
     * Corner and edge pieces cut from mFrameBitmap by handleBitmap; the corners are drawn once and
     * the edges are tiled.
     */
    private Bitmap mLeftTopBitmap;
    private Bitmap mRightTopBitmap;
    private Bitmap mLeftBottomBitmap;
    private Bitmap mRightBottomBitmap;

    private Bitmap mLeftRepeatBitmap;
    /**
     * How many edge tiles fit along each side. Left and right strips share one height, and top and
     * bottom strips share one width, because parserInfo sets each pair equal.
     */
    private int mLeftRepeatCount;
    private int mLeftRepeatHeight;

    private Bitmap mRightRepeatBitmap;
    private int mRightRepeatCount;
    private int mRightRepeatHeight;

    private Bitmap mTopRepeatBitmap;
    private int mTopRepeatCount;
    private int mTopRepeatWidth;

    private Bitmap mBottomRepeatBitmap;
    private int mBottomRepeatCount;
    private int mBottomRepeatWidth;

    // 填充区域
    private float mPic2Left;
    private float mPic2Right;
    private float mPic2Top;
    private float mPic2Bottom;

    // 最终图片
    private int mFinalPicWidth;
    /**
     * Together with mFinalPicWidth, the working frame size: the unscaled tiled size until
     * drawBitmap scales the bitmap, then the displayed size afterwards.
     */
    private int mFinalPicHeight;
    /**
     * Top-left of the photo area in the displayed bitmap, which is the left and top padding times
     * the display scale.
     */
    private Point mImagePointF;

    private FrameSizeListener mListener;

    public SimpleFrameView(Context context) {
        super(context);
    }

    public SimpleFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the displayed frame size, the size of the photo area inside it and that area's
     * top-left corner after each redraw.
     */
    public interface FrameSizeListener{
        void onFrameSizeChanged(int frameWidth, int frameHeight, int imageWidth, int imageHeight, Point imageStartPoint);
    }

    /**
     * addSimpleFrame overwrites these with its own width and height, so values set here last only
     * until the next such call.
     */
    public void setScreenWAndH(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * 设置仟空效果
     * @param simple
     * @param frameBitmap
     * @param imageBitmap 照片可为空
     * @param width 画框所占宽高
     * @param height
     * @param ratio 照片比
     */
    public void addSimpleFrame(JsonSticker simple, Bitmap frameBitmap, Bitmap imageBitmap, int width, int height, float ratio, FrameSizeListener listener) {
        // Any of these being null, or cap insets other than four parts, makes the call a no-op,
        // leaving the previous frame in place.
        if (frameBitmap != null && simple != null && simple.getSimpleFrameInfo() != null
                && simple.getSimpleFrameInfo().getCapInset() != null
                && simple.getSimpleFrameInfo().getCapInset().split(",").length == 4) {

            mFrameBitmap = frameBitmap;
            mFrameWidth = mFrameBitmap.getWidth();
            mFrameHeight = mFrameBitmap.getHeight();
            mListener = listener;

            // parserInfo reads the mImageBitmap field rather than this argument, so the frame is
            // sized around whichever photo the field holds.
            if (imageBitmap != null) {
                mImageBitmap = imageBitmap;
                mImageWidth = mImageBitmap.getWidth();
                mImageHeight = mImageBitmap.getHeight();
            }

            // 设置所占屏幕宽高
            mScreenWidth = width;
            mScreenHeight = height;

            // 处理拉伸等信息
            parserInfo(simple.getSimpleFrameInfo(), ratio);

            // The order matters. parserInfo sets the insets, strip sizes and target; handleBitmap
            // cuts pieces from the possibly rescaled frame; calculateRepeatCount snaps the target
            // to whole tiles; drawBitmap composes, scales and shows the result.
            handleBitmap();

            calculateRepeatCount();

            drawBitmap();

        }
    }

    /**
     * Keeps the current frame and insets and resizes to the area width, with height equal to width
     * / ratio. For example, width 1080 and ratio 0.75 give a 1080 x 1440 target before tiling.
     * ratio is width over height and must be nonzero.
     */
    public void changeFrameRatio(float ratio, FrameSizeListener listener) {
        mListener = listener;

        mFinalPicWidth = mScreenWidth;
        mFinalPicHeight = (int)(mScreenWidth / ratio);

        handleBitmap();

        calculateRepeatCount();

        drawBitmap();
    }

    /**
     * Refits a new photo into the frame set up by addSimpleFrame without cutting the pieces again,
     * since the frame and insets stay the same.
     */
    public void changeImage(Bitmap imageBitmap, FrameSizeListener listener) {
        mImageBitmap = imageBitmap;
        mListener = listener;
        if (mImageBitmap != null) {
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();

            // 比较图片大小与框大小
            float ratio = Math.min((float)maxImageWidth / (float)mImageWidth, (float)maxImageHeight / (float)mImageHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            mImageBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0, mImageWidth, mImageHeight, matrix, true);
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();

            // The target frame is the photo plus the padding on each side.
            mFinalPicWidth = (int)(mImageWidth + mPic2Left + mPic2Right);
            mFinalPicHeight = (int)(mImageHeight + mPic2Top + mPic2Bottom);
        }

        calculateRepeatCount();

        drawBitmap();
    }

    /**
     * 处理截取图4角图片
     */
    private void handleBitmap() {

        // 左上角图片
        mLeftTopBitmap = Bitmap.createBitmap(mFrameBitmap, 0, 0, mLeftWidth, mTopHeight);
        // 右上角图片
        mRightTopBitmap = Bitmap.createBitmap(mFrameBitmap, mFrameWidth - mRightWidth, 0, mRightWidth, mTopHeight);
        // 左下角图片
        mLeftBottomBitmap = Bitmap.createBitmap(mFrameBitmap, 0, mFrameHeight - mBottomHeight, mLeftWidth, mBottomHeight);
        // 右下角图片
        mRightBottomBitmap = Bitmap.createBitmap(mFrameBitmap, mFrameWidth - mRightWidth, mFrameHeight - mBottomHeight, mRightWidth, mBottomHeight);

        // 左侧重复图片
        mLeftRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, 0, mTopHeight, mLeftWidth, mLeftRepeatHeight);
        // 顶部重复图片
        mTopRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, mLeftWidth, 0, mTopRepeatWidth, mTopHeight);
        // 右侧重复图片
        mRightRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, mFrameWidth - mRightWidth, mTopHeight, mRightWidth, mRightRepeatHeight);
        // 底部重复图片
        mBottomRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, mLeftWidth, mFrameHeight - mBottomHeight, mBottomRepeatWidth, mBottomHeight);

    }

    /**
     * Integer division rounds the middle span down to whole tiles, then the target shrinks to
     * match, so no tile is cut off. A 1000 high target with 100 high caps and 300 high strips
     * gives 800 / 300 = 2 tiles and a new height of 2 * 300 + 200 = 800.
     */
    private void calculateRepeatCount() {
        // 根据宽高计算重复次数
        mLeftRepeatCount = (mFinalPicHeight-mTopHeight-mBottomHeight) / mLeftRepeatHeight;
        mRightRepeatCount = (mFinalPicHeight-mTopHeight-mBottomHeight) / mRightRepeatHeight;
        mTopRepeatCount = (mFinalPicWidth-mLeftWidth-mRightWidth) / mTopRepeatWidth;
        mBottomRepeatCount = (mFinalPicWidth-mLeftWidth-mRightWidth) / mBottomRepeatWidth;


        // 重新更新所占宽高
        mFinalPicHeight = mLeftRepeatCount * mLeftRepeatHeight + mTopHeight + mBottomHeight;
        // Width and height come from the top and left counts; the right and bottom counts give the
        // same result because their strip sizes are equal.
        mFinalPicWidth = mTopRepeatCount * mTopRepeatWidth + mLeftWidth + mRightWidth;
    }

    /**
     * 重新绘制画框
     */
    private void drawBitmap() {

        // 创建最终画框
        Bitmap mFinalPicBitmap = Bitmap.createBitmap(mFinalPicWidth,
                mFinalPicHeight, Bitmap.Config.ARGB_8888);
        // Corners go at the four corners of the target, and edge tiles start after the top or left
        // cap. The middle is never drawn, so it stays transparent in the new ARGB_8888 bitmap.
        Canvas canvas = new Canvas(mFinalPicBitmap);

        // 绘制左上角和右上角
        canvas.drawBitmap(mLeftTopBitmap, 0, 0, null);
        canvas.drawBitmap(mRightTopBitmap, mFinalPicWidth-mRightWidth,0,null);

        // 绘制右下角和左下角
        canvas.drawBitmap(mRightBottomBitmap, mFinalPicWidth-mRightWidth,mFinalPicHeight-mBottomHeight,null);
        canvas.drawBitmap(mLeftBottomBitmap, 0, mFinalPicHeight-mBottomHeight,null);

        // 从上到下绘制左侧重复区域
        for (int i = 0;i < mLeftRepeatCount;i++){
            canvas.drawBitmap(mLeftRepeatBitmap, 0, mTopHeight+mLeftRepeatHeight*i,null);
        }

        // 从上到下绘制右侧重复区域
        for (int i = 0;i < mRightRepeatCount;i++){
            canvas.drawBitmap(mRightRepeatBitmap, mFinalPicWidth-mRightWidth, mTopHeight+mRightRepeatHeight*i,null);
        }

        // 从左到右绘制顶部重复区域
        for (int i = 0;i < mTopRepeatCount;i++){
            canvas.drawBitmap(mTopRepeatBitmap, mLeftWidth+mTopRepeatWidth*i, 0,null);
        }

        // 从左到右绘制底部重复区域
        for (int i = 0;i < mBottomRepeatCount;i++){
            canvas.drawBitmap(mBottomRepeatBitmap, mLeftWidth+mBottomRepeatWidth*i, mFinalPicHeight-mBottomHeight,null);
        }

        // The composed frame is scaled uniformly by the smaller fit to the area. For example, 800
        // x 1200 into 1080 x 1440 gives min(1.35, 1.2) = 1.2 and a 960 x 1440 bitmap. The padding
        // below is scaled by the same ratio.
        float mWidthScale = mScreenWidth / (mFinalPicWidth * 1.0f);
        float mHeightScale = mScreenHeight / (mFinalPicHeight * 1.0f);
        float ratio = mWidthScale <= mHeightScale ? mWidthScale : mHeightScale;
        mFinalPicBitmap = scaleBitmap(ratio, mFinalPicBitmap);

        // 最终照片宽高
        mFinalPicWidth = mFinalPicBitmap.getWidth();
        mFinalPicHeight = mFinalPicBitmap.getHeight();

        // 照片起始位置
        mImagePointF = new Point((int)(mPic2Left * ratio), (int)(mPic2Top * ratio));

        // The photo area is what remains after subtracting the scaled padding, with each side
        // truncated to whole pixels.
        mImageWidth = mFinalPicWidth - mImagePointF.x - (int)(mPic2Right * ratio);
        mImageHeight = mFinalPicHeight - mImagePointF.y - (int)(ratio * mPic2Bottom);

        if (mListener != null) {
            mListener.onFrameSizeChanged(mFinalPicWidth, mFinalPicHeight, mImageWidth, mImageHeight, mImagePointF);
        }

        // getLayoutParams() must already return params, so the view needs layout params before any
        // public setup call; the view is then sized to the bitmap exactly.
        setImageBitmap(mFinalPicBitmap);
        getLayoutParams().width = mFinalPicBitmap.getWidth();
        getLayoutParams().height = mFinalPicBitmap.getHeight();
        setVisibility(VISIBLE);

    }

    /**
     * Reads the cap insets and padding, and shrinks the frame with both sets of insets when the
     * frame is larger than the area. It then derives the strip sizes and photo limits, and sets
     * the unscaled target from the photo or from the ratio.
     */
    private void parserInfo(JsonSticker.SimpleFrameInfo simpleFrameInfo, float ratio) {
        String capInset = simpleFrameInfo.getCapInset();
        // The four values are ordered top, left, bottom, right; addSimpleFrame refuses any other
        // count. A malformed value falls back to zero insets.
        if (!TextUtils.isEmpty(capInset)) {
            String[] capInsets = capInset.split(",");
            if (capInsets.length == 4) { // 必填
                mTopHeight = NumberUtil2.parseInt(capInsets[0]);
                mLeftWidth = NumberUtil2.parseInt(capInsets[1]);
                mBottomHeight = NumberUtil2.parseInt(capInsets[2]);
                mRightWidth = NumberUtil2.parseInt(capInsets[3]);
            } else {
                mTopHeight = 0;
                mLeftWidth = 0;
                mBottomHeight = 0;
                mRightWidth = 0;
            }
        } else {
            mTopHeight = 0;
            mLeftWidth = 0;
            mBottomHeight = 0;
            mRightWidth = 0;
        }

        String padding = simpleFrameInfo.getPadding();
        if (!TextUtils.isEmpty(padding)) {
            String[] paddings = padding.split(",");
            if (paddings.length == 4) { // 必填
                // Padding uses the same top, left, bottom, right order and measures from the frame
                // bitmap's outer edge to the photo area.
                mPic2Top = NumberUtil2.parseInt(paddings[0]);
                mPic2Left = NumberUtil2.parseInt(paddings[1]);
                mPic2Bottom = NumberUtil2.parseInt(paddings[2]);
                mPic2Right = NumberUtil2.parseInt(paddings[3]);
            } else {
                mPic2Top = 0;
                mPic2Left = 0;
                mPic2Bottom = 0;
                mPic2Right = 0;
            }
        } else {
            mPic2Top = 0;
            mPic2Left = 0;
            mPic2Bottom = 0;
            mPic2Right = 0;
        }

        String suCaiSize = simpleFrameInfo.getSucaiSize();
        if (!TextUtils.isEmpty(suCaiSize)) {
            String[] suCaiSizes = suCaiSize.split(",");
            if (suCaiSizes.length == 2) { // 必填
                NumberUtil2.parseInt(suCaiSizes[0]);
                NumberUtil2.parseInt(suCaiSizes[1]);
            }
        }


        // 保证框的绘制和照片比例按照照片显示
        float mWidthScale = mScreenWidth / (mFrameWidth * 1.0f);
        float mHeightScale = mScreenHeight / (mFrameHeight * 1.0f);

        // When the frame fits, nothing is rescaled and the photo limit comes from the area itself,
        // not the frame; otherwise the frame shrinks by the smaller scale.
        if (!(mWidthScale < 1) && !(mHeightScale < 1)) {
            maxImageWidth = (int) (mScreenWidth - mPic2Left - mPic2Right);
            maxImageHeight = (int) (mScreenHeight - mPic2Top - mPic2Bottom);
        } else {
            // 取较小的缩放比例
            float frameScale = mWidthScale <= mHeightScale ? mWidthScale : mHeightScale;
            Matrix matrix = new Matrix();
            matrix.postScale(frameScale, frameScale);
            mFrameBitmap = Bitmap.createBitmap(mFrameBitmap, 0, 0, mFrameWidth, mFrameHeight, matrix, true);
            mFrameWidth = mFrameBitmap.getWidth();
            mFrameHeight = mFrameBitmap.getHeight();

            // 拉伸距离边界距离等比例
            mTopHeight *= frameScale;
            mLeftWidth *= frameScale;
            mBottomHeight *= frameScale;
            mRightWidth *= frameScale;

            // 设置内填充区
            mPic2Top *= frameScale;
            mPic2Left *= frameScale;
            mPic2Bottom *= frameScale;
            mPic2Right *= frameScale;

            maxImageWidth = (int) (mFrameWidth - mPic2Left - mPic2Right);
            maxImageHeight = (int) (mFrameHeight - mPic2Top - mPic2Bottom);
        }

        // 左侧/右侧重复图 高度
        mLeftRepeatHeight = mFrameHeight-mTopHeight-mBottomHeight;
        mRightRepeatHeight = mLeftRepeatHeight;

        // 上面/下侧重复图 宽度
        mTopRepeatWidth = mFrameWidth-mLeftWidth-mRightWidth;
        mBottomRepeatWidth = mTopRepeatWidth;

        if (mImageBitmap != null) {
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();
            // 比较图片大小与框大小
            ratio = Math.min((float)maxImageWidth / (float)mImageWidth, (float)maxImageHeight / (float)mImageHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            mImageBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0, mImageWidth, mImageHeight, matrix, true);
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();

            mFinalPicWidth = (int)(mPic2Left + mPic2Right + mImageWidth);
            mFinalPicHeight = (int)(mPic2Top + mPic2Bottom + mImageHeight);
        } else {
            // Without a photo the target is the area width by width / ratio, before tiling rounds
            // it down.
            mFinalPicWidth = mScreenWidth;
            mFinalPicHeight = (int)(mScreenWidth / ratio);
        }

    }

    /**
     * 比例缩放bitmap
     */
    private Bitmap scaleBitmap(float ratio, Bitmap image) {
        // Scales by ratio in both directions with filtering; a null bitmap gives null.
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    }

    /**
     * Top-left of the photo area in the displayed frame, set by the last draw and null before any
     * draw.
     */
    public Point getImagePointF() {
        return mImagePointF;
    }
}
