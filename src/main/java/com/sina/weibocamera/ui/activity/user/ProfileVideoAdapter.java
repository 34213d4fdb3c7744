/*
 * Shows a grid of profile videos, three feeds per row, each cell showing the cover image of a
 * feed's first video. Tapping a cell opens VideoListActivity with the whole feed list and the
 * tapped position, so playback starts from that item. Row views are recycled through a Video3Item
 * kept in the view's tag.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.utils.UIHelper;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;

import java.util.ArrayList;

/**
 * 主页--home--视频列表适配器
 */
public class ProfileVideoAdapter extends ProfileAdapter {

    public ProfileVideoAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    @Override
    public View getItem(int position, View view, ViewGroup parent) {
        Video3Item holder;
        if (view != null && view.getTag() != null) {
            holder = (Video3Item) view.getTag();
        } else {
            view = UIHelper.inflate(mContext, R.layout.item_video_grid_3, parent, false);
            holder = new Video3Item(view);
        }

        // Row p covers data indices 3p to 3p+2; indices past the data size are skipped, so the
        // last row may fill fewer cells.
        for (int i = 0; i < COLUMN; ++i) {
            int index = position * COLUMN + i;
            if (index >= 0 && index < getDataSize()) {
                holder.updateView(getItem(index), index, view1 -> {
                    // A new ArrayList is filled from the adapter's list, and index is the tapped
                    // feed's position in it, for example 4 for the second cell of row 1.
                    ArrayList<Feed> list = new ArrayList<>();
                    list.addAll(getList());
                    VideoListActivity.launch(mContext, list, index);
                });
            }
        }
        return view;
    }

    private class Video3Item {
        private IconImageView[] mImageViews;

        private Video3Item(View view) {
            mImageViews = new IconImageView[] {
                    (IconImageView) view.findViewById(R.id.image1),
                    (IconImageView) view.findViewById(R.id.image2),
                    (IconImageView) view.findViewById(R.id.image3)
            };
            // Cells start hidden; unlike the photo grid, their size is left to the layout.
            for (int i = 0; i < COLUMN; ++i) {
                mImageViews[i].setVisibility(View.INVISIBLE);
            }

            view.setTag(this);
        }

        private void updateView(Feed feed, final int index, View.OnClickListener listener) {
            // The cell within the row is the index modulo 3.
            int finalIndex = index % COLUMN;

            // The first cell of a row hides all three, so cells left over from a recycled row stay
            // hidden when this row has fewer feeds.
            if (finalIndex == 0) {
                for (int i = 0; i < COLUMN; ++i) {
                    mImageViews[i].setVisibility(View.INVISIBLE);
                }
            }
            // The placeholder icon and background stay until the cover image loads.
            mImageViews[finalIndex].setImageDrawable(null);
            mImageViews[finalIndex].setIcon(R.drawable.icon_default);
            mImageViews[finalIndex].setBackground(R.color.list_item_default_bg);
            mImageViews[finalIndex].setVisibility(View.VISIBLE);

            if (feed.status != null) {
                if (feed.status.videos != null && feed.status.videos.size() > 0) {
                    ImageLoader2.load(feed.status.videos.get(0).imageUrl)
                            .cache(true)
                            .listener(new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // After a successful load, the placeholder icon and background
                                    // are removed.
                                    mImageViews[finalIndex].setIcon(null);
                                    mImageViews[finalIndex].setBackground(null);
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            }).into(mImageViews[finalIndex]);
                }
                mImageViews[finalIndex].setTag(feed);
                mImageViews[finalIndex].setOnClickListener(listener);
            }

        }
    }
}
