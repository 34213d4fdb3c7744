/*
 * Lists image filters as RecyclerView cells, each with an icon, a coloured name label, an optional
 * badge and a tinted mask when selected. The filters come from ControllerHub in the constructor,
 * and badge types come from FilterInfoManager by filter id. The selected cell follows the
 * FastVideoProcess when one is set and otherwise the last filter clicked, with the Normal filter
 * as the default in both cases. Clicks record the filter and pass the holder and position to the
 * listener.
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
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.ControllerHub;
import com.sina.weibocamera.controller.FilterInfoManager;
import com.sina.weibocamera.model.json.JsonFilter;
import com.sina.weibocamera.ui.view.SquareImageView;
import com.weibo.fastimageprocessing.FastVideoProcess;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.filter.Normal;

import java.util.List;

public class VideoFiltersAdapter extends RecyclerView.Adapter<VideoFiltersAdapter.FilterViewHolder> {
    private Context mContext;
    private List<Filter> mFilters;
    private Filter mSelectedFilter;
    private ItemClickListener mOnItemClickListener;
    private float mFilterItemWidth;
    private FastVideoProcess mFastProcess;

    public VideoFiltersAdapter(Context context, ItemClickListener listener) {
        // The list is read once here, and the adapter keeps this reference for counting and
        // binding.
        mFilters = ControllerHub.getInstance().getFilters();
        mContext = context;
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        final Filter filter = mFilters.get(position);
        JsonFilter jsonFilter = FilterInfoManager.getInstance().getJsonFilter(filter.getId());
        if (jsonFilter != null) {
            // Tag "1" shows the new badge only while ControllerHub reports the filter unused, and
            // "2" and "3" always show their badges. Any other tag, or missing info, sets resource
            // 0 so a recycled holder does not keep an old badge.
            if ("1".equals(jsonFilter.tag_type) && !ControllerHub.getInstance().isFilterUsed(filter)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_new);
            } else if ("2".equals(jsonFilter.tag_type)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_hot);
            } else if ("3".equals(jsonFilter.tag_type)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_recommed);
            } else {
                holder.mFilterNewView.setImageResource(0);
            }
        } else {
            holder.mFilterNewView.setImageResource(0);
        }
        holder.mFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only records the filter and passes null as the listener's third
                // argument, so the highlight changes when rows are next bound.
                mSelectedFilter = filter;
                mOnItemClickListener.onItemClick(holder, position, null);
            }
        });
        holder.mFilterLayout.setLayoutParams(new RecyclerView.LayoutParams(Math.round(mFilterItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        // The icon is loaded from the filter's URL, with a placeholder shown until it arrives.
        com.garlavik.library.image.ImageLoader2.load(filter.getIconUrl()).placeholder(R.drawable.defaultpics_filter_200).into(holder.mFilterIconView);
        holder.mFilterNameView.setText(filter.getName());
        holder.mFilterNameView.setTextColor(Color.WHITE);
        holder.mFilterNameView.setBackgroundColor(filter.getNameBackgroundColor());
        boolean isSelected;
        // A set FastVideoProcess overrides the click-tracked selection: its used filter is matched
        // by id, or Normal is chosen if no filter is used yet.
        if (mFastProcess != null) {
            Filter usedFilter = mFastProcess.getUsedFilter();
            if (usedFilter != null) {
                isSelected = filter.getId() == usedFilter.getId();
            } else {
                isSelected = filter instanceof Normal;
            }
        } else {
            isSelected = mSelectedFilter != null ? mSelectedFilter.getId() == filter.getId() : filter instanceof Normal;
        }
        if (isSelected) {
            holder.mFilterLayout.setSelected(true);
            holder.mFilterMaskView.setVisibility(View.VISIBLE);
            int nameColor = filter.getNameBackgroundColor();
            // The mask uses the label colour at alpha 204 of 255, about 80% opaque; for example,
            // label 0xFF3366 gives a mask of 0xCCFF3366.
            holder.mFilterMaskView.setBackgroundColor(Color.argb(204, Color.red(nameColor),
                    Color.green(nameColor), Color.blue(nameColor)));
        } else {
            holder.mFilterLayout.setSelected(false);
            // Hiding the mask on unselected rows clears it from recycled holders.
            holder.mFilterMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vw_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * Once this is set, the highlighted cell follows the processor's used filter rather than
     * clicks in this adapter.
     */
    public void setFastProcess(FastVideoProcess fastProcess) {
        mFastProcess = fastProcess;
    }

    public void setFilterItemWidth(float filterItemWidth) {
        mFilterItemWidth = filterItemWidth;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mFilterLayout;
        public SquareImageView mFilterIconView;
        public TextView mFilterNameView;
        public ImageView mFilterMaskView;
        public ImageView mFilterNewView;

        public FilterViewHolder(View view) {
            super(view);
            mFilterLayout = (RelativeLayout) view.findViewById(R.id.filter_item_layout);
            mFilterIconView = (SquareImageView) view.findViewById(R.id.filter_icon);
            mFilterNameView = (TextView) view.findViewById(R.id.filter_name);
            mFilterMaskView = (ImageView) view.findViewById(R.id.filter_mask);
            mFilterNewView = (ImageView) view.findViewById(R.id.filter_new);
        }
    }
}
