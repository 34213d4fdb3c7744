/*
 * Shows up to nine picked photos as a strip of thumbnails, followed by an add button while fewer
 * than nine photos are held. The photo list is a local copy that update refreshes from
 * PhotoManager. Thumbnails come from BitmapCache at bind time, and notifyItemImageChanged pushes a
 * newly ready bitmap straight into a visible row. One index, mCurrentSelected, marks the
 * highlighted photo. Taps and selectItem move that index, redraw the old and new rows, and report
 * the position and the photo's hash to the OnItemSelectListener.
 */
package com.sina.weibocamera.ui.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.PhotoManager;
import com.sina.weibocamera.model.json.JsonPublishPhoto;
import com.sina.weibocamera.ui.view.RectImageView;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.cache.BitmapCache;

import java.util.ArrayList;

public class ImageProcessingImageAdapter extends RecyclerView.Adapter<ImageProcessingImageAdapter.ImageHolder> {

    public static final int MAX_ITEM = 9;   // 最多9张图

    // 数据
    private ArrayList<JsonPublishPhoto> mDatas;

    // 当前选中的图片索引
    private int mCurrentSelected;

    // 单击事件监听
    private OnItemSelectListener mListener;

    /**
     * 单击事件监听接口
     */
    public interface OnItemSelectListener {
        /**
         * 添加按钮单击事件
         */
        void onAddClick();

        /**
         * Item单击事件
         *
         * @param pos  索引位置
         * @param hash 照片对应的Hash值
         */
        void onItemSelected(int pos, String hash);
    }

    public ImageProcessingImageAdapter() {
        mDatas = new ArrayList<>();
        // Selection starts on the first photo even while the list is still empty.
        mCurrentSelected = 0;
    }

    /**
     * 获取数据数量
     */
    public int getDataSize() {
        return mDatas.size();
    }

    @Override
    public int getItemCount() {
        // One extra row for the add button while below the cap. For example, 3 photos give 4 rows,
        // and 9 photos give 9 rows with no add button.
        return (mDatas.size() < MAX_ITEM) ? (mDatas.size() + 1) : MAX_ITEM;
    }

    /**
     * 更新Item的图片
     *
     * @param recyclerView 列表
     * @param photo        照片数据
     * @param bitmap       展示的图片
     */
    public void notifyItemImageChanged(RecyclerView recyclerView, JsonPublishPhoto photo, Bitmap bitmap) {
        // indexOf matches by equals. When the photo's row is not laid out, the holder is null and
        // the row picks up its image on its next bind from BitmapCache.
        ImageHolder holder = (ImageHolder) recyclerView.findViewHolderForAdapterPosition(mDatas.indexOf(photo));
        if (holder != null) {
            holder.mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {

        // Positions below the photo count are photos, and the one position past them is the add
        // button.
        if (position < mDatas.size()) {
            // 正常Item
            if (position == mCurrentSelected) {  // 当前选中的
                holder.mImageView.setShowBorder(true);
                holder.mImageView.setShowFill(false);
                holder.mIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mImageView.setShowBorder(false);
                holder.mImageView.setShowFill(true);
                holder.mIcon.setVisibility(View.INVISIBLE);
            }
            holder.mImageView.setImageBitmap(BitmapCache.getInstance().getBitmap(mDatas.get(position)));
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Quick repeated taps are dropped. The whole handler also does nothing
                        // while no listener is set, so a tap cannot change the selection without
                        // one.
                        if (!CommonUtils.isFastClick()) {
                            // Reads the position at tap time rather than the bound one, because
                            // rows may have shifted since binding.
                            int pos = holder.getAdapterPosition();
                            // Both the previous and the new row are redrawn so only one row keeps
                            // the selected style. Tapping the already selected photo skips the
                            // redraw but still reports to the listener.
                            if (pos != mCurrentSelected) {
                                notifyItemChanged(mCurrentSelected);
                                mCurrentSelected = pos;
                                notifyItemChanged(mCurrentSelected);
                            }
                            mListener.onItemSelected(pos, mDatas.get(pos).getHashCodeToHold());
                        }
                    }
                }
            });
        } else {
            // 添加按钮Item
            holder.mImageView.setImageResource(R.drawable.selector_process_pic_add);
            holder.mImageView.setShowFill(false);
            holder.mImageView.setShowBorder(false);
            holder.mIcon.setVisibility(View.INVISIBLE);
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAddClick();
                    }
                }
            });
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_process_image, viewGroup, false);
        return new ImageHolder(view);
    }

    /**
     * 选中某个Item
     */
    public void selectItem(int pos) {
        // The listener hears only in-range positions, but the index update and redraw below run
        // for any pos, so an out-of-range value leaves no photo highlighted.
        if (mListener != null) {
            if (pos >= 0 && pos < mDatas.size()) {
                mListener.onItemSelected(pos, mDatas.get(pos).getHashCodeToHold());
            }
        }
        notifyItemChanged(mCurrentSelected);
        mCurrentSelected = pos;
        notifyItemChanged(mCurrentSelected);
    }

    /**
     * Caches one row's thumbnail view and selection icon so binding does no lookups.
     */
    class ImageHolder extends RecyclerView.ViewHolder {

        RectImageView mImageView;

        ImageView mIcon;


        public ImageHolder(View itemView) {
            super(itemView);
            mImageView = (RectImageView) itemView.findViewById(R.id.process_image);
            mImageView.setStyle(2);

            mIcon = (ImageView) itemView.findViewById(R.id.process_image_icon);
        }
    }

    /**
     * 设置Item点击事件监听器
     */
    public void setOnItemClickListener(OnItemSelectListener listener) {
        mListener = listener;
    }


    /**
     * 更新数据
     *
     * @param forceRefresh 是否强制刷新，false表示是添加数据并增量刷新
     */
    public void update(boolean forceRefresh) {
        // The row count must be read before the list is replaced so the incremental notices know
        // where the old rows ended.
        int oldCount = getItemCount();
        mDatas.clear();
        mDatas.addAll(PhotoManager.getInstance().getPhotos());

        // The incremental path only marks the old add-button row and the tail, so anything other
        // than appended photos needs the full refresh.
        if (forceRefresh) {
            notifyDataSetChanged();
        } else {
            // The add button's row now holds the first new photo, and the rows after it are new.
            notifyItemChanged(oldCount - 1);
            // Example: 2 photos gave 3 rows. Adding 2 makes 4 photos and 5 rows, so row 2 is
            // redrawn and 2 rows are inserted from position 3.
            notifyItemRangeInserted(oldCount, getItemCount() - oldCount);
        }
    }
}
