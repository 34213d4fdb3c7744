/*
 * Binds a fixed menu of processing types, with labels and icons taken from two parallel resource
 * arrays, one row per label. The row whose position equals mCurrentSelectedItem, which starts at
 * 1, has its icon area put in the selected state. A tap or setCurrentSelectedItem notifies the
 * ItemClickListener first, then stores the new index and redraws every row. The programmatic path
 * also scrolls to the row. setItemWidth must run before rows are created, because each new row
 * takes that width.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;

/**
 * 功能描述: 显示优化中的类型选择
 */

public class ImageProcessingMenuAdapter extends RecyclerView.Adapter<ImageProcessingMenuAdapter.MenuHolder> {

    private ItemClickListener mListener;

    public class MenuHolder extends RecyclerView.ViewHolder {

        public TextView mText;
        public ImageView mImage;
        public LinearLayout mIconArea;


        public MenuHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.menu_item_text);
            mImage = (ImageView) itemView.findViewById(R.id.menu_item_image);
            mIconArea = (LinearLayout) itemView.findViewById(R.id.menu_item_icon_area);
        }
    }

    // 当前选中的item的索引
    private int mCurrentSelectedItem = 1;

    // menu名称
    private TypedArray menuName;

    // menu图标
    private TypedArray menuSrc;

    // ItemWidth
    private float mItemWidth;

    /**
     * Used only to scroll in setCurrentSelectedItem, and its layout manager must be a
     * LinearLayoutManager for the cast there.
     */
    private RecyclerView mRecyclerView;

    public ImageProcessingMenuAdapter(RecyclerView recyclerView, Context context) {
        mRecyclerView = recyclerView;
        menuName = context.getResources().obtainTypedArray(R.array.image_processing_menus);
        menuSrc = context.getResources().obtainTypedArray(R.array.image_processing_icon);
    }

    public int getCurrentSelectedItem() {
        return mCurrentSelectedItem;
    }

    @Override
    public int getItemCount() {
        // The count follows the names array, and the icons array is read at the same index.
        return menuName == null ? 0 : menuName.length();
    }

    @Override
    public void onBindViewHolder(final MenuHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, leaving the row bound only up to
        // the failing step.
        try {

            holder.mText.setText(menuName.getString(position));
            holder.mIconArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener is told before the index changes, so it can still read the
                        // previous selection through getCurrentSelectedItem.
                        mListener.onItemClick(holder, position, null);
                    }
                    mCurrentSelectedItem = position;
                    // Redraws all rows rather than only the old and new ones.
                    notifyDataSetChanged();
                }
            });

            if (mCurrentSelectedItem == position) {
                holder.mIconArea.setSelected(true);
            } else {
                holder.mIconArea.setSelected(false);
            }
            holder.mImage.setImageResource(menuSrc.getResourceId(position, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vw_camera_menu_item, viewGroup, false);
        // The width is mItemWidth rounded, so 135.6 gives 136. It is 0 if setItemWidth was never
        // called.
        view.setLayoutParams(new AbsListView.LayoutParams(Math.round(mItemWidth), ViewGroup.LayoutParams.MATCH_PARENT));
        return new MenuHolder(view);
    }

    public void setCurrentSelectedItem(int currentSelectedItem) {
        if (mListener != null) {
            // Passes a null holder, so listeners must handle that for programmatic selection.
            mListener.onItemClick(null, currentSelectedItem, null);
        }
        mCurrentSelectedItem = currentSelectedItem;
        // Scrolls so the chosen row sits at the start edge with zero offset.
        if (mRecyclerView != null) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(currentSelectedItem, 0);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    public void setItemWidth(float itemWidth) {
        mItemWidth = itemWidth;
    }
}
