/*
 * Shows a list of sticker icons that load through Universal Image Loader, with one default picture
 * shown while loading, for a missing URL or after a failure. Each item and its icon are sized from
 * the screen width given to the constructor. setStickers replaces the whole list and redraws it.
 * Taps go to the ItemClickListener with the holder and the bound position. setSelected only
 * scrolls the first sticker with a matching id to the start of the list.
 */
package com.sina.weibocamera.ui.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {
    private List<JsonSticker> mStickers = new ArrayList<>();
    private int mScreenWidth;
    private ItemClickListener listener;
    private RecyclerView mRecyclerView;

    private DisplayImageOptions mOptions;

    public StickerListAdapter(RecyclerView recyclerView, int screenWidth, ItemClickListener itemClickListener) {
        super();
        mRecyclerView = recyclerView;
        mScreenWidth = screenWidth;
        listener = itemClickListener;
        // Shared load settings: placeholder for loading, empty URL and failure, caching in memory
        // and on disk, EXIF orientation respected, and RGB_565 decoding at two bytes per pixel
        // instead of four.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.camera_paster_default)
                .showImageForEmptyUri(R.drawable.camera_paster_default)
                .showImageOnFail(R.drawable.camera_paster_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView mStickerIconView;

        public StickerViewHolder(View itemView, int screenWidth) {
            super(itemView);
            mStickerIconView = (ImageView) itemView.findViewById(R.id.sticker_icon);
            // 重置宽高
            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) mStickerIconView.getLayoutParams();
            // The icon is 3/16 of the screen width after removing six 5dp gaps, so it is narrower
            // than its item. For example, a 1080 px screen with dpToPx(5) of 15 gives (1080 - 90)
            // * 3 / 16 = 185 px square inside a 202 px item.
            int cellWidth = (int) ((screenWidth - 6.0F * DensityUtil.dpToPx(5.0F)) * 3.0F / 16.0F);
            childParams.width = childParams.height = cellWidth;
            mStickerIconView.setLayoutParams(childParams);
        }
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        if (mStickers != null) {
            JsonSticker sticker = mStickers.get(position);
            if (sticker != null) {
                // A null entry skips the image load but still gets a click handler.
                ImageLoader.getInstance().displayImage(sticker.getIconUrl(), holder.mStickerIconView, mOptions);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so the constructor must be
                    // given one.
                    listener.onItemClick(holder, position, null);
                }
            });
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_icon_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The item width is 3/16 of the screen, truncated, so 1080 * 3 / 16 gives 202 px.
        int itemWidth = (int) (mScreenWidth * 3 / 16f);
        params.width = itemWidth;
        view.setLayoutParams(params);
        return new StickerViewHolder(view, mScreenWidth);
    }

    /**
     * Linear search for the first sticker with this id. i ends equal to the size when none
     * matches, and then nothing scrolls. No selection state is stored or drawn here.
     */
    public void setSelected(int stickerId) {
        int i;
        for (i = 0; i < mStickers.size(); i++) {
            JsonSticker sticker = mStickers.get(i);
            if (sticker != null && sticker.getId() == stickerId) {
                break;
            }
        }
        if (i < mStickers.size()) {
            if (mRecyclerView != null) {
                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            }
        }
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until the next call. stickers must not be null.
     */
    public void setStickers(List<JsonSticker> stickers) {
        mStickers.clear();
        mStickers.addAll(stickers);
        notifyDataSetChanged();
    }
}
