/*
 * Shows sticker icons in a RecyclerView with a LinearLayoutManager, sizing each item from the
 * screen width given at construction. setStickers replaces the list, setSelected scrolls to a
 * sticker by id, and item taps go to the OnFilterItemListener with the tapped position. Icons load
 * through Universal Image Loader with one shared options object, which shows a placeholder while
 * loading, for an empty URI and on failure.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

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
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {

    private List<JsonSticker> mStickers = new ArrayList<>();
    /**
     * Built once and shared by every bind: memory and disk caching, exact scaling, EXIF-aware
     * decoding, and RGB_565 bitmaps at two bytes per pixel.
     */
    private DisplayImageOptions mOptions;
    private OnFilterItemListener listener;
    /**
     * Width in pixels from which every item and icon size is derived.
     */
    private int mScreenWidth;
    /**
     * Used only by setSelected, which casts its layout manager to LinearLayoutManager.
     */
    private RecyclerView mRecyclerView;

    public StickerListAdapter(RecyclerView recyclerView, int width, OnFilterItemListener listener) {
        mRecyclerView = recyclerView;
        mScreenWidth = width;
        this.listener = listener;
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.camera_paster_default)
                .showImageForEmptyUri(R.drawable.camera_paster_default)
                .showImageOnFail(R.drawable.camera_paster_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Copies the stickers into the adapter's own list, then rebinds all items.
     */
    public void setStickers(List<JsonSticker> stickers) {
        mStickers.clear();
        mStickers.addAll(stickers);
        notifyDataSetChanged();
    }

    /**
     * Linear search for the first sticker with this id, skipping null entries. When nothing
     * matches, pos ends equal to the list size and nothing happens. With a match at index 5,
     * scrollToPositionWithOffset(5, 0) brings it to the start edge; no selection is stored.
     */
    public void setSelected(int id) {
        int pos = 0;
        for (; pos < mStickers.size(); pos++) {
            JsonSticker sticker = mStickers.get(pos);
            if (sticker != null && sticker.getId() == id) {
                break;
            }
        }
        if (pos < mStickers.size()) {
            if (mRecyclerView != null) {
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                manager.scrollToPositionWithOffset(pos, 0);
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_icon_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Each item is 3/16 of the screen width, truncated: a width of 1080 gives 202, so about
        // 5.3 items fit across.
        params.width = (int) (mScreenWidth * 3.0f / 16);
        view.setLayoutParams(params);
        return new StickerViewHolder(view, mScreenWidth);
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        if (mStickers != null) {
            JsonSticker sticker = mStickers.get(position);
            // A null entry shows the placeholder but still gets a click listener.
            ImageLoader.getInstance().displayImage(sticker != null ? sticker.getIconUrl() : null, holder.mStickerIconView, mOptions);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, and the third argument is
                    // always null.
                    listener.onItemClick(holder, position, null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView mStickerIconView;

        /**
         * The icon is square: the screen width minus six 5dp gaps, times 3/16. If dpToPx(5)
         * returned 15 on a 1080-wide screen, (1080 - 90) * 3 / 16 = 185.625, cast to 185. The cast
         * requires the icon's parent in sticker_icon_item to be a LinearLayout.
         */
        public StickerViewHolder(View itemView, int screenWidth) {
            super(itemView);
            mStickerIconView = (ImageView) itemView.findViewById(R.id.frame_icon);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mStickerIconView.getLayoutParams();
            linearLayoutParams.width = linearLayoutParams.height = (int) ((screenWidth - DensityUtil.dpToPx(5.0F) * 6) * 3 / 16.0F);
            mStickerIconView.setLayoutParams(linearLayoutParams);
        }
    }

}
