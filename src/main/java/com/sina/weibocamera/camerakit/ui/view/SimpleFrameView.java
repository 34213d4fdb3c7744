/*
 * Builds a stretchable picture frame from one frame bitmap and shows it in this image view. Cap
 * insets cut the frame into four fixed corners and four edge strips, and the strips are tiled
 * whole to reach a target size. That size comes from the inner image plus its padding, or from the
 * screen width and a ratio. addSimpleFrame must succeed first: it runs parserInfo, handleBitmap,
 * calculateRepeatCount and drawBitmap in that order. changeFrameRatio and changeImage reuse the
 * sliced state it leaves in the fields. Each draw fits the result to the screen and reports the
 * inner image area through OnFrameSizeListener.
 */
package com.sina.weibocamera.camerakit.ui.view;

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

public class SimpleFrameView extends AppCompatImageView {
    /**
     * 最终图片宽高（边框宽高）
     */
    private int mFinalPicWidth;
    /**
     * Holds the target size before drawing; calculateRepeatCount trims it down to whole tiles, and
     * drawBitmap then replaces it with the screen-fitted size.
     */
    private int mFinalPicHeight;

    /**
     * 图片宽高
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * Top-left offset of the inner image area inside the displayed frame, in screen-fitted pixels;
     * null until the first drawBitmap.
     */
    private Point mImagePointF;

    /**
     * Largest box an inner image is scaled to fit: the shrunk frame minus padding, or the screen
     * minus padding when the frame already fits.
     */
    private int maxImageWidth;
    private int maxImageHeight;

    /**
     * 相框上下左右间距
     */
    private float mPic2Top;
    /**
     * Padding is kept as float so parserInfo can scale it by the frame shrink ratio without losing
     * fractions until drawBitmap truncates it.
     */
    private float mPic2Left;
    private float mPic2Bottom;
    private float mPic2Right;

    /**
     * 九宫格位置
     */
    private int mTopHeight;
    private int mRightWidth;
    private int mBottomHeight;
    private int mLeftWidth;

    /**
     * 九宫格中间可重复部分的尺寸
     */
    private int mLeftRepeatHeight;
    /**
     * Each strip spans the frame between its two corners, so left and right share one height and
     * top and bottom share one width.
     */
    private int mTopRepeatWidth;
    private int mRightRepeatHeight;
    private int mBottomRepeatWidth;

    /**
     * 相框宽度
     */
    private int mFrameWidth;
    private int mFrameHeight;

    /**
     * 屏幕宽高
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * May be replaced by a shrunk copy in parserInfo, and the slices are always cut from that
     * copy.
     */
    private Bitmap mFrameBitmap;
    private Bitmap mImageBitmap;

    private Bitmap mLeftTopBitmap;
    private Bitmap mRightTopBitmap;
    private Bitmap mRightBottomBitmap;
    private Bitmap mLeftBottomBitmap;
    private Bitmap mLeftRepeatBitmap;
    private Bitmap mTopRepeatBitmap;
    private Bitmap mRightRepeatBitmap;
    private Bitmap mBottomRepeatBitmap;

    /**
     * Number of whole strips drawn along each edge; opposite edges always get equal counts.
     */
    private int mLeftRepeatCount;
    private int mTopRepeatCount;
    private int mRightRepeatCount;
    private int mBottomRepeatCount;

