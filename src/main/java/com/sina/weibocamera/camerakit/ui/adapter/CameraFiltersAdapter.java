/*
 * Binds ToolFilterManager's camera filter list into a strip of equally wide items, with one item
 * highlighted. The list is read from the singleton on every bind and count, so the adapter holds
 * no copy of it. Clicks go to the listener with the holder, the current adapter position and the
 * filter. setSelectPosition moves the highlight by rebinding only the two affected rows.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;

/**
 * The camera's filter strip: ToolFilterManager's camera filters, each item itemWidth wide, the
 * selected one highlighted.
 */
public class CameraFiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.FilterViewHolder> {

    private final IRecycleViewItemClickListener mListener;
    private final float mItemWidth;
    /**
     * Starts at 0, so the first filter is highlighted until setSelectPosition is called.
     */
    private int mSelectPosition;

    public CameraFiltersAdapter(IRecycleViewItemClickListener listener, float itemWidth) {
        mListener = listener;
        mItemWidth = itemWidth;
    }

    public void setSelectPosition(int position) {
        int old = mSelectPosition;
        mSelectPosition = position;
        // Both the old and the new row are rebound; when they are the same row, it is rebound
        // twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    @Override
    public FiltersAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vw_filter_item, parent, false);
        return new FiltersAdapter.FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FiltersAdapter.FilterViewHolder holder, int position) {
        final FilterExt filter = ToolFilterManager.getInstance().getCameraFilters().get(position);
        // The width is rounded to whole pixels, so 93.6 becomes 94.
        holder.mFilterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                Math.round(mItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        // getAdapterPosition is read at click time, so a row that moved since binding reports
        // where it is now.
        holder.mFilterLayout.setOnClickListener(v -> mListener.onItemClick(holder, holder.getAdapterPosition(), filter));
        // Clears any badge a recycled holder kept from its last binding.
        holder.mFilterNewView.setImageResource(0);
        ImageLoader2.load(filter.getIcon())
                .mode(ImageLoader2.MODE_CIRCLE)
                .placeholder(R.drawable.defaultpics_filter_200)
                .into(holder.mFilterIconView);
        holder.mFilterNameView.setText(filter.getName());
        boolean selected = position == mSelectPosition;
        holder.mFilterLayout.setSelected(selected);
        holder.mFilterMaskView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return ToolFilterManager.getInstance().getCameraFilters().size();
    }
}
