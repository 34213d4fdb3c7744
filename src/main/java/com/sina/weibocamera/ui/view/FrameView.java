/*
 * Combines three children inflated from R.layout.view_frame: a FrameRectImageView holding the
 * photo, a FrameContentView for stickers with an edit rectangle, and a SimpleFrameView.
 * setStickerBitmap puts a scaled sticker into the content view and lets the photo be dragged.
 * setStickerWithBitmaps and setSimpleFrameBitmaps hand bitmaps to the SimpleFrameView, which
 * reports its layout back through frameSizeListener so the photo view can be sized and placed. The
 * photo view normally shows the with-effect bitmap. createImage briefly swaps in the
 * without-effect bitmap, renders the photo view into a new bitmap, crops it, stores it in the
 * bitmap cache for the current photo and reports it to the listener.
 */
package com.sina.weibocamera.ui.view;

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

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.PhotoManager;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.cache.BitmapCache;

public class FrameView extends FrameLayout {
    private FrameRectImageView rectImageView;
    private SimpleFrameView simpleFrameView;
    private FrameContentView contentView;
    private Bitmap clipRelatedBitmap;       //裁减相关试图截图的bitmap
    private Bitmap bitmapWithoutEffect;     //未添加特效bitmap
    private Bitmap bitmapWithEffect;        //已添加特效bitmap
    private JsonSticker mSticker;

    private OnImageCreatedListener mImageCreatedListener;
    private OnRatioChangeListener changeListener;

    private int screenWidth;
    private int screenHeight;
    private Bitmap originalBitmap;

    private Point startPoint;       //设置截图起始点位置
    private Point offsetPoint;      //bottom
    private int frameWidth;         //最后输出宽度
    private int frameHeight;        //最后输出高度
    private int finalWidth;         //图片显示区域宽度
    private int finalHeight;
    private Bitmap bitmapBeforeCreate;     //保存create前原图
    /**
     * Width-to-height figure sent to OnRatioChangeListener, taken from the frame layout or from
     * the sticker bitmap.
     */
    private float ratio;

    private SimpleFrameView.OnLayoutComputedListener frameSizeListener = new SimpleFrameView.OnLayoutComputedListener() {
        @Override
        public void onLayoutComputed(int width, int height, int imageWidth, int imageHeight, Point startPoint) {
            FrameView.this.startPoint = startPoint;
            // offsetPoint is the space left right of and below the image; for example, a width of
            // 1080, an image width of 960 and a start x of 60 give 60. ratio is then frameWidth /
            // frameHeight, such as 1080 / 1440 = 0.75.
            offsetPoint = new Point(width - imageWidth - startPoint.x, height - imageHeight - startPoint.y);
            finalHeight = imageHeight;
            finalWidth = imageWidth;
            frameWidth = width;
            frameHeight = height;
            ratio = frameWidth * 1f / frameHeight;
            if (changeListener != null) {
                changeListener.onRatioChanged(mSticker, ratio);
            }
            if (bitmapWithoutEffect != null && bitmapWithEffect != null) {
                rectImageView.setImageBitmap(bitmapWithEffect);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = imageWidth;
                params.height = imageHeight;
                params.leftMargin = startPoint.x;
                params.topMargin = startPoint.y;
                rectImageView.setLayoutParams(params);
                // One fit matrix serves as both the image matrix and the drag matrix. Passing true
                // to setFrame makes the photo view refit on its next draw, which resets that same
                // drag matrix.
                Matrix displayMatrix = computeFitMatrix(bitmapWithEffect, imageWidth, imageHeight);
                rectImageView.setImageMatrix(displayMatrix);
                rectImageView.setFrame(new Point(imageWidth, imageHeight), new Point(0, 0), true);
                rectImageView.setDragMatrix(displayMatrix);
            }
            // The grey background and visibility are applied even when a bitmap is missing.
            rectImageView.setBackgroundColor(Color.parseColor("#e2e3e7"));
            setVisibility(VISIBLE);
        }
    };

    public interface OnImageCreatedListener {
        void onImageCreated(Bitmap image, Point startPoint, Point offsetPoint, int width, int height);
    }

    public interface OnRatioChangeListener {
        void onRatioChanged(JsonSticker sticker, float ratio);
    }

