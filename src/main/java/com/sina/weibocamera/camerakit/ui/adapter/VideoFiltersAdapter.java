/*
 * Shows the filter list from FilterManager2 as a horizontal RecyclerView strip of fixed-width
 * items with icon, name, a tag badge and a selection mask. Each bind looks up the filter's JSON
 * entry in FilterManager to pick the badge. Tapping an item stores it as selected, rebinds all
 * rows so only that item shows the mask, and then calls the OnFilterItemListener.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;

import java.util.List;

public class VideoFiltersAdapter extends RecyclerView.Adapter<VideoFiltersAdapter.FilterViewHolder> {

    private OnFilterItemListener mListener;

    /**
     * Width in pixels for each item, rounded at bind time.
     */
    private float mItemWidth;

    public VideoFiltersAdapter(OnFilterItemListener listener, float itemWidth) {
        mListener = listener;
        mItemWidth = itemWidth;
    }


    /**
     * Starts at 0, so the first filter shows as selected until setSelectPosition is called.
     */
    private int mSelectPosition;

    /**
     * Rebinds every row, because both the old and the new selection must update their mask.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Field initializers run before the constructor body, so the list is fetched when the adapter
     * is created, whatever the textual order.
     */
    private List<FilterExt> mFilters = FilterManager2.getInstance().getFilterListTwo();

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vw_camera_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        final FilterExt filter = mFilters.get(position);
        // A filter with no JSON entry gets no badge.
        JsonFilter jsonFilter = FilterManager.getInstance().findFilter(filter.getId());
        if (jsonFilter != null) {
            // Tag type "1" shows the new badge only while FilterManager2 does not report that
            // filter's tag as hidden; a hidden "1" falls through to the later checks and ends with
            // no badge.
            if ("1".equals(jsonFilter.tag_type) && !FilterManager2.getInstance().isFilterTagHidden(filter)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_new);
            } else if ("2".equals(jsonFilter.tag_type)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_hot);
            } else if ("3".equals(jsonFilter.tag_type)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_recommed);
            } else {
                // Resource 0 clears any badge left from a recycled row.
                holder.mFilterNewView.setImageResource(0);
            }
        } else {
            holder.mFilterNewView.setImageResource(0);
        }
        // Selection is updated before the listener runs, so the listener sees the strip already
        // marked with the new position.
        holder.mFilterLayout.setOnClickListener(v -> {
            setSelectPosition(position);
            // The position is the one captured at bind time, and the payload argument is always
            // null here.
            mListener.onItemClick(holder, position, null);
        });
        //设置Item宽度
        holder.mFilterLayout.setLayoutParams(new RecyclerView.LayoutParams(Math.round(mItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Icons load as circles, with a default filter image shown until the load finishes.
        com.garlavik.library.image.ImageLoader2.load(filter.getIcon()).mode(com.garlavik.library.image.ImageLoader2.MODE_CIRCLE)
                .placeholder(R.drawable.defaultpics_filter_200)
                .into(holder.mFilterIconView);
        holder.mFilterNameView.setText(filter.getName());
        // Both branches set selected state and mask visibility, so recycled holders never keep a
        // stale highlight.
        if (mSelectPosition == position) {
            holder.mFilterLayout.setSelected(true);
            holder.mFilterMaskView.setVisibility(View.VISIBLE);
        } else {
            holder.mFilterLayout.setSelected(false);
            holder.mFilterMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    /**
     * Caches the five child views of the item layout, looked up once per holder.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mFilterLayout;
        public ImageView mFilterIconView;
        public TextView mFilterNameView;
        public ImageView mFilterMaskView;
        public ImageView mFilterNewView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            mFilterLayout = (RelativeLayout) itemView.findViewById(R.id.filter_item_layout);
            mFilterIconView = (ImageView) itemView.findViewById(R.id.filter_icon);
            mFilterNameView = (TextView) itemView.findViewById(R.id.filter_name);
            mFilterMaskView = (ImageView) itemView.findViewById(R.id.filter_mask);
            mFilterNewView = (ImageView) itemView.findViewById(R.id.filter_new);
        }
    }
}
