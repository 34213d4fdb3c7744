/*
 * Binds FilterExt entries, taken from FilterManager2 when the adapter is built, to RecyclerView
 * items that each show a circular icon, a name, a corner badge and a selection mask. The badge
 * comes from looking the filter up by id among FilterManager's JSON filters. The highlighted item
 * comes from the processor passed to setFastProcess, or from the last tapped item when no
 * processor was set. Taps store the tapped filter and then notify the OnFilterItemListener given
 * at construction. setFilterItemWidth should be called before items bind, because every bind sizes
 * its item from that width.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;

import java.util.List;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.FilterViewHolder> {

    /**
     * Filter entries in display order; bind positions and clicks index into this list, which is
     * the one FilterManager2 returned and is never replaced.
     */
    private List<FilterExt> mFilters;

    private OnFilterItemListener mOnItemClickListener;

    /**
     * Processor whose main filter decides which item is highlighted; while it is null,
     * mSelectedFilter decides instead.
     */
    private com.sina.weibocamera.camerakit.process.FilterManager mFastProcess;

    /**
     * Item width in pixels, rounded on each bind; it stays 0 until setFilterItemWidth is called,
     * so items bound before that get zero width.
     */
    private float mFilterItemWidth;
    /**
     * Filter from the most recent tap; it only affects highlighting when no processor has been
     * set.
     */
    private FilterExt mSelectedFilter;

    public FiltersAdapter(Context context, OnFilterItemListener listener) {
        mFilters = FilterManager2.getInstance().getFilterListOne();
        mOnItemClickListener = listener;
    }

    public void setFastProcess(com.sina.weibocamera.camerakit.process.FilterManager mProcessor) {
        this.mFastProcess = mProcessor;
    }

    public void setFilterItemWidth(float width) {
        this.mFilterItemWidth = width;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vw_filter_item, parent, false);
        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        final FilterExt filterExt = mFilters.get(position);
        // The badge needs the JSON entry for this id; with no entry the badge image is cleared.
        JsonFilter jsonFilter = FilterManager.getInstance().findFilter(filterExt.getId());
        if (jsonFilter != null) {
            // Tag "1" shows the new badge unless FilterManager2 reports its tag as hidden for this
            // filter; tags "2" and "3" show the hot and recommend badges. Any other tag, including
            // null, clears the image with resource 0, which a recycled holder needs so it does not
            // keep a previous item's badge.
            if ("1".equals(jsonFilter.tag_type) && !FilterManager2.getInstance().isFilterTagHidden(filterExt)) {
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
        // The filter is recorded before the listener runs, so a rebind triggered by the listener
        // highlights it when no processor is set. The position passed is the one captured at bind
        // time.
        holder.mFilterLayout.setOnClickListener(v -> {
            mSelectedFilter = filterExt;
            mOnItemClickListener.onItemClick(holder, position, null);
        });

        // New params are built on every bind: a width of 90.6 becomes 91 pixels, and the height
        // wraps the content.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                Math.round(mFilterItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.mFilterLayout.setLayoutParams(lp);

        ImageLoader2.load(filterExt.getIcon())
                .mode(ImageLoader2.MODE_CIRCLE)
                .placeholder(R.drawable.defaultpics_filter_200)
                .into(holder.mFilterIconView);

        holder.mFilterNameView.setText(filterExt.getName());

        boolean isCurrentFilter = false;

        // With a processor, this item's id is compared with its main filter's id; if the processor
        // has no main filter, the FilterManager.OriginalFilterExt entry counts as current.
        if (mFastProcess != null) {
            FilterExt mainFilter = mFastProcess.getMainFilter();
            if (mainFilter != null) {
                isCurrentFilter = (filterExt.getId() == mainFilter.getId());
            } else if (filterExt instanceof FilterManager.OriginalFilterExt){
                isCurrentFilter = true;
            }
        } else {
            // Without a processor, the last tapped filter wins by id; before any tap, the
            // OriginalFilterExt entry is highlighted.
            if (mSelectedFilter != null) {
                isCurrentFilter = mSelectedFilter.getId() == filterExt.getId();
            } else {
                isCurrentFilter = filterExt instanceof FilterManager.OriginalFilterExt;
            }
        }
        // Both branches set the selected state and the mask visibility, so a recycled holder drops
        // the previous item's highlight.
        if (isCurrentFilter) {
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
     * Holds the five child views found by id in vw_filter_item; the casts require them to be a
     * RelativeLayout, three ImageViews and a TextView.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mFilterLayout;
        public ImageView mFilterIconView;
        public ImageView mFilterMaskView;
        public ImageView mFilterNewView;
        public TextView mFilterNameView;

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
