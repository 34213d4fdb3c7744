/*
 * Binds one grid cell of a user's feed list to a cover image, taken from the first video's cover
 * or the first picture depending on mMediaType. Cell size is computed once in the constructor,
 * bindView applies the height to the image view, and bindItem resets the placeholder before
 * loading. The shared loading listener removes the placeholder icon and background once the bitmap
 * has arrived.
 */
package com.sina.weibocamera.ui.activity.user;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;

public class UserFeedItem implements AdapterItem<Feed> {

    @BindView(R.id.image)
    IconImageView mImage;

    /**
     * Width fits three columns across the screen minus 8dp; for example, on a 1080 px screen at
     * density 3, (1080 - 24) / 3 gives 352 px.
     */
    private int mImageWidth;
    private int mImageHeight;

    // 0 shows the first video cover, 1 shows the first picture.
    private int mMediaType = 0;

    /**
     * One listener per item, shared by every load, that clears the placeholder only after a
     * successful load so failures keep the default icon.
     */
    private SimpleImageLoadingListener mLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mImage.setIcon(null);
            mImage.setBackground(null);
            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    };

    public UserFeedItem(int mediaType) {
        this.mMediaType = mediaType;
        mImageWidth = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(8f)) / 3;
        // Picture cells are square, for example 352 by 352 px, while video cells are 158dp tall
        // whatever the width.
        if (mMediaType == 1) {
            mImageHeight = mImageWidth;
        } else {
            mImageHeight = DensityUtil.dpToPx(158f);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_user_feed;
    }

    @Override
    public void bindView(View rootView, ItemCreator<Feed> itemCreator) {
        ButterKnife.bind(this, rootView);
        ViewGroup.LayoutParams params = mImage.getLayoutParams();
        params.height = mImageHeight;
        mImage.setLayoutParams(params);
    }

    @Override
    public void bindItem(Feed feed, int position) {
        // The reset runs before the null checks because views are recycled, so a feed with no
        // status or no media of the chosen type shows the placeholder instead of the previous
        // image.
        mImage.setImageDrawable(null);
        mImage.setIcon(R.drawable.icon_default);
        mImage.setBackground(R.color.list_item_default_bg);
        if (feed == null || feed.status == null) {
            return;
        }
        // A media type other than 0 or 1 matches neither branch and loads nothing.
        if (mMediaType == 0 && ListUtils.isNotEmpty(feed.status.videos)) {
            ImageLoader2.load(feed.status.videos.get(0).imageUrl)
                    .cache(true)
                    .size(new ImageSize(mImageWidth, mImageHeight))
                    .listener(mLoadingListener)
                    .into(mImage);
        } else if (mMediaType == 1 && ListUtils.isNotEmpty(feed.status.pics)) {
            ImageLoader2.load(feed.status.pics.get(0).smallPic)
                    .cache(true)
                    .size(new ImageSize(mImageWidth, mImageHeight))
                    .listener(mLoadingListener)
                    .into(mImage);
        }
    }
}
