/*
 * Backs the camera sticker strip, where index 0 is always a "remove sticker" entry built from an
 * empty JsonSPMixed and the remaining entries are real stickers. setStickers rebuilds the list as
 * that entry, then any pinned sticker from setFirst, then the supplied stickers, while setFirst
 * inserts or replaces the pinned sticker at index 1. mSelectedSticker holds the highlighted index
 * and is set by taps, setFirst or setSelected. setStickerItemWidth supplies the size used for
 * every item.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.ui.view.RectImageView;
import com.sina.weibocamera.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraStickersAdapter extends RecyclerView.Adapter<CameraStickersAdapter.StickerViewHolder> {

    private List<JsonSPMixed> mStickers = new ArrayList<JsonSPMixed>();
    private float mStickerItemWidth;
    private Context mContext;
    private ItemClickListener listener;
    /**
     * -1 matches no position, so nothing is highlighted until a tap or a setter picks an index.
     */
    private int mSelectedSticker = -1;
    /**
     * Kept so setStickers can put the pinned sticker back at index 1 after the list is rebuilt.
     */
    private JsonSPMixed mFirstSticker;

    public CameraStickersAdapter(Context context, ItemClickListener listener) {
        mContext = context;
        this.listener = listener;
    }

    private JsonSPMixed getEmptySticker() {
        return new JsonSPMixed();
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    /**
     * Returns the adapter's own list, remove entry included, so index 0 is not a real sticker.
     */
    public List<JsonSPMixed> getStickers() {
        return mStickers;
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        JsonSPMixed sticker = mStickers.get(position);

        // The tag lets code holding the view reach the bound sticker.
        holder.mStickerLayout.setTag(sticker);
        holder.mStickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is recorded before the listener runs, and the full rebind afterwards
                // moves the border to this row.
                mSelectedSticker = position;
                CameraStickersAdapter.this.listener.onItemClick(holder, position, null);
                notifyDataSetChanged();
            }
        });

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)holder.mStickerLayout.getLayoutParams();
        layoutParams.width = Math.round(mStickerItemWidth);
        // Height is the rounded width plus the rounded dpToPx(9.0F) value; with a width of 60 and
        // a converted value of 18 the item is 60 by 78.
        layoutParams.height = Math.round(mStickerItemWidth) + Math.round(DensityUtils.dpToPx(9.0F));
        holder.mStickerLayout.setLayoutParams(layoutParams);

        // the first item is the "remove sticker" entry
        if (position == 0 ) {
            holder.mStickerIconView.setBackgroundColor(Color.TRANSPARENT);
            holder.mStickerIconView.setImageResource(R.drawable.selector_camera_sticker_delete);
            holder.mStickerSignView.setVisibility(View.GONE);
        } else {
            // Real stickers get an opaque grey background behind the loaded icon and show their
            // sign image.
            holder.mStickerIconView.setBackgroundColor(0xFF878889);
            ImageLoader2.load(sticker.getIconUrl()).placeholder(R.drawable.camera_paster_default).into(holder.mStickerIconView);

            holder.mStickerSignView.setVisibility(View.VISIBLE);
            ImageLoader2.load(sticker.getSignUrl()).into(holder.mStickerSignView);
        }

        // Both branches set selection and border because holders are reused.
        if (mSelectedSticker == position) {
            holder.mStickerIconView.setSelected(true);
            holder.mStickerIconView.setShowBorder(true);
        } else {
            holder.mStickerIconView.setSelected(false);
            holder.mStickerIconView.setShowBorder(false);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_camera_sticker_item,
                parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(view);
        return viewHolder;
    }

    public void setFirst(JsonSPMixed sticker) {
        // Makes sure the remove entry exists so the pinned sticker can go to index 1.
        if (mStickers.isEmpty()) {
            mStickers.add(getEmptySticker());
        }

        // The first call inserts at 1 and shifts the rest right; later calls overwrite that slot,
        // so only one pinned sticker is kept.
        if (mFirstSticker == null) {
            mStickers.add(1, sticker);
        } else {
            mStickers.set(1, sticker);
        }

        mFirstSticker = sticker;
        // The pinned sticker becomes the highlighted one.
        mSelectedSticker = 1;

        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        mSelectedSticker = position;
        notifyDataSetChanged();
    }

    public void setStickerItemWidth(float itemWidth) {
        mStickerItemWidth = itemWidth;
    }

    /**
     * The supplied stickers are added after the remove entry and pinned sticker; a sticker present
     * in both places appears twice.
     */
    public void setStickers(List<JsonSPMixed> stickers) {
        mStickers.clear();
        mStickers.add(getEmptySticker());

        if (mFirstSticker != null) {
            mStickers.add(mFirstSticker);
        }
        mStickers.addAll(stickers);

        notifyDataSetChanged();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mStickerLayout;
        public RectImageView mStickerIconView;
        public ImageView mStickerSignView;

        public StickerViewHolder(View itemView) {
            super(itemView);

            this.mStickerLayout = (RelativeLayout) itemView.findViewById(R.id.sticker_item_layout);
            this.mStickerIconView = (RectImageView) itemView.findViewById(R.id.sticker_icon);
            this.mStickerSignView = (ImageView) itemView.findViewById(R.id.sign_img);
        }
    }
}