    /**
     * Cover fit with a centred crop. For example, a 2000×1000 bitmap into 1000×1000 gives scales
     * 0.5 and 1.0, so the scale is 1.0. The offsets are (2000 - 1000) / 2 = 500 and 0, so the
     * middle 1000 px show. Offsets are truncated to whole pixels.
     */
    private Matrix computeFitMatrix(Bitmap bitmap, int width, int height) {
        Matrix displayMatrix = new Matrix();
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        float widthScale = 1.0F * width / imgWidth;
        float heightScale = 1.0F * height / imgHeight;
        float scale = widthScale >= heightScale ? widthScale : heightScale;
        displayMatrix.postScale(scale, scale);
        int offsetX = ((int) (imgWidth * scale) - width) / 2;
        int offsetY = ((int) (imgHeight * scale) - height) / 2;
        displayMatrix.postTranslate(-offsetX, -offsetY);
        return displayMatrix;
    }

    /**
     * Re-sends the stored sticker and ratio without recomputing them.
     */
    public void notifyRatioChanged() {
        if (changeListener != null) {
            changeListener.onRatioChanged(mSticker, ratio);
        }
    }

    public FrameView(Context context) {
        super(context);
        initViews(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children to this layout, and the returned
        // root is this view.
        View root = LayoutInflater.from(context).inflate(R.layout.view_frame, this);
        rectImageView = (FrameRectImageView) root.findViewById(R.id.imageview);
        contentView = (FrameContentView) root.findViewById(R.id.frame_content_view);
        simpleFrameView = (SimpleFrameView) root.findViewById(R.id.simple_frame_view);

        //保存屏幕尺寸
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // The usable height is the display height less 97 dp; together with screenWidth it bounds
        // the scaled sticker in setStickerBitmap.
        screenHeight = Math.round(screenHeight - DensityUtils.dpToPx(97f));
    }

    public void setFrameSize(int width, int height) {
        ViewGroup.LayoutParams params = simpleFrameView.getLayoutParams();
        params.width = width;
        params.height = height;
        simpleFrameView.setLayoutParams(params);
    }

    public void setFrameBitmaps(Bitmap clipRelatedBitmap, Bitmap bitmapWithEffect) {
        // clipRelatedBitmap keeps the first non-null value it receives, while bitmapWithoutEffect
        // is replaced on every call.
        if (this.clipRelatedBitmap == null) {
            this.clipRelatedBitmap = clipRelatedBitmap;
        }
        this.bitmapWithoutEffect = clipRelatedBitmap;
        this.bitmapWithEffect = bitmapWithEffect;
        if (bitmapWithoutEffect != null && this.bitmapWithEffect != null) {
            rectImageView.setImageBitmap(this.bitmapWithEffect);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // frameWidth and frameHeight come from an earlier setStickerBitmap or layout callback;
            // before either, they are 0.
            params.width = frameWidth;
            params.height = frameHeight;
            params.topMargin = 0;
            params.leftMargin = 0;
            rectImageView.setLayoutParams(params);
            startPoint = new Point(0, 0);
            offsetPoint = new Point(0, 0);
            finalWidth = frameWidth;
            finalHeight = frameHeight;
            Matrix displayMatrix = computeFitMatrix(this.bitmapWithEffect, frameWidth, frameHeight);
            rectImageView.setImageMatrix(displayMatrix);
            // Passing false keeps the photo view from refitting, so the fit matrix passed here
            // stays as its drag state.
            rectImageView.setFrame(new Point(frameWidth, frameHeight), new Point(0, 0), false);
            rectImageView.setDragMatrix(displayMatrix);
        }
        rectImageView.setBackgroundColor(Color.parseColor("#e2e3e7"));
        setVisibility(VISIBLE);
    }

    public void setStickerWithBitmaps(Bitmap originalBitmap, Bitmap clipRelatedBitmap, Bitmap bitmapWithEffect, int containerWidth, int containerHeight, JsonSticker sticker, float ratio) {
        if (this.clipRelatedBitmap == null) {
            this.clipRelatedBitmap = clipRelatedBitmap;
        }
        this.bitmapWithoutEffect = clipRelatedBitmap;
        this.bitmapWithEffect = bitmapWithEffect;
        mSticker = sticker;
        this.originalBitmap = originalBitmap;
        // Frame geometry is not set here; it arrives later through frameSizeListener. Meanwhile
        // the content view is hidden and photo dragging is turned off.
        simpleFrameView.setFrame(sticker, originalBitmap, bitmapWithEffect, containerWidth, containerHeight, ratio, frameSizeListener);
        contentView.setVisibility(GONE);
        rectImageView.setDraggable(false);
    }

    public void setSimpleFrameBitmaps(Bitmap dstBitmap, Bitmap frameBitmap, boolean isSimpleFrame) {
        this.bitmapWithoutEffect = dstBitmap;
        this.bitmapWithEffect = frameBitmap;
        simpleFrameView.setVisibility(GONE);
        // The effect bitmap and frameSizeListener go to simpleFrameView even though that view is
        // hidden on the line above.
        simpleFrameView.setOverlay(bitmapWithEffect, frameSizeListener);
    }

    public void setStickerBitmap(Bitmap bitmap, JsonSticker sticker) {
        mSticker = sticker;
        originalBitmap = bitmap;
        if (bitmap != null) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            float widthRatio = screenWidth * 1f / imageWidth;
            float heightRatio = screenHeight * 1f / imageHeight;
            // The smaller ratio fits the whole bitmap inside the screen bounds. For example,
            // 2000×3000 on 1080×1823 gives 0.54 and 0.6077, so the scale is 0.54 and the result is
            // 1080×1620. This local ratio hides the field of the same name.
            float ratio = widthRatio <= heightRatio ? widthRatio : heightRatio;
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            originalBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
            // The scale factor lets the content view map edit-rect coordinates from original
            // pixels to the scaled bitmap.
            contentView.setSticker(originalBitmap, sticker, ratio);
            int bitmapWidth = originalBitmap.getWidth();
            int bitmapHeight = originalBitmap.getHeight();
            frameWidth = bitmapWidth;
            frameHeight = bitmapHeight;
            // Unlike the scale factor, the reported ratio is the original bitmap's aspect, for
            // example 2000 / 3000 ≈ 0.667.
            this.ratio = bitmap.getWidth() * 1f / bitmap.getHeight();
            if (changeListener != null) {
                changeListener.onRatioChanged(mSticker, this.ratio);
            }
            simpleFrameView.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
            rectImageView.setDraggable(true);
        } else {
            // A null bitmap hides this whole view, after mSticker and originalBitmap have already
            // been updated.
            setVisibility(GONE);
        }
    }

