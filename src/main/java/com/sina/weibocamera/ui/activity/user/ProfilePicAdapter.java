/*
 * Shows a grid of profile photos, three feeds per row, each cell showing the first picture of a
 * feed. Tapping a cell opens PictureDetailActivity for that feed. Row views are recycled through a
 * Picture3Item kept in the view's tag, and each cell shows a placeholder until its image has
 * loaded.
 */
package com.sina.weibocamera.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.ScreenUtil;
import com.sina.weibocamera.common.utils.UIHelper;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.activity.picture.PictureDetailActivity;

/**
 * 主页--home--照片列表适配器
 */
public class ProfilePicAdapter extends ProfileAdapter {

    public ProfilePicAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    @Override
    public View getItem(int position, View view, ViewGroup parent) {
        Picture3Item holder;
        if (view != null && view.getTag() != null) {
            holder = (Picture3Item) view.getTag();
        } else {
            // The holder tags the new view itself in its constructor.
            view = UIHelper.inflate(mContext, R.layout.item_picture_grid_3, parent, false);
            holder = new Picture3Item(view);
        }

        // Row p covers data indices 3p to 3p+2, for example row 2 covers 6, 7 and 8; indices past
        // the data size are skipped, so the last row may fill fewer cells.
        for (int i = 0; i < COLUMN; ++i) {
            int index = position * COLUMN + i;
            if (index >= 0 && index < getDataSize()) {
                Feed feed = getItem(index);
                holder.updateView(feed, index, view1 -> {
                    // Casts mContext, so the adapter must be built with an Activity context.
                    PictureDetailActivity.launch((Activity) mContext, feed);
                });
            }
        }

        return view;
    }

    private class Picture3Item {
        private IconImageView[] mImageViews;

        private Picture3Item(View view) {
            mImageViews = new IconImageView[]{
                    (IconImageView) view.findViewById(R.id.image1),
                    (IconImageView) view.findViewById(R.id.image2),
                    (IconImageView) view.findViewById(R.id.image3)};
            // Cells are given a height equal to a third of the screen width minus 4 dp; for a 1080
            // px screen at density 3 that is (1080 - 12) / 3 = 356 px.
            int imageSize = (ScreenUtil.getScreenWidth() - PixelUtil.dp2px(4.0F)) / 3;
            for (int i = 0; i < COLUMN; ++i) {
                ViewGroup.LayoutParams params = mImageViews[i].getLayoutParams();
                params.height = imageSize;
                mImageViews[i].setLayoutParams(params);
                // Cells start hidden and become visible only when updateView fills them.
                mImageViews[i].setVisibility(View.INVISIBLE);
            }

            view.setTag(this);
        }

        private void updateView(Feed feed, final int index, View.OnClickListener listener) {
            // The cell within the row comes from the data index; index 7 gives cell 1.
            int finalIndex = index % COLUMN;

            // The first cell of a row hides all three, so cells left over from a recycled row stay
            // hidden when this row has fewer feeds.
            if (finalIndex == 0) {
                for (int i = 0; i < COLUMN; ++i) {
                    mImageViews[i].setVisibility(View.INVISIBLE);
                }
            }
            // The old image is cleared and the placeholder icon and background are shown until the
            // picture loads.
            mImageViews[finalIndex].setImageDrawable(null);
            mImageViews[finalIndex].setIcon(R.drawable.icon_default);
            mImageViews[finalIndex].setBackground(R.color.list_item_default_bg);
            mImageViews[finalIndex].setVisibility(View.VISIBLE);

            if (feed.status != null) {
                if (feed.status.pics != null && feed.status.pics.size() > 0) {
                    ImageLoader2.load(feed.status.pics.get(0).smallPic)
                            .cache(true)
                            .listener(new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // After a successful load, the placeholder icon and background
                                    // are removed so only the picture shows.
                                    mImageViews[finalIndex].setIcon(null);
                                    mImageViews[finalIndex].setBackground(null);
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            }).into(mImageViews[finalIndex]);
                }
                // The feed is stored on the cell and the click listener attached; a feed without
                // status clears both, so a recycled cell does not open an old feed.
                mImageViews[finalIndex].setTag(feed);
                mImageViews[finalIndex].setOnClickListener(listener);
            } else {
                mImageViews[finalIndex].setTag(null);
                mImageViews[finalIndex].setOnClickListener(null);
            }

        }
    }
}
