/*
 * Lays out a status's pictures as feed thumbnails: one picture in an adaptive-ratio view, or two
 * to nine in square cells, with one layout per count. update reuses the current image views when
 * the count matches the last call, and otherwise inflates the layout for the new count.
 * imageLoader loads each picture and passes the bitmap through getPic. getPic crops a single
 * picture into a ratio range; for several pictures it uses getBitmap for a centered square or the
 * pic's own cropping box. Tapping a thumbnail opens PictureListActivity at that index.
 */
package com.sina.weibocamera.ui.view.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.Constants;
import com.sina.weibocamera.common.view.AdaptiveImageView;
import com.sina.weibocamera.common.view.SquareImageView;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.ui.activity.picture.PictureListActivity;
import com.sina.weibocamera.utils.Utils;

import java.util.ArrayList;

public class FeedItemPrePicView extends RelativeLayout {
    private Context mContext;

    /**
     * Set by update to the pic count and read by imageLoader and getPic. getPic reads it when a
     * bitmap arrives rather than when its load starts.
     */
    private int picNumber = 1;

    /**
     * Cell ids for multi-picture layouts, used in order for pics 0 to n-1; the single-picture
     * layout uses img0 instead.
     */
    private int[] imgIdArr = new int[]{R.id.img1, R.id.img2, R.id.img3,
            R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9};

    /**
     * Indexed by pic count minus one, so entry n is the layout for n + 1 pictures.
     */
    private int[] layoutArr = new int[]{R.layout.item_feed_pre_pic1, R.layout.item_feed_pre_pic2, R.layout.item_feed_pre_pic3,
            R.layout.item_feed_pre_pic4, R.layout.item_feed_pre_pic5, R.layout.item_feed_pre_pic6
            , R.layout.item_feed_pre_pic7, R.layout.item_feed_pre_pic8, R.layout.item_feed_pre_pic9};

    /**
     * Image views of the current layout in pic order; its size tells update whether the layout can
     * be reused.
     */
    private ArrayList<ImageView> mCacheViews = new ArrayList<>();

    public FeedItemPrePicView(Context context) {
        super(context);
        initView(context);
    }

    public FeedItemPrePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Without cropping, e.g. 400x1000 gives a 400 square starting at y 300, while 400x1600 is
     * taller than 3:1, so its square starts at 0,0.
     */
    private Bitmap getBitmap(Bitmap bitmap, Pic pic) {
        Bitmap bit = null;
        if (pic.cropping == null) {
            int mSize = 0;
            int mApop = 0;
            double bits = (double) bitmap.getHeight() / (double) bitmap.getWidth();
            // The square side is the shorter edge; mSize is the crop height and mApop its width.
            if (bits == 1) {
                mSize = bitmap.getHeight();
                mApop = bitmap.getWidth();
            } else if (bits > 1) {
                mSize = bitmap.getWidth();
                mApop = bitmap.getWidth();
            } else if (bits < 1) {
                mSize = bitmap.getHeight();
                mApop = bitmap.getHeight();
            }

            int maxx = (bitmap.getWidth() - mApop) / 2;
            int maxy = (bitmap.getHeight() - mSize) / 2;

            // very tall images are cropped from the top-left corner
            int wit = (double) bitmap.getHeight() / (double) bitmap.getWidth() > 3 ? 0 : maxx;
            int hit = (double) bitmap.getHeight() / (double) bitmap.getWidth() > 3 ? 0 : maxy;
            bit = Bitmap.createBitmap(bitmap, wit, hit, mApop, mSize);
        } else {
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();

            // Cropping values are fractions of the bitmap size: with x_1 0.25, x_2 0.75 and width
            // 800, the crop starts at 200 and is 400 wide. An empty or inverted span on an axis
            // falls back to the full extent from 0.
            double widthPlus = pic.cropping.x_2 - pic.cropping.x_1 > 0 ? pic.cropping.x_2 - pic.cropping.x_1 : 1;
            double heightPlus = pic.cropping.y_2 - pic.cropping.y_1 > 0 ? pic.cropping.y_2 - pic.cropping.y_1 : 1;
            double xStart = pic.cropping.x_2 - pic.cropping.x_1 > 0 ? pic.cropping.x_1 : 0;
            double yStart = pic.cropping.y_2 - pic.cropping.y_1 > 0 ? pic.cropping.y_1 : 0;

            bit = Bitmap.createBitmap(bitmap, (int) (xStart * bitWidth),
                    (int) (yStart * bitHeight), (int) (widthPlus * bitWidth),
                    (int) (heightPlus * bitHeight));
        }
        return bit;
    }

