/*
 * Builds a picture frame bitmap in the manner of a nine-patch. setFrame reads cap insets and
 * padding from the sticker's frame info, shrinks the frame image if it is larger than the view,
 * and fits the user picture inside the padding. The frame image is then cut into four corners and
 * four edge strips, and the strips are tiled a whole number of times around the target size. The
 * composed bitmap is scaled to fit the view and shown, and the final size, the user picture area
 * and its top-left point go to the listener. setOverlay reuses the slices and available area from
 * the last setFrame, so it must only follow one.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.utils.LogUtils;

public class SimpleFrameView extends ImageView {

    /**
     * Cap insets of the frame image in pixels, in top, left, bottom, right order; after shrinking
     * they hold the scaled values, truncated to int.
     */
    private int mTopHeight;
    private int mLeftWidth;
    private int mBottomHeight;
    private int mRightWidth;

    /**
     * Padding from the frame's outer edge to the user picture, read in the same top, left, bottom,
     * right order as the insets.
     */
    private float mPic2Top;
    private float mPic2Left;
    private float mPic2Bottom;
    private float mPic2Right;

    private int mSucaiWidth;
    private int mSucaiHeight;

    private OnLayoutComputedListener mLayoutListener;

    private int mViewWidth;
    private int mViewHeight;

    /**
     * Size of the composed frame bitmap: first the user picture plus padding, then snapped to
     * whole tiles, then replaced by the size after the final fit to the view.
     */
    private int mPic2Width;
    private int mPic2Height;

    private int mSourceWidth;
    private int mSourceHeight;

    private int mUserPicWidth;
    private int mUserPicHeight;

    private Bitmap mSourceBitmap;

    private Bitmap mTopLeftBitmap;
    private Bitmap mTopRightBitmap;
    private Bitmap mBottomRightBitmap;
    private Bitmap mBottomLeftBitmap;
    private Bitmap mLeftSourceBitmap;
    private Bitmap mTopSourceBitmap;
    private Bitmap mRightSourceBitmap;
    private Bitmap mBottomSourceBitmap;

    private Bitmap mSourceFrameBitmap;

    /**
     * How many times each edge strip is drawn; left and right share one count, and top and bottom
     * share another.
     */
    private int mLeftSourceRepeatCount;
    private int mTopSourceRepeatCount;
    private int mRightSourceRepeatCount;
    private int mBottomSourceRepeatCount;

    /**
     * Length of each middle strip between two corners, which is the source size minus the two
     * caps.
     */
    private int mLeftSourceHeight;
    private int mTopSourceWidth;
    private int mRightSourceHeight;
    private int mBottomSourceWidth;

    private int mAvailableWidth;//用户图片可贴的宽度
    private int mAvailableHeight;//用户图片可贴的高度

    private Point mPicFrameLeftPoint;//框里面的图片在绘制框过程中的坐标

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
     * Scales both axes by the same factor with filtering; a null bitmap gives null.
     */
    private Bitmap resizeBitmap(float scale, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

            return resizeBmp;
        }
    }

    /**
     * 对源边框图进行分割
     */
    private void sliceSourceBitmap() {
        // Corners are cut with the cap sizes and edges with the strip lengths from applyFrameInfo,
        // so that method must run first; a strip length of zero or less makes createBitmap throw
        // IllegalArgumentException.
        mTopLeftBitmap = Bitmap.createBitmap(mSourceBitmap, 0, 0, mLeftWidth, mTopHeight);
        mTopRightBitmap = Bitmap.createBitmap(mSourceBitmap, mSourceWidth - mRightWidth, 0, mRightWidth, mTopHeight);
        mBottomLeftBitmap = Bitmap.createBitmap(mSourceBitmap, 0, mSourceHeight - mBottomHeight, mLeftWidth, mBottomHeight);
        mBottomRightBitmap = Bitmap.createBitmap(mSourceBitmap, mSourceWidth - mRightWidth, mSourceHeight - mBottomHeight, mRightWidth, mBottomHeight);
        mLeftSourceBitmap = Bitmap.createBitmap(mSourceBitmap, 0, mTopHeight, mLeftWidth, mLeftSourceHeight);
        mTopSourceBitmap = Bitmap.createBitmap(mSourceBitmap, mLeftWidth, 0, mTopSourceWidth, mTopHeight);
        mRightSourceBitmap = Bitmap.createBitmap(mSourceBitmap, mSourceWidth - mRightWidth, mTopHeight, mRightWidth, mRightSourceHeight);
        mBottomSourceBitmap = Bitmap.createBitmap(mSourceBitmap, mLeftWidth, mSourceHeight - mBottomHeight, mBottomSourceWidth, mBottomHeight);

    }

    /**
     * Each value string is comma separated; an empty or null string, or one with the wrong count
     * of parts, leaves the old values, and a part that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    private void applyFrameInfo(JsonSticker.SimpleFrameInfo info, float ratio) {
        String capInset = info.getCapInset();
        if (!TextUtils.isEmpty(capInset)) {
            String[] split = capInset.split(",");
            if (split.length == 4) {
                mTopHeight = Integer.parseInt(split[0]);
                mLeftWidth = Integer.parseInt(split[1]);
                mBottomHeight = Integer.parseInt(split[2]);
                mRightWidth = Integer.parseInt(split[3]);
                LogUtils.d("hcq", "mTopHeight:" + mTopHeight + ",mLeftWidth:" + mLeftWidth + ",mBottomHeight:" + mBottomHeight + ",mRightWidth:" + mRightWidth);
            }
        }
        String padding = info.getPadding();
        if (!TextUtils.isEmpty(padding)) {
            String[] split = padding.split(",");
            if (split.length == 4) {
                mPic2Top = Integer.parseInt(split[0]);
                mPic2Left = Integer.parseInt(split[1]);
                mPic2Bottom = Integer.parseInt(split[2]);
                mPic2Right = Integer.parseInt(split[3]);
                LogUtils.d("hcq", "mPic2Top:" + mPic2Top + ",mPic2Left:" + mPic2Left + ",mPic2Bottom:" + mPic2Bottom + ",mPic2Right:" + mPic2Right);
            }
        }
        String sucaiSize = info.getSucaiSize();
        if (!TextUtils.isEmpty(sucaiSize)) {
            String[] split = sucaiSize.split(",");
            if (split.length == 2) {
                mSucaiWidth = Integer.parseInt(split[0]);
                mSucaiHeight = Integer.parseInt(split[1]);
                LogUtils.d("hcq", "mSucaiWidth:" + mSucaiWidth + ",mSucaiHeight:" + mSucaiHeight);
            }
        }

        //校验源材质的大小是否合适
        float scaleRatioX = mViewWidth / (float) mSourceWidth;
        float scaleRatioY = mViewHeight / (float) mSourceHeight;
        // The image is shrunk when it is larger than the view in either direction, using the
        // smaller ratio so it fits both ways. A 900x600 image in a 720x720 view gives 0.8 and 1.2,
        // so 0.8, and the image becomes 720x480. Insets and padding shrink by the same factor; the
        // int insets are truncated, so a cap of 47 becomes 37.
        if (scaleRatioX < 1 || scaleRatioY < 1) {//源材质大小不合适,需要缩小，以适合框框大小
            float resizeRatio = scaleRatioX <= scaleRatioY ? scaleRatioX : scaleRatioY;
            Matrix matrix = new Matrix();
            matrix.postScale(resizeRatio, resizeRatio); // 长和宽放大缩小的比例
            Bitmap resizeBmp = Bitmap.createBitmap(mSourceBitmap, 0, 0, mSourceWidth, mSourceHeight, matrix, true);
            mSourceBitmap = resizeBmp;
            mSourceWidth = mSourceBitmap.getWidth();
            mSourceHeight = mSourceBitmap.getHeight();
            mTopHeight *= resizeRatio;
            mLeftWidth *= resizeRatio;
            mBottomHeight *= resizeRatio;
            mRightWidth *= resizeRatio;
            mPic2Top *= resizeRatio;
            mPic2Left *= resizeRatio;
            mPic2Bottom *= resizeRatio;
            mPic2Right *= resizeRatio;

            // After shrinking, the room for the user picture is the scaled image minus the
            // padding.
            mAvailableWidth = (int) (mSourceWidth - mPic2Left - mPic2Right);
            mAvailableHeight = (int) (mSourceHeight - mPic2Top - mPic2Bottom);
        } else {//源材质大小合适
            // The image fits as it is, so the room is the view minus the padding, not the image
            // minus the padding.
            mAvailableWidth = (int) (mViewWidth - mPic2Left - mPic2Right);
            mAvailableHeight = (int) (mViewHeight - mPic2Top - mPic2Bottom);
        }

        // The middle strips are what remains between the two caps; they are the tiles repeated
        // along each edge.
        mLeftSourceHeight = mSourceHeight - mTopHeight - mBottomHeight;
        mRightSourceHeight = mSourceHeight - mTopHeight - mBottomHeight;
        mTopSourceWidth = mSourceWidth - mLeftWidth - mRightWidth;
        mBottomSourceWidth = mSourceWidth - mLeftWidth - mRightWidth;

        //校验用户图片大小
        if (mSourceFrameBitmap != null) {
            // The user picture is scaled by the smaller of the two ratios, so it fills the room on
            // one axis and stays inside it on the other. This can enlarge as well as shrink: a
            // 1000x500 picture in 600x600 room gives 0.6 and 1.2, so 0.6 and a 600x300 picture.
            mUserPicWidth = mSourceFrameBitmap.getWidth();
            mUserPicHeight = mSourceFrameBitmap.getHeight();
            float resizeRatioX = (float) mAvailableWidth / mUserPicWidth;
            float resizeRatioY = (float) mAvailableHeight / mUserPicHeight;

            float resizeRatio = Math.min(resizeRatioX, resizeRatioY);
            Matrix matrix = new Matrix();
            matrix.postScale(resizeRatio, resizeRatio); // 长和宽放大缩小的比例
            mSourceFrameBitmap = Bitmap.createBitmap(mSourceFrameBitmap, 0, 0, mUserPicWidth, mUserPicHeight, matrix, true);
            mUserPicWidth = mSourceFrameBitmap.getWidth();
            mUserPicHeight = mSourceFrameBitmap.getHeight();

            // The frame size is the scaled picture plus the padding around it.
            mPic2Width = (int) (mPic2Left + mPic2Right + mUserPicWidth);
            mPic2Height = (int) (mPic2Top + mPic2Bottom + mUserPicHeight);
        } else {
            // Without a user picture, the frame takes the view width and the height given by the
            // ratio; for example, 720 wide at ratio 0.75 gives 960 high.
            mPic2Width = mViewWidth;
            mPic2Height = (int) (mViewWidth / ratio);
        }
    }

    private void computeRepeatCounts() {
        // Integer division keeps only whole tiles: a frame 500 high with 40 pixel caps and a 100
        // high left strip gives (500-80)/100 = 4 tiles.
        mLeftSourceRepeatCount = (mPic2Height - mTopHeight - mBottomHeight) / mLeftSourceHeight;
        mRightSourceRepeatCount = mLeftSourceRepeatCount;

        mTopSourceRepeatCount = (mPic2Width - mLeftWidth - mRightWidth) / mTopSourceWidth;
        mBottomSourceRepeatCount = mTopSourceRepeatCount;

        //校正
        mPic2Height = mLeftSourceRepeatCount * mLeftSourceHeight + mTopHeight + mBottomHeight;
        mPic2Width = mTopSourceRepeatCount * mTopSourceWidth + mLeftWidth + mRightWidth;
    }

    private void composeFrame() {
        // Corners go at the four ends, then the strips fill the span between them, left to right
        // and top to bottom.
        Bitmap bitmap = Bitmap.createBitmap(mPic2Width, mPic2Height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(mTopLeftBitmap, 0, 0, null);
        canvas.drawBitmap(mTopRightBitmap, mPic2Width - mRightWidth, 0, null);
        canvas.drawBitmap(mBottomRightBitmap, mPic2Width - mRightWidth, mPic2Height - mBottomHeight, null);
        canvas.drawBitmap(mBottomLeftBitmap, 0, mPic2Height - mBottomHeight, null);

        for (int index = 0; index < mLeftSourceRepeatCount; index++) {
            canvas.drawBitmap(mLeftSourceBitmap, 0, mTopHeight + mLeftSourceHeight * index, null);
        }
        for (int index = 0; index < mRightSourceRepeatCount; index++) {
            canvas.drawBitmap(mRightSourceBitmap, mPic2Width - mRightWidth, mTopHeight + mRightSourceHeight * index, null);
        }
        for (int index = 0; index < mTopSourceRepeatCount; index++) {
            canvas.drawBitmap(mTopSourceBitmap, mLeftWidth + mTopSourceWidth * index, 0, null);
        }
        for (int index = 0; index < mBottomSourceRepeatCount; index++) {
            canvas.drawBitmap(mBottomSourceBitmap, mLeftWidth + mBottomSourceWidth * index, mPic2Height - mBottomHeight, null);
        }

        // The composed frame is fitted into the view by the smaller ratio, keeping its aspect:
        // 800x600 in 720x720 gives 0.9 and 1.2, so 0.9 and a 720x540 result.
        float widthRatio = mViewWidth / (float) mPic2Width;
        float heightRatio = mViewHeight / (float) mPic2Height;
        float resizeRatio = widthRatio <= heightRatio ? widthRatio : heightRatio;
        Bitmap newBitmap = resizeBitmap(resizeRatio, bitmap);
        mPic2Width = newBitmap.getWidth();
        mPic2Height = newBitmap.getHeight();

        // The picture's top-left point and area are the padding scaled by the same factor, so they
        // match the shown bitmap rather than the source pixels.
        mPicFrameLeftPoint = new Point((int) (mPic2Left * resizeRatio), (int) (mPic2Top * resizeRatio));
        mUserPicWidth = mPic2Width - mPicFrameLeftPoint.x - (int) (mPic2Right * resizeRatio);
        mUserPicHeight = mPic2Height - mPicFrameLeftPoint.y - (int) (mPic2Bottom * resizeRatio);

        // The listener may be null, and it is told before the bitmap is set.
        if (mLayoutListener != null) {
            mLayoutListener.onLayoutComputed(mPic2Width, mPic2Height, mUserPicWidth, mUserPicHeight, mPicFrameLeftPoint);
        }
        setImageBitmap(newBitmap);
        setVisibility(VISIBLE);

    }

    /**
     * This method keeps the frame slices and available room from the last setFrame, then refits
     * the user picture and recomposes. With a null picture, the previous frame size, which was
     * already fitted to the view, is tiled again.
     */
    public void setOverlay(Bitmap userPic, OnLayoutComputedListener listener) {
        mSourceFrameBitmap = userPic;

        mLayoutListener = listener;

        if (mSourceFrameBitmap != null) {
            mUserPicWidth = mSourceFrameBitmap.getWidth();
            mUserPicHeight = mSourceFrameBitmap.getHeight();

            //校验用户图片大小
            float resizeRatioX = (float) mAvailableWidth / mUserPicWidth;
            float resizeRatioY = (float) mAvailableHeight / mUserPicHeight;

            // This is the same fit as in applyFrameInfo: the smaller ratio keeps the picture
            // inside the available room.
            float resizeRatio = Math.min(resizeRatioX, resizeRatioY);
            Matrix matrix = new Matrix();
            matrix.postScale(resizeRatio, resizeRatio); // 长和宽放大缩小的比例
            mSourceFrameBitmap = Bitmap.createBitmap(mSourceFrameBitmap, 0, 0, mUserPicWidth, mUserPicHeight, matrix, true);
            mUserPicWidth = mSourceFrameBitmap.getWidth();
            mUserPicHeight = mSourceFrameBitmap.getHeight();

            mPic2Width = (int) (mUserPicWidth + mPic2Left + mPic2Right);
            mPic2Height = (int) (mUserPicHeight + mPic2Top + mPic2Bottom);
        }
        computeRepeatCounts();
        composeFrame();
    }

    /**
     * 设置简装的贴图
     */
    public void setFrame(JsonSticker sticker, Bitmap picBitmap, Bitmap frameBitmap, int viewWidth, int viewHeight, float picFrameRatio, OnLayoutComputedListener listener) {
        // Does nothing unless the picture, the sticker and its frame info with four cap insets are
        // all present. A null frameBitmap leaves any earlier user picture in place. The steps
        // after this must keep their order: apply, slice, count, compose.
        if (picBitmap != null && sticker != null && sticker.getSimpleFrameInfo() != null
                && sticker.getSimpleFrameInfo().getCapInset() != null
                && sticker.getSimpleFrameInfo().getCapInset().split(",").length == 4) {
            mSourceBitmap = picBitmap;
            mSourceWidth = mSourceBitmap.getWidth();
            mSourceHeight = mSourceBitmap.getHeight();

            mLayoutListener = listener;
            if (frameBitmap != null) {
                mSourceFrameBitmap = frameBitmap;
                mUserPicWidth = mSourceFrameBitmap.getWidth();
                mUserPicHeight = mSourceFrameBitmap.getHeight();
            }
            // The view size must be stored before applyFrameInfo, which measures the image and the
            // padding against it.
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            applyFrameInfo(sticker.getSimpleFrameInfo(), picFrameRatio);
            sliceSourceBitmap();
            computeRepeatCounts();
            composeFrame();
        }
    }

    /**
     * 获得框内的用户图的坐标
     */
    public Point getImagePointF() {
        // This is null until composeFrame has run once.
        return mPicFrameLeftPoint;
    }

    /**
     * Receives the final frame size, the user picture area and its top-left point, all in the
     * pixels of the shown bitmap.
     */
    public interface OnLayoutComputedListener {
        void onLayoutComputed(int finalWidth, int finalHeight, int userPicWidth, int userPicHeight, Point userPoint);
    }

}