    public void showContentBitmap(Bitmap bitmap, boolean isSimpleFrame) {
        if (bitmap != null) {
            // isSimpleFrame becomes the content view's flashEnabled, so the fading highlight is
            // drawn only when it is true.
            contentView.showFlash(bitmap, isSimpleFrame);
        }
    }

    public void setDefaultText(String text) {
        if (mSticker != null && mSticker.getFrameEditInfo() != null) {
            // Changes the sticker's edit info in place, so every holder of the same sticker object
            // sees the new text.
            mSticker.getFrameEditInfo().setTextDefault(text);
        }
    }

    public void clearImage() {
        rectImageView.setImageBitmap(null);
        // A colour of 0 is transparent, removing the grey background.
        rectImageView.setBackgroundColor(0);
    }

    public void restoreFrame(Bitmap bitmapWithoutEffect, Bitmap bitmapWithEffect) {
        // Works like setFrameBitmaps, with three differences: it does nothing unless both bitmaps
        // are non-null, it leaves clipRelatedBitmap alone, and the frame offset is the content
        // view's position truncated to whole pixels.
        if (bitmapWithoutEffect != null && bitmapWithEffect != null) {
            this.bitmapWithoutEffect = bitmapWithoutEffect;
            this.bitmapWithEffect = bitmapWithEffect;
            rectImageView.setImageBitmap(this.bitmapWithEffect);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = frameWidth;
            params.height = frameHeight;
            params.topMargin = 0;
            params.leftMargin = 0;
            rectImageView.setLayoutParams(params);
            startPoint = new Point(0, 0);
            offsetPoint = new Point(0, 0);
            finalWidth = frameWidth;
            finalHeight = frameHeight;
            Matrix displayMatrix = computeFitMatrix(this.bitmapWithEffect, frameWidth, frameHeight);
            rectImageView.setImageMatrix(displayMatrix);
            rectImageView.setFrame(new Point(frameWidth, frameHeight), new Point((int) contentView.getX(), (int) contentView.getY()), false);
            rectImageView.setDragMatrix(displayMatrix);
        }
    }

