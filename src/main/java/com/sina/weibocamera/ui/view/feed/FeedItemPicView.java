/*
 * Sets up, at construction, the parts of a feed picture cell: a white like icon, a centred 16sp
 * white label on a blue background, a Universal Image Loader target sized from the screen width,
 * and the loader's display options.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.ScreenUtil;

public class FeedItemPicView extends RelativeLayout {
    private TextView label;
    private ImageAware imageAware;
    private ImageView likeIcon;
    private int type = 1;
    private Context context;

    /**
     * Shows feed_defaultpic while loading, for an empty URI and on failure; caches in memory and
     * on disk, decodes without downscaling, honours EXIF orientation and uses RGB_565 at 2 bytes
     * per pixel with no alpha.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.feed_defaultpic)
            .showImageForEmptyUri(R.drawable.feed_defaultpic)
            .showImageOnFail(R.drawable.feed_defaultpic)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.NONE)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Only the XML-inflation constructor exists, so this view is built from a layout.
     */
    public FeedItemPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        likeIcon = new ImageView(this.context);
        likeIcon.setImageResource(R.drawable.feed_feedicon_like_white);


        label = new TextView(this.context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(16);
        label.setPadding(0, 0, 0, 0);
        label.setBackgroundResource(R.drawable.bg_blue_feed);
        label.setTextColor(getResources().getColor(R.color.white));

        // NonViewAware is a load target with no ImageView behind it; its size is the screen width
        // by four times that width, cropped, so a 1080px-wide screen gives 1080×4320.
        imageAware = new NonViewAware("", new ImageSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenWidth() * 4, 0), ViewScaleType.CROP);

        System.gc();
    }
}
