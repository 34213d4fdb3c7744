/*
 * Hosts a photo frame editor with two modes: a simple frame mode, where SimpleFrameView lays out
 * the frame and reports its sizes back through simpleFrameCallback, and a sticker mode, where the
 * sticker bitmap is scaled to fit the screen and shown in FrameContentView. In both modes the
 * photo is shown in frameImage with a center-crop matrix. bitmapWithoutEffect and bitmapWithEffect
 * hold the two versions of the photo that are swapped in and out. The frame size, ratio, start
 * point and offset point are shared fields written by the callback or by setStickerBitmap.
 * setFrameBitmaps and createImage read them, so one of those two writers must run first.
 * createImage renders the photo, crops it, stores it in PhotoBitmapCache and hands it to
 * ImageCreatedListener.
 */
package com.sina.weibocamera.camerakit.ui.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.util.PhotoBitmapCache;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.DensityUtil;

/**
 * Host of frame view
 */
public class FrameView extends FrameLayout {
    /**
     * Frame size in pixels, written by simpleFrameCallback or by setStickerBitmap; it stays 0
     * until one of them runs.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    /**
     * createImage draws bitmapWithoutEffect; bitmapWithEffect is the one shown on screen the rest
     * of the time.
     */
    private Bitmap bitmapWithoutEffect;
    private Bitmap bitmapWithEffect;

    private JsonSticker sticker;
    /**
     * Frame width divided by frame height; passed to RatioChangeListener.
     */
    private float ratio;
    private ImageCreatedListener imageCreatedListener;

    private FrameContentView contentView;
    private SimpleFrameView simpleFrameView;
    private RatioChangeListener ratioChangeListener;

    /**
     * Screen size read once in initView; screenHeight has 97dp taken off before it is used for
     * scaling.
     */
    private int screenWidth;
    private int screenHeight;

    private FrameRectImageView frameImage;
    /**
     * startPoint is the photo area's top-left inside the frame, and offsetPoint is the space left
     * to its right and below; both are 0,0 in sticker mode.
     */
    private Point startPoint;
    private Point offsetPoint;
    /**
     * Size of the photo area inside the frame; in sticker mode it is set equal to the frame size.
     */
    private int mFinalImageWidth;
    private int mFinalImageHeight;

    /**
     * Cached original of the current photo, read by createImage just before the cache is
     * overwritten.
     */
    private Bitmap bitmapBeforeCreate;

    private JsonPublishPhoto mCurrentPhoto;

    public void setCurrentPhoto(JsonPublishPhoto photo) {
        this.mCurrentPhoto = photo;
    }

