/*
 * Shows a row of bitmaps in a RecyclerView, optionally followed by a trailing "add" cell whose
 * presence mIsShowAdd controls. addLast fills that slot with a bitmap and hides the cell,
 * setShowAdd removes that bitmap and brings the cell back, and clear returns to just the add cell.
 * Clicks go to a listener with the bitmap, or with null for the add cell or a re-click of a
 * selected last item. The selected position is drawn with a border and mask.
 */
package com.sina.weibocamera.ui.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.RectImageView;
import com.sina.weibocamera.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class BitmapAdapter extends RecyclerView.Adapter<BitmapAdapter.BitmapHolder> {
    private List<Bitmap> mBitmaps = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * -1 means nothing is selected.
     */
    private int mSelectedPosition = -1;
    private boolean mIsShowAdd = true;
    private float mItemWidth;

    public void add(Bitmap bitmap) {
        mBitmaps.add(bitmap);
        notifyDataSetChanged();
    }

    public void addLast(Bitmap bitmap) {
        // This is computed before the list changes. With the add cell shown the count is size + 1,
        // so this is the index the new bitmap takes; otherwise it is the index of the last bitmap
        // being replaced. Example: 3 bitmaps plus the add cell gives a count of 4 and a selection
        // of 3, where the new bitmap lands.
        mSelectedPosition = getItemCount() - 1;
        if (mIsShowAdd) {
            mIsShowAdd = false;
            mBitmaps.add(bitmap);
            notifyDataSetChanged();
        } else {
            // Once the add cell is gone, the last bitmap is the one addLast put there, so it is
            // replaced rather than appended to.
            mBitmaps.remove(mBitmaps.size() - 1);
            mBitmaps.add(bitmap);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mIsShowAdd = true;
        mBitmaps.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count includes one extra slot for the add cell when mIsShowAdd is true, and a null
        // list counts as empty.
        return mIsShowAdd ? mBitmaps == null ? 1 : mBitmaps.size() + 1 : mBitmaps == null ? 0 : mBitmaps.size();
    }

    public Bitmap getLastPositionBitmap() {
        return mIsShowAdd ? null : mBitmaps.get(mBitmaps.size() - 1);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public void onBindViewHolder(BitmapHolder holder, final int position) {
        if (holder != null) {
            holder.mReSelectView.setVisibility(View.INVISIBLE);
            // When shown, the add cell is always the final position, so every other position
            // equals its bitmap index.
            if (mIsShowAdd && position == getItemCount() - 1) {
                holder.mImageView.setImageResource(R.drawable.selector_video_edit_button_add_cover);
            } else {
                if (mBitmaps.get(position) == null) {
                    holder.mImageView.setImageResource(R.drawable.camera_paster_default);
                } else {
                    holder.mImageView.setImageBitmap(mBitmaps.get(position));
                }
                // The reselect icon marks the last item only when a bitmap has taken the add
                // cell's place.
                if (!mIsShowAdd && position == getItemCount() - 1) {
                    holder.mReSelectView.setVisibility(View.VISIBLE);
                }
            }
            // Highlighting goes only to the selected position, and never when the adapter holds
            // nothing but the add cell.
            if (mIsShowAdd && mBitmaps.size() == 0 || mSelectedPosition != position) {
                holder.mImageView.setBorderVisible(false);
                holder.mImageView.setMaskVisible(false);
            } else {
                holder.mImageView.setBorderVisible(true);
                holder.mImageView.setMaskVisible(true);
            }
            // The width comes from setItemWidth and is 0 until that is called.
            holder.mItemView.setLayoutParams(new RecyclerView.LayoutParams(Math.round(mItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && !TimeUtils.isFastClick()) {
                        // The add cell, or a second click on an already selected last bitmap,
                        // reports a null bitmap and keeps the selection. Any other cell becomes
                        // selected and passes its bitmap.
                        if (position == getItemCount() - 1 && (mIsShowAdd || mSelectedPosition == position)) {
                            mListener.onItemClick(position, null);
                        } else {
                            mSelectedPosition = position;
                            mListener.onItemClick(position, mBitmaps.get(position));
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public BitmapHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_photo_album, parent, false);
        return new BitmapHolder(view);
    }

    public void setItemWidth(float mItemWidth) {
        this.mItemWidth = mItemWidth;
    }

    public void setList(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.size() == 0) return;
        // Null or empty input leaves the current list alone. Otherwise the given list itself is
        // adopted, not copied, and a different previous list is emptied first, which also empties
        // it for anyone else holding it.
        if (mBitmaps != bitmaps) mBitmaps.clear();
        mBitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setSelected(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setShowAdd() {
        if (!mIsShowAdd) {
            mIsShowAdd = true;
            // This drops the bitmap that addLast put in place of the add cell.
            mBitmaps.remove(mBitmaps.size() - 1);
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Bitmap bitmap);
    }

    class BitmapHolder extends RecyclerView.ViewHolder {
        View mItemView;
        RectImageView mImageView;
        ImageView mReSelectView;

        BitmapHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mImageView = (RectImageView) itemView.findViewById(R.id.live_photo_image);
            mImageView.setStyle(1);
            mReSelectView = (ImageView) itemView.findViewById(R.id.re_select);
        }
    }
}