    public void createImage() {
        if (mImageCreatedListener != null) {
            // The view must already be laid out, since Bitmap.createBitmap rejects a width or
            // height of 0. A current photo must also exist for the cache calls below.
            Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#e2e3e7"));
            paint.setStyle(Paint.Style.FILL);
            Canvas canvas = new Canvas(image);
            // The swap must come before draw, which renders synchronously into the canvas. The
            // effect bitmap is put back once rendering is done so the screen keeps showing it.
            rectImageView.setImageBitmap(bitmapWithoutEffect);
            rectImageView.draw(canvas);
            LogUtils.d("FrameView", "createimage bitmap:" + image.getWidth() + "," + image.getHeight()+",mFrameWidth:"+frameWidth+",mFrameHeight:"
                    +frameHeight+",mFinalImageWidth:"+finalWidth+",mFrameHeight:"+frameHeight);
            // Non-simple frames are cropped from the top-left to frameWidth × frameHeight, and
            // other cases to finalWidth × finalHeight. If the chosen size is 0 or larger than the
            // rendered image, the full view-sized image is kept.
            if (!isSimpleFrame() && frameWidth > 0 && frameHeight > 0 && image.getWidth() >= frameWidth && image.getHeight() >= frameHeight) {
                image = Bitmap.createBitmap(image, 0, 0, frameWidth, frameHeight);
            } else if (finalWidth > 0 && finalHeight > 0 && image.getWidth() >= finalWidth && image.getHeight() >= finalHeight) {
                image = Bitmap.createBitmap(image, 0, 0, finalWidth, finalHeight);
            }
            rectImageView.setImageBitmap(bitmapWithEffect);
            // The previously cached bitmap for this photo is kept in bitmapBeforeCreate before the
            // new image replaces it in the cache.
            bitmapBeforeCreate = BitmapCache.getInstance().getBitmap(PhotoManager.getInstance().getCurrentPhoto().getPhotoInfo());
            BitmapCache.getInstance().putBitmap(image, PhotoManager.getInstance().getCurrentPhoto().getPhotoInfo());
            if (mImageCreatedListener != null) {
                mImageCreatedListener.onImageCreated(image, startPoint, offsetPoint, finalWidth, finalHeight);
            }
        }
    }

    public boolean isSimpleFrame() {
        return mSticker != null && mSticker.isSimpleFrame();
    }

    public Bitmap getBitmapBeforeCreate() {
        return bitmapBeforeCreate;
    }

    public Bitmap getBitmapWithEffect() {
        return bitmapWithEffect;
    }

    public Bitmap getBitmapWithoutEffect() {
        return bitmapWithoutEffect;
    }

    public Bitmap getClipRelatedBitmap() {
        return clipRelatedBitmap;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public String getFrameId() {
        // Returns an empty string when no sticker is set; otherwise it is the sticker id as text.
        return mSticker != null ? "" + mSticker.getId() : "";
    }

    public ImageView getFrameView() {
        // Simple-frame stickers map to simpleFrameView; any other case, including no sticker, maps
        // to the content view.
        return mSticker != null && mSticker.isSimpleFrame() ? simpleFrameView : contentView;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public JsonSticker getSticker() {
        return mSticker;
    }

    public void setClipRelatedBitmap(Bitmap clipRelatedBitmap) {
        this.clipRelatedBitmap = clipRelatedBitmap;
    }

    public void setImageCreatedListener(OnImageCreatedListener imageCreatedListener) {
        this.mImageCreatedListener = imageCreatedListener;
    }

    public void setImageDraggable(boolean draggable) {
        rectImageView.setDraggable(draggable);
    }

    public void setImageViewVisibility(boolean visibility) {
        if (visibility) {
            rectImageView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the photo view's layout space, unlike GONE.
            rectImageView.setVisibility(INVISIBLE);
        }
    }

    public void setOnRatioChangeListener(OnRatioChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnTextEditListener(FrameContentView.OnStickerClickListener listener) {
        contentView.setListener(listener);
    }
}