    public FrameView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Receives the laid-out frame from SimpleFrameView. For example, frameWidth 1000,
     * rightImageWidth 800 and startPoint.x 100 give offsetPoint.x = 1000 - 800 - 100 = 100.
     */
    private SimpleFrameView.FrameSizeListener simpleFrameCallback = new SimpleFrameView.FrameSizeListener() {
        @Override
        public void onFrameSizeChanged(int frameWidth, int frameHeight, int rightImageWidth, int rightImageHeight, Point startPoint) {
            FrameView.this.startPoint = startPoint;
            FrameView.this.offsetPoint = new Point(frameWidth - rightImageWidth - startPoint.x, frameHeight
                    - rightImageHeight - startPoint.y);
            mFinalImageHeight = rightImageHeight;
            mFinalImageWidth = rightImageWidth;
            mFrameWidth = frameWidth;
            mFrameHeight = frameHeight;
            ratio = mFrameWidth * 1.f / mFrameHeight;
            if (ratioChangeListener != null) {
                ratioChangeListener.onRatioChanged(sticker, ratio, mFinalImageWidth, mFinalImageHeight);
            }
            // The photo is placed only when both bitmaps are present; its margins put it at
            // startPoint, and its drag area is the photo size with origin 0,0.
            if (bitmapWithoutEffect != null && bitmapWithEffect != null) {
                frameImage.setImageBitmap(bitmapWithEffect);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = rightImageWidth;
                params.height = rightImageHeight;
                params.leftMargin = startPoint.x;
                params.topMargin = startPoint.y;
                frameImage.setLayoutParams(params);
                Matrix matrix = createFitMatrix(bitmapWithEffect, rightImageWidth, rightImageHeight);
                frameImage.setImageMatrix(matrix);
                frameImage.setArea(new Point(rightImageWidth, rightImageHeight), new Point(0, 0), true);
                frameImage.setDragMatrix(matrix);
            }
            // The dark background and visibility are applied even when no bitmap was placed.
            frameImage.setBackgroundColor(Color.parseColor("#202223"));
            FrameView.this.setVisibility(VISIBLE);
        }
    };

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_frame, this);
        frameImage = (FrameRectImageView) view.findViewById(R.id.ad_image);
        contentView = (FrameContentView) view.findViewById(R.id.frame_content_view);
        simpleFrameView = (SimpleFrameView) view.findViewById(R.id.simple_frame_view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        // Removes 97dp from the usable height, rounding to whole pixels.
        screenHeight = Math.round(screenHeight - DensityUtil.dpToPx(97.0F));
    }

    private Bitmap clipRelatedBitmap;
    private Bitmap sourceBitmap;

    /**
     * Enters simple frame mode. Sizes are not known here and arrive later through
     * simpleFrameCallback. The content view is hidden and the photo cannot be dragged.
     */
    public void showSimpleFrame(Bitmap sourceBitmap, Bitmap clipBitmap,
                                Bitmap effectBitmap, int frameWidth,
                                int frameHeight, JsonSticker sticker, float scale) {
        // keep a clip-related bitmap that was set beforehand
        if (this.clipRelatedBitmap == null) {
            // Only filled when empty, so a value given earlier through setClipRelatedBitmap is
            // kept.
            this.clipRelatedBitmap = clipBitmap;
        }
        bitmapWithoutEffect = clipBitmap;
        bitmapWithEffect = effectBitmap;
        this.sticker = sticker;
        this.sourceBitmap = sourceBitmap;

        simpleFrameView.addSimpleFrame(sticker, sourceBitmap, effectBitmap,
                frameWidth, frameHeight, scale, simpleFrameCallback);
        contentView.setVisibility(GONE);
        frameImage.setDraggable(false);
    }

    /**
     * Swaps the photo bitmaps and asks simpleFrameView to redraw with the filtered one; layout
     * values are refreshed through simpleFrameCallback.
     */
    public void changeFrameImage(Bitmap frameSource, Bitmap filterFrame, boolean dropShadow) {
        bitmapWithoutEffect = frameSource;
        bitmapWithEffect = filterFrame;
        simpleFrameView.setVisibility(GONE);
        simpleFrameView.changeImage(bitmapWithEffect, simpleFrameCallback);
    }

    /**
     * Enters sticker mode. With a null bitmap, only sticker and sourceBitmap change and the whole
     * view is hidden.
     */
    public void setStickerBitmap(Bitmap bitmap, JsonSticker sticker) {
        this.sticker = sticker;
        sourceBitmap = bitmap;
        if (sourceBitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float scaleWidth = screenWidth * 1.f / bitmapWidth;
            float scaleHeight = screenHeight * 1.f / bitmapHeight;
            // The smaller scale fits the bitmap inside the screen area. For example, a screen of
            // 1080x1800 and a bitmap of 2160x2400 give 0.5 and 0.75, so the result is 0.5 and the
            // bitmap becomes 1080x1200.
            float scaleBitmap = scaleWidth <= scaleHeight ? scaleWidth : scaleHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleBitmap, scaleBitmap);
            sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

            contentView.setData(sourceBitmap, sticker, scaleBitmap);
            mFrameWidth = sourceBitmap.getWidth();
            mFrameHeight = sourceBitmap.getHeight();
            // The ratio comes from the unscaled bitmap, while the sizes reported come from the
            // scaled one.
            ratio = bitmap.getWidth() * 1.f / bitmap.getHeight();
            if (ratioChangeListener != null) {
                ratioChangeListener.onRatioChanged(sticker, ratio, mFrameWidth, mFrameHeight);
            }
            simpleFrameView.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
            frameImage.setDraggable(true);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Makes the photo fill the whole frame at 0,0. It relies on mFrameWidth and mFrameHeight
     * already being set by setStickerBitmap or the simple frame callback.
     */
    public void setFrameBitmaps(Bitmap frameSource, Bitmap filterFrame) {
        // keep a clip-related bitmap that was set beforehand
        if (clipRelatedBitmap == null) {
            clipRelatedBitmap = frameSource;
        }
        bitmapWithoutEffect = frameSource;
        bitmapWithEffect = filterFrame;
        if (bitmapWithoutEffect != null && bitmapWithEffect != null) {
            frameImage.setImageBitmap(bitmapWithEffect);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = mFrameWidth;
            params.height = mFrameHeight;
            params.topMargin = 0;
            params.leftMargin = 0;
            frameImage.setLayoutParams(params);
            startPoint = new Point(0, 0);
            offsetPoint = new Point(0, 0);
            mFinalImageWidth = mFrameWidth;
            mFinalImageHeight = mFrameHeight;
            Matrix matrix = createFitMatrix(bitmapWithEffect, mFrameWidth, mFrameHeight);
            frameImage.setImageMatrix(matrix);
            frameImage.setArea(new Point(mFrameWidth, mFrameHeight), new Point(0, 0), false);
            frameImage.setDragMatrix(matrix);
        }
        frameImage.setBackgroundColor(Color.parseColor("#202223"));
        FrameView.this.setVisibility(VISIBLE);
    }

    public void notifyRatioChanged() {
        if (ratioChangeListener != null) {
            ratioChangeListener.onRatioChanged(sticker, ratio, mFrameWidth, mFrameHeight);
        }
    }

    /**
     * Reuses the view's existing layout params object, changing only its width and height.
     */
    public void setSimpleFrameSize(int width, int height) {
        ViewGroup.LayoutParams params = simpleFrameView.getLayoutParams();
        params.width = width;
        params.height = height;
        simpleFrameView.setLayoutParams(params);
    }

    public void setImageDraggable(boolean isDraggable) {
        frameImage.setDraggable(isDraggable);
    }

    /**
     * Center-crop matrix: the larger of the two scales makes the bitmap cover the target, and the
     * overflow is split evenly. For example, a 400x300 bitmap into 200x200 gives scale 0.667 and a
     * 266x200 result, so x shifts by -(66/2) = -33 and y by 0.
     */
    private Matrix createFitMatrix(Bitmap originBitmap, int width, int height) {
        Matrix matrix = new Matrix();
        int bitmapWidth = originBitmap.getWidth();
        int bitmapHeight = originBitmap.getHeight();
        float scaleWidth = width * 1.f / bitmapWidth;
        float scaleHeight = height * 1.f / bitmapHeight;
        float scaleBitmap = scaleWidth >= scaleHeight ? scaleWidth : scaleHeight;
        matrix.postScale(scaleBitmap, scaleBitmap);
        int scaleWidthPic = (int) (bitmapWidth * scaleBitmap);
        int scaleHeightPic = (int) (bitmapHeight * scaleBitmap);
        // Integer division, so an odd overflow leaves one extra pixel on the right or bottom side.
        matrix.postTranslate(-((scaleWidthPic - width) / 2), -((scaleHeightPic - height) / 2));
        return matrix;
    }

    /**
     * INVISIBLE keeps the image's layout space, unlike GONE.
     */
    public void setImageViewVisibility(boolean isVisible) {
        if (isVisible) {
            frameImage.setVisibility(VISIBLE);
        } else {
            frameImage.setVisibility(INVISIBLE);
        }
    }

    public void clearImage() {
        frameImage.setImageBitmap(null);
        frameImage.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Does nothing without a listener. It draws frameImage alone into a bitmap the size of the
     * whole view, with the unfiltered photo swapped in, then crops from the top-left corner.
     */
    public void createImage() {
        if (imageCreatedListener != null) {
            Bitmap bitmap = Bitmap.createBitmap(FrameView.this.getWidth(), FrameView.this.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#202223"));
            paint.setStyle(Paint.Style.FILL);
            Canvas canvas = new Canvas(bitmap);
            frameImage.setImageBitmap(bitmapWithoutEffect);
            frameImage.draw(canvas);
            LogUtil2.logError("jdx", "createimage bitmap:" + bitmap.getWidth() + "," + bitmap.getHeight()
                    + ",mFrameWidth:" + mFrameWidth + ",mFrameHeight:" + mFrameHeight + ",mFinalImageWidth:"
                    + mFinalImageWidth + ",mFrameHeight:" + mFrameHeight);
            // Sticker mode crops to the frame size. Simple mode, or a sticker frame whose size
            // check fails, falls to the photo-area size. If neither fits, the full view-sized
            // bitmap is kept.
            if (!isSimpleFrame() && mFrameWidth > 0 && mFrameHeight > 0 && bitmap.getWidth() >= mFrameWidth && bitmap.getHeight() >= mFrameHeight) {//按照指定宽高切割
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, mFrameWidth, mFrameHeight);
            } else if (mFinalImageWidth > 0 && mFinalImageHeight > 0 && bitmap.getWidth() >= mFinalImageWidth
                    && bitmap.getHeight() >= mFinalImageHeight) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, mFinalImageWidth, mFinalImageHeight);
            }
            // Puts the filtered photo back on screen after the off-screen draw.
            frameImage.setImageBitmap(bitmapWithEffect);
            // Reading the original before saveBitmap keeps the previous cached image available
            // through getBitmapBeforeCreate.
            bitmapBeforeCreate = PhotoBitmapCache.getInstance().getOriginal(mCurrentPhoto);
            PhotoBitmapCache.getInstance().saveBitmap(bitmap, mCurrentPhoto);
            if (imageCreatedListener != null) {
                imageCreatedListener.onImageCreated(bitmap, startPoint, offsetPoint, mFinalImageWidth, mFinalImageHeight);
            }
        }
    }

    public Bitmap getBitmapBeforeCreate() {
        return bitmapBeforeCreate;
    }

    /**
     * Returns simpleFrameView in simple frame mode and contentView otherwise, including when there
     * is no sticker.
     */
    public ImageView getFrameView() {
        if (sticker != null && sticker.isSimpleFrame()) {
            return simpleFrameView;
        } else {
            return contentView;
        }
    }

    public void changeContentText(Bitmap bitmap, boolean loaded) {
        if (bitmap != null) {
            contentView.changeText(bitmap, loaded);
        }
    }

    /**
     * Like setFrameBitmaps, but ignores null input and leaves clipRelatedBitmap, background and
     * visibility alone. The drag area origin is the content view's current position instead of
     * 0,0.
     */
    public void setFrameBitmapsIfValid(Bitmap frameSource, Bitmap filterFrame) {
        if (frameSource != null && filterFrame != null) {
            bitmapWithoutEffect = frameSource;
            bitmapWithEffect = filterFrame;
            frameImage.setImageBitmap(bitmapWithEffect);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = mFrameWidth;
            params.height = mFrameHeight;
            params.topMargin = 0;
            params.leftMargin = 0;
            frameImage.setLayoutParams(params);
            startPoint = new Point(0, 0);
            offsetPoint = new Point(0, 0);
            mFinalImageWidth = mFrameWidth;
            mFinalImageHeight = mFrameHeight;
            Matrix matrix = createFitMatrix(bitmapWithEffect, mFrameWidth, mFrameHeight);
            frameImage.setImageMatrix(matrix);
            frameImage.setArea(new Point(mFrameWidth, mFrameHeight),
                    new Point((int) contentView.getX(), (int) contentView.getY()), false);
            frameImage.setDragMatrix(matrix);
        }
    }

    public void setClipRelatedBitmap(Bitmap bitmap) {
        this.clipRelatedBitmap = bitmap;
    }

    public Bitmap getClipRelatedBitmap() {
        return clipRelatedBitmap;
    }

    public Bitmap getBitmapWithoutEffect() {
        return bitmapWithoutEffect;
    }

    public Bitmap getBitmapWithEffect() {
        return bitmapWithEffect;
    }

    public void setDefaultText(String newText) {
        // The new default text is written into the sticker object itself, so anyone else holding
        // that sticker sees it.
        if (sticker != null && sticker.getFrameEditInfo() != null) {
            sticker.getFrameEditInfo().setTextDefault(newText);
        }
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    public String getFrameId() {
        // Empty string when no sticker is set.
        return sticker != null ? sticker.getId() + "" : "";
    }

    public boolean isSimpleFrame() {
        return sticker != null && sticker.isSimpleFrame();
    }


    public JsonSticker getSticker() {
        return sticker;
    }

    public void setImageCreatedListener(ImageCreatedListener imageCreatedListener) {
        this.imageCreatedListener = imageCreatedListener;
    }

    public void setOnTextEditListener(FrameContentView.OnFrameClickListener listener) {
        contentView.setListener(listener);
    }

    public void setOnRatioChangeListener(RatioChangeListener listener) {
        ratioChangeListener = listener;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    /**
     * Receives the cropped result of createImage along with the placement values used to build it.
     */
    public interface ImageCreatedListener {
        void onImageCreated(Bitmap bitmap, Point startPoint, Point offsetPoint, int finalImageWidth,
                            int finalImageHeight);
    }

    /**
     * finalImageWidth and finalImageHeight are the photo-area size from the simple frame callback,
     * but the frame size from setStickerBitmap and notifyRatioChanged.
     */
    public interface RatioChangeListener {
        void onRatioChanged(JsonSticker sticker, float ratio, int finalImageWidth, int finalImageHeight);
    }

    public ImageView getImageView() {
        return frameImage;
    }


}