    /**
     * Returns null when no bitmap arrived. A single picture wider than 1.875 is cut to 15:8 around
     * the center, e.g. 2000x800 becomes 1500x800 from x 250. Between 0.8 and 1.875 it is kept
     * whole. Between 0.5 and 0.8 it is cut to 4:5 around the center, e.g. 600x1000 becomes 600x750
     * from y 125. Below 0.5, a 4:5 part is taken from the top.
     */
    private Bitmap getPic(ImageView image, Bitmap bitmap, Pic pic) {
        int width = -1;
        int height = -1;
        Bitmap bit = null;
        if (bitmap != null) {
            if (picNumber > 1) {
                bit = getBitmap(bitmap, pic);
            } else {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                float bits = (float) width / (float) height;
                if (bits > 1.875) {
                    width = height * 15 / 8;
                    bit = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, height);
                } else if (1.875 >= bits && bits >= 0.8) {
                    bit = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                } else if (0.8 > bits && bits >= 0.5) {
                    height = width * 5 / 4;
                    bit = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - height) / 2, width, height);
                } else if (bits < 0.5) {
                    height = width * 5 / 4;
                    bit = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                }
                // The view ratio is set from the final crop, so it agrees with the clamped ratio
                // imageLoader set before loading.
                try {
                    if (image instanceof AdaptiveImageView) {
                        ((AdaptiveImageView) image).setRatio((float) width / (float) height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bit;
    }

    private void imageLoader(final Pic pic, final ImageView img) {
        String url;
        // Multi-picture cells load smallPic. A single picture loads originalPic and first clamps
        // the view ratio to 0.8–1.875 (3.0 becomes 1.875, 0.5 becomes 0.8), so the reserved space
        // matches what getPic will crop.
        if (picNumber > 1) {
            url = pic.smallPic;
        } else {
            float t = 0.8f;
            url = pic.originalPic;
            float v = pic.getRatioWh();
            if (v > 1.875f) {
                v = 1.875f;
            } else if (v < 0.8f) {
                v = t;
            }
            if (img instanceof AdaptiveImageView) {
                ((AdaptiveImageView) img).setRatio(v);
            }
        }


        ImageLoader2.load(url)
                .listener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // Only OUT_OF_MEMORY is retried: after System.gc(), smallPic is loaded
                        // with IN_SAMPLE_INT decoding and maxSize(600) through the same getPic
                        // crop. Other failures get no retry.
                        switch (failReason.getType()) {
                            case OUT_OF_MEMORY:
                                System.gc();
                                ImageLoader2
                                        .load(pic.smallPic)
                                        .animate(false)
                                        .scaleType(ImageScaleType.IN_SAMPLE_INT)
                                        .cache(true)
                                        .maxSize(600)
                                        .mode(2)
                                        .process(image -> getPic(img, image, pic))
                                        .into(img);
                                break;
                        }
                    }
                })
                .mode(2)
                .process(image -> getPic(img, image, pic))
                .into(img);
    }

    private void initView(Context context) {
        // Kept for inflating layouts in update and for launching PictureListActivity, which casts
        // it to Activity, so this view must be created with an Activity context.
        mContext = context;

        ImageView addImage = new ImageView(mContext);
        addImage.setImageResource(R.drawable.selector_attention_button_like);


        TextView redPointView = new TextView(mContext);
        redPointView.setGravity(Gravity.CENTER);
        redPointView.setTextSize(16);
        redPointView.setPadding(0, 0, 0, 0);
        redPointView.setBackgroundResource(R.drawable.bg_blue_feed);
        redPointView.setTextColor(getResources().getColor(R.color.white));
    }


    void setImageClick(final ImageView imageView, final ArrayList<Pic> list, final int index, final String imageType) {
        imageView.setOnClickListener(v -> {
            if (!Utils.isFastClick()) {
                // The statistics event fires only for a pic with a non-empty filterId, and the
                // bounds check keeps list.get from throwing. PictureListActivity gets the whole
                // list plus the tapped index.
                if (index >= 0 && index < list.size() && !TextUtils.isEmpty(list.get(index).filterId)) {
                    StatisticsManager.onEvent("30000125", "1459");
                }

                PictureListActivity.launch((Activity) mContext, list, index, imageType);
            }
        });
    }

    public void update(Status status) {
        // picNumber is assigned inside the condition, so it holds the new count before any load
        // starts. A null status or null list returns with the old views left in place; an empty
        // list also sets picNumber to 0.
        if (status == null || status.pics == null || (picNumber = status.pics.size()) <= 0) {
            return;
        }
        int count = mCacheViews.size();
        // A count equal to the last one means the inflated layout still fits, so only images and
        // click targets are rebound.
        if (picNumber == count) {
            for (int i = 0; i < count; i++) {
                ImageView view = mCacheViews.get(i);
                imageLoader(status.pics.get(i), view);
                setImageClick(view, status.pics, i, count == 1 ? Constants.IMAGE_TYPE[3] : Constants.IMAGE_TYPE[1]);
            }
        } else {
            // The old layout and the view cache are discarded before the layout for picNumber
            // pictures is inflated.
            removeAllViewsInLayout();
            mCacheViews.clear();
            // int layout, 是 layout的id
            // ViewGroup root, 绑定的布局parent, 可以为null
            LayoutInflater.from(mContext).inflate(layoutArr[picNumber - 1], this);
            // The single layout's img0 is cast to AdaptiveImageView and multi layouts' cells to
            // SquareImageView, so these casts depend on the view types in those layouts.
            if (picNumber == 1) {
                AdaptiveImageView image = (AdaptiveImageView) findViewById(R.id.img0);
                imageLoader(status.pics.get(0), image);
                setImageClick(image, status.pics, 0, Constants.IMAGE_TYPE[3]);
                mCacheViews.add(image);
            } else if (picNumber > 1) {
                for (int i = 0; i < picNumber; i++) {
                    SquareImageView image = (SquareImageView) findViewById(imgIdArr[i]);
                    imageLoader(status.pics.get(i), image);
                    setImageClick(image, status.pics, i, Constants.IMAGE_TYPE[1]);
                    mCacheViews.add(image);
                }
            }
        }
    }
}