    private OnFrameSizeListener mListener;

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
     * Sets the bounds that changeFrameRatio and drawBitmap fit against; addSimpleFrame overwrites
     * them with its own arguments.
     */
    public void setScreenWAndH(int width, int height){
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * A null imageBitmap does not clear the field, so an image from an earlier call is still
     * fitted into the frame by parserInfo.
     */
    public void addSimpleFrame(JsonSticker baseSticker, Bitmap frameBitmap, Bitmap imageBitmap, int screenWidth, int screenHeight, float ratio, OnFrameSizeListener listener) {
        // Returns without changing any state when the frame data or its four cap insets are
        // missing, so the previous frame stays on screen.
        if (frameBitmap == null
                || baseSticker == null
                || baseSticker.getSimpleFrameInfo() == null
                || baseSticker.getSimpleFrameInfo().getCapInset() == null
                || baseSticker.getSimpleFrameInfo().getCapInset().split(",").length != 4){
            return;
        }

        mFrameBitmap = frameBitmap;
        mFrameWidth = mFrameBitmap.getWidth();
        mFrameHeight = mFrameBitmap.getHeight();
        mListener = listener;
        if (imageBitmap != null){
            mImageBitmap = imageBitmap;
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();
        }

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        /**
         * 解析sticker单帧信息，surface宽高
         */
        parserInfo(baseSticker.getSimpleFrameInfo(), ratio);
        /**
         * 根据九宫格位置，对原图进行bitmap切割
         */
        handleBitmap();
        /**
         * 计算可以重复多少个中心bitmap
         */
        calculateRepeatCount();
        /**
         * 绘制闯入的bitmap
         */
        drawBitmap();
    }

    /**
     * 改变边框比例
     */
    public void changeFrameRatio(float ratio, OnFrameSizeListener listener) {
        // Keeps the parsed insets and padding but replaces the target with screen width by width /
        // ratio, for example 1080 and ratio 0.75 give 1440. It then slices again from
        // mFrameBitmap.
        mListener = listener;
        mFinalPicWidth = mScreenWidth;
        mFinalPicHeight = (int) (mScreenWidth / ratio);
        /**
         * 根据九宫格位置，对原图进行bitmap切割
         */
        handleBitmap();
        /**
         * 计算可以重复多少个中心bitmap
         */
        calculateRepeatCount();
        /**
         * 绘制闯入的bitmap
         */
        drawBitmap();
    }

    /**
     * 修改边框内图片
     */
    public void changeImage(Bitmap imageBitmap, OnFrameSizeListener listener) {
        // Slices are not cut again here; the strips from the last handleBitmap are tiled again.
        // With a null image, the target size left by the previous drawBitmap is reused.
        mImageBitmap = imageBitmap;
        mListener = listener;
        if (mImageBitmap != null) {
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();

            // Fits the image inside the max box while keeping its aspect ratio: for a max of
            // 1000x700 and an image of 2000x1000, min(0.5, 0.7) = 0.5 gives 1000x500.
            float scale = Math.min((float) maxImageWidth / (float) mImageWidth, (float) maxImageHeight / (float) mImageHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            mImageBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0, mImageWidth, mImageHeight, matrix, true);
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();
            // The frame target is the fitted image plus padding on each side, so the image sits
            // exactly in the padded hole.
            mFinalPicWidth = (int) (mImageWidth + mPic2Left + mPic2Right);
            mFinalPicHeight = (int) (mImageHeight + mPic2Top + mPic2Bottom);
        }
        /**
         * 计算可以重复多少个中心bitmap
         */
        calculateRepeatCount();
        /**
         * 绘制闯入的bitmap
         */
        drawBitmap();
    }

    /**
     * 根据九宫格位置，对原图进行bitmap切割
     */
    private void handleBitmap() {
        // Corners come from the four frame corners and strips from the middle of each edge.
        // Bitmap.createBitmap rejects zero or negative sizes, so the insets from parserInfo must
        // be positive and leave a middle strip.
        mLeftTopBitmap = Bitmap.createBitmap(mFrameBitmap, 0, 0, mLeftWidth, mTopHeight);
        mRightTopBitmap = Bitmap.createBitmap(mFrameBitmap, mFrameWidth - mRightWidth, 0, mRightWidth, mTopHeight);
        mLeftBottomBitmap = Bitmap.createBitmap(mFrameBitmap, 0, mFrameHeight - mBottomHeight, mLeftWidth, mBottomHeight);
        mRightBottomBitmap = Bitmap.createBitmap(mFrameBitmap, mFrameWidth - mRightWidth, mFrameHeight - mBottomHeight, mRightWidth, mBottomHeight);
        mLeftRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, 0, mTopHeight, mLeftWidth, mLeftRepeatHeight);
        mTopRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, mLeftWidth, 0, mTopRepeatWidth, mTopHeight);
        mRightRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, mFrameWidth - mRightWidth, mTopHeight, mRightWidth, mRightRepeatHeight);
        mBottomRepeatBitmap = Bitmap.createBitmap(mFrameBitmap, mLeftWidth, mFrameHeight - mBottomHeight, mBottomRepeatWidth, mBottomHeight);
    }

    /**
     * 计算可以重复多少个左右上下Bitmap
     */
    private void calculateRepeatCount() {
        // Integer division drops partial tiles. For a 300x300 frame with insets 50,40,50,40 the
        // strips are 200 tall and 220 wide, so a target of 1080x1000 gives counts (1000-100)/200 =
        // 4 and (1080-80)/220 = 4.
        mLeftRepeatCount = mRightRepeatCount = (mFinalPicHeight - mTopHeight - mBottomHeight) / mLeftRepeatHeight;
        mTopRepeatCount = mBottomRepeatCount = (mFinalPicWidth - mLeftWidth - mRightWidth) / mTopRepeatWidth;
        // Shrinks the target to exactly corners plus whole tiles, in the example 960x900, so the
        // last strip meets the opposite corner with no gap or overlap.
        mFinalPicHeight = mTopHeight + mBottomHeight + mLeftRepeatCount * mLeftRepeatHeight;
        mFinalPicWidth = mLeftWidth + mRightWidth + mTopRepeatCount * mTopRepeatWidth;
    }

    /**
     * 绘制进来的bitmap
     */
    private void drawBitmap() {
        // The canvas starts transparent, so whatever lies inside the padding stays see-through for
        // the image shown beneath.
        Bitmap drawBitmap = Bitmap.createBitmap(mFinalPicWidth, mFinalPicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawBitmap);
        /**
         * 画左上bitmap
         */
        canvas.drawBitmap(mLeftTopBitmap, 0, 0, null);
        /**
         * 画右上bitmap
         */
        canvas.drawBitmap(mRightTopBitmap, mFinalPicWidth - mRightWidth, 0, null);
        /**
         * 画右下bitmap
         */
        canvas.drawBitmap(mRightBottomBitmap, mFinalPicWidth - mRightWidth, mFinalPicHeight - mBottomHeight, null);
        /**
         * 画左下bitmap
         */
        canvas.drawBitmap(mLeftBottomBitmap, 0, mFinalPicHeight - mBottomHeight, null);

        /**
         * 画左边Bitmap的左边
         */
        for (int i = 0; i < mLeftRepeatCount; i++) {
            // Left strips start just below the top-left corner and stack downward, one strip
            // height apart.
            canvas.drawBitmap(mLeftRepeatBitmap, 0, mTopHeight + mLeftRepeatHeight * i, null);
        }

        /**
         * 画右边Bitmap的右边
         */
        for (int i = 0; i < mRightRepeatCount; i++) {
            // Right strips share the x of the right corners, computed from the trimmed width.
            canvas.drawBitmap(mRightRepeatBitmap, mFinalPicWidth - mRightWidth, mTopHeight + mRightRepeatHeight * i, null);
        }

        /**
         * 画上面Bitmap的上边
         */
        for (int i = 0; i < mTopRepeatCount; i++) {
            // Top strips start right after the top-left corner and run across, one strip width
            // apart.
            canvas.drawBitmap(mTopRepeatBitmap, mLeftWidth + mTopRepeatWidth * i, 0, null);
        }

        /**
         * 画下面Bitmap的下边
         */
        for (int i = 0; i < mBottomRepeatCount; i++) {
            canvas.drawBitmap(mBottomRepeatBitmap, mLeftWidth + mBottomRepeatWidth * i, mFinalPicHeight - mBottomHeight, null);
        }

        float scale;
        // The scale can exceed 1, enlarging the frame. For 960x900 on a 1080x1920 screen, scaleW =
        // 1.125 and scaleH ≈ 2.13, so 1.125 is chosen and the result is about 1080x1012.
        float scaleW = (float) mScreenWidth / (float) mFinalPicWidth;
        float scaleH = (float) mScreenHeight / (float) mFinalPicHeight;
        /**
         * 取宽高缩放比中较小的一个，使边框完整显示在屏幕内
         */
        if (scaleW <= scaleH) {
            scale = scaleW;
        } else {
            scale = scaleH;
        }

        drawBitmap = scaleBitmap(scale, drawBitmap);
        mFinalPicWidth = drawBitmap.getWidth();
        mFinalPicHeight = drawBitmap.getHeight();
        // Padding is scaled by the same factor as the frame, so the offset and inner size below
        // match the displayed bitmap.
        mImagePointF = new Point((int) (mPic2Left * scale), (int) (mPic2Top * scale));
        // The inner size is derived from the fitted frame minus scaled padding rather than scaled
        // directly, so it absorbs rounding from the bitmap resize.
        mImageWidth = mFinalPicWidth - mImagePointF.x - (int) (mPic2Right * scale);
        mImageHeight = mFinalPicHeight - mImagePointF.y - (int) (mPic2Bottom * scale);
        if (mListener != null) {
            mListener.onFrameSizeChanged(mFinalPicWidth, mFinalPicHeight, mImageWidth, mImageHeight, mImagePointF);
        }

        // Layout params must already exist here, since they are read without a null check; the
        // view is resized to the exact bitmap size.
        setImageBitmap(drawBitmap);
        getLayoutParams().width = drawBitmap.getWidth();
        getLayoutParams().height = drawBitmap.getHeight();
        setVisibility(VISIBLE);
    }

    private void parserInfo(JsonSticker.SimpleFrameInfo info, float ratio) {
        /**
         * 根据九宫格格式将Bitmap位置作比例缩小
         */
        String capInsets = info.getCapInset();
        // Cap insets fall back to zero when missing or malformed.
        if (!TextUtils.isEmpty(capInsets)) {
            String capInsetsSplit[] = capInsets.split(",");
            // addSimpleFrame lets only four comma-separated parts through, in the order top,
            // left, bottom, right; anything else would reset all insets to zero.
            if (capInsetsSplit.length == 4) {
                /**
                 * 上左下右
                 */
                mTopHeight = NumberUtil2.parseInt(capInsetsSplit[0]);
                mLeftWidth = NumberUtil2.parseInt(capInsetsSplit[1]);
                mBottomHeight = NumberUtil2.parseInt(capInsetsSplit[2]);
                mRightWidth = NumberUtil2.parseInt(capInsetsSplit[3]);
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

        // Padding uses the same top, left, bottom, right order and the same fallback to zero as
        // the cap insets.
        String insets = info.getPadding();
        if (!TextUtils.isEmpty(insets)) {
            String insetSplit[] = insets.split(",");
            if (insetSplit.length == 4) {
                /**
                 * 上左下右
                 */
                mPic2Top = NumberUtil2.parseInt(insetSplit[0]);
                mPic2Left = NumberUtil2.parseInt(insetSplit[1]);
                mPic2Bottom = NumberUtil2.parseInt(insetSplit[2]);
                mPic2Right = NumberUtil2.parseInt(insetSplit[3]);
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

        String sizeSplit = info.getSucaiSize();
        if (!TextUtils.isEmpty(sizeSplit)) {
            String size[] = sizeSplit.split(",");
            if (size.length == 2) {
                int width = NumberUtil2.parseInt(size[0]);
                int height = NumberUtil2.parseInt(size[1]);
            }
        }

        // Shrinks only, never enlarges: a 2000x1500 frame on a 1080x1920 screen gives ratioW 0.54
        // and ratioH 1.28, so the frame becomes 1080x810. Insets and padding are scaled by the
        // same 0.54 so the slices still line up.
        float ratioW = (float) mScreenWidth / (float) mFrameWidth;
        float ratioH = (float) mScreenHeight / (float) mFrameHeight;
        /**
         * 如果相框图片大于屏幕，则按比例缩小资源图到屏幕大小
         */
        if (ratioW < 1 || ratioH < 1) {
            float realRatio;
            if (ratioW <= ratioH) {
                realRatio = ratioW;
            } else {
                realRatio = ratioH;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(realRatio, realRatio);
            mFrameBitmap = Bitmap.createBitmap(mFrameBitmap, 0, 0, mFrameWidth, mFrameHeight, matrix, true);
            mFrameWidth = mFrameBitmap.getWidth();
            mFrameHeight = mFrameBitmap.getHeight();
            mTopHeight = (int) (mTopHeight * realRatio);
            mLeftWidth = (int) (mLeftWidth * realRatio);
            mBottomHeight = (int) (mBottomHeight * realRatio);
            mRightWidth = (int) (mRightWidth * realRatio);
            mPic2Top = mPic2Top * realRatio;
            mPic2Left = mPic2Left * realRatio;
            mPic2Bottom = mPic2Bottom * realRatio;
            mPic2Right = mPic2Right * realRatio;

            maxImageWidth = (int) (mFrameWidth - mPic2Left - mPic2Right);
            maxImageHeight = (int) (mFrameHeight - mPic2Top - mPic2Bottom);
        } else {
            /**
             * 如果相框不大于屏幕
             */
            maxImageWidth = (int) (mScreenWidth - mPic2Left - mPic2Right);
            // Here the frame keeps its own size, and only the screen bounds the inner image.
            maxImageHeight = (int) (mScreenHeight - mPic2Top - mPic2Bottom);
        }

        /**
         * 计算可重复部分的宽高
         */
        mRightRepeatHeight = (mFrameHeight - mTopHeight - mBottomHeight);
        // Strip sizes are taken after any shrink, from the final frame dimensions and insets.
        mLeftRepeatHeight = mRightRepeatHeight;
        mTopRepeatWidth = (mFrameWidth - mLeftWidth - mRightWidth);
        mBottomRepeatWidth = mTopRepeatWidth;

        if (mImageBitmap != null) {
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();
            // The same aspect-preserving fit as in changeImage; the target frame size is then the
            // fitted image plus padding.
            float scale = Math.min((float) maxImageWidth / (float) mImageWidth, (float) maxImageHeight / (float) mImageHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            mImageBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0, mImageWidth, mImageHeight, matrix, true);
            mImageWidth = mImageBitmap.getWidth();
            mImageHeight = mImageBitmap.getHeight();
            mFinalPicWidth = (int) (mPic2Left + mPic2Right + mImageWidth);
            mFinalPicHeight = (int) (mPic2Top + mPic2Bottom + mImageHeight);
        } else {
            // With no image, the target follows the requested ratio at full screen width, for
            // example 1080 wide at ratio 1.0 gives 1080x1080.
            mFinalPicWidth = mScreenWidth;
            mFinalPicHeight = (int) (mScreenWidth / ratio);
        }
    }

    /**
     * 缩放bitmap
     */
    private Bitmap scaleBitmap(float scale, Bitmap bitmap) {
        // Returns null for a null input; otherwise returns a filtered, uniformly scaled copy.
        Bitmap resizeBitmap = null;
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        return resizeBitmap;
    }

    /**
     * Returns the offset from the latest drawBitmap, or null before any draw.
     */
    public Point getImagePointF() {
        return mImagePointF;
    }

    /**
     * Receives the displayed frame size, the inner image size and its offset after screen fitting,
     * before the bitmap is set on the view.
     */
    public interface OnFrameSizeListener {
        void onFrameSizeChanged(int frameWidth, int frameHeight, int imageWidth, int imageHeight, Point imagePointF);
    }
}
