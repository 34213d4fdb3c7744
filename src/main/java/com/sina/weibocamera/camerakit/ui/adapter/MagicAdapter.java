/*
 * Fills a strip of magic templates from FilterManager2's list and marks the one the processor
 * currently uses. The list is taken once in the constructor. setFastImageProcessing supplies the
 * processor whose getMaskFilter decides the highlight, and setMagicItemWidth supplies the item
 * width; both are read at bind time and neither triggers a rebind.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.manager.MagicFilterManager;
import com.sina.weibocamera.camerakit.process.FilterManager;

import java.util.List;

/**
 * Adapter for the magic template strip: FilterManager2's template list, the one in use highlighted
 * (the original entry when no template is set).
 */
public class MagicAdapter extends RecyclerView.Adapter<FiltersAdapter.FilterViewHolder> {

    private List<MagicFilterManager.TemplateFilter> mTemplates;
    private OnFilterItemListener mOnItemClickListener;
    private FilterManager mProcessor;
    /**
     * Zero until setMagicItemWidth is called, and a rounded zero gives zero-wide items, so the
     * width must be set before the first bind.
     */
    private float mItemWidth;

    public MagicAdapter(Context context, OnFilterItemListener listener) {
        mTemplates = FilterManager2.getInstance().getAdjusterItems();
        mOnItemClickListener = listener;
    }

    public void setFastImageProcessing(FilterManager processor) {
        // Rows aren't refreshed here; the highlight follows the new processor on their next bind.
        mProcessor = processor;
    }

    public void setMagicItemWidth(float width) {
        mItemWidth = width;
    }

    @Override
    public FiltersAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vw_filter_item, parent, false);
        return new FiltersAdapter.FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FiltersAdapter.FilterViewHolder holder, final int position) {
        MagicFilterManager.TemplateFilter template = mTemplates.get(position);
        // The listener gets the position captured at bind time and no filter, so it has to look
        // the template up in the same list itself.
        holder.mFilterLayout.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder, position, null));
        holder.mFilterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                Math.round(mItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.mFilterNewView.setImageResource(0);
        ImageLoader2.load(template.getIcon())
                .mode(ImageLoader2.MODE_CIRCLE)
                .placeholder(R.drawable.defaultpics_filter_200)
                .into(holder.mFilterIconView);
        holder.mFilterNameView.setText(template.getName());

        boolean current;
        // Templates are compared by reference with the processor's mask filter.
        MagicFilterManager.TemplateFilter used = mProcessor == null ? null : mProcessor.getMaskFilter();
        if (used != null) {
            current = used == template;
        } else {
            // With no processor, or no mask set, the OriginalFilter entries are highlighted
            // instead.
            current = template instanceof MagicFilterManager.OriginalFilter;
        }
        holder.mFilterLayout.setSelected(current);
        holder.mFilterMaskView.setVisibility(current ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mTemplates.size();
    }
}
