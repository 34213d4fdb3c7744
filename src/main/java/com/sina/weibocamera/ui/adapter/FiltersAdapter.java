/*
 * Feeds the edit screen's filter strip from FilterController's filter list, one row per filter
 * with no leading tools row. Each bind draws the icon, the name and a tag badge from FilterCache.
 * It highlights the row whose id matches the filter in use in the FastImageProcessing given
 * through setFastImageProcessing, which has to be set before rows bind. Taps go to the
 * ItemClickListener with the row position, and setFilterItemWidth supplies the row width.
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
import com.sina.weibocamera.controller.FilterCache;
import com.sina.weibocamera.controller.FilterController;
import com.sina.weibocamera.model.json.JsonFilter;
import com.sina.weibocamera.ui.view.SquareImageView;
import com.weibo.fastimageprocessing.FastImageProcessing;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.filter.Normal;

import java.util.List;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.FilterViewHolder> {
    /**
     * Taken once at construction; adapter positions index this list directly.
     */
    private List<Filter> mFilters = FilterController.getInstance().getFilters();
    private Context mContext;
    private float mFilterItemWidth;
    private ItemClickListener mOnItemClickListener;
    private FastImageProcessing mFastImageProcessing;

    public FiltersAdapter(Context context, ItemClickListener listener) {
        mContext = context;
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder viewHolder, final int position) {
        final Filter filter = mFilters.get(position);

        // tag_type "1" shows its badge only until the filter has been seen, "2" and "3" always
        // show theirs, and anything else or a missing cache entry clears the image with resource 0
        // so a reused holder loses an old badge.
        JsonFilter jsonFilter = FilterCache.getInstance().getJsonFilter(filter.getId());
        if (jsonFilter != null) {
            if ("1".equals(jsonFilter.tag_type) && !FilterController.getInstance().hasSeenFilter(filter)) {
                viewHolder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_new);
            } else if ("2".equals(jsonFilter.tag_type)) {
                viewHolder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_hot);
            } else if ("3".equals(jsonFilter.tag_type)) {
                viewHolder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_recommed);
            } else {
                viewHolder.mFilterNewView.setImageResource(0);
            }
        } else {
            viewHolder.mFilterNewView.setImageResource(0);
        }

        viewHolder.mFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at this bind, with no extra data.
                mOnItemClickListener.onItemClick(viewHolder, position, null);
            }
        });

        // Width is rounded to whole pixels, so 72.6 becomes 73; height wraps the content.
        viewHolder.mFilterLayout.setLayoutParams(new RecyclerView.LayoutParams(Math.round(mFilterItemWidth), RecyclerView.LayoutParams.WRAP_CONTENT));

        ImageLoader2.load(filter.getIconUrl()).placeholder(R.drawable.defaultpics_filter_200).into(viewHolder.mFilterIconView);
        
        viewHolder.mFilterNameView.setText(filter.getName());
        viewHolder.mFilterNameView.setTextColor(Color.WHITE);
        viewHolder.mFilterNameView.setBackgroundColor(filter.getNameBackgroundColor());
        
        // Filters are matched by id rather than by reference, so a different object for the same
        // filter still counts as selected; when no filter is in use, the Normal entry is
        // highlighted instead.
        boolean isSelectedFilter = false;

        Filter usedFilter = mFastImageProcessing.getUsedFilter();
        if (usedFilter != null) {
            if (filter.getId() == usedFilter.getId()) {
                isSelectedFilter = true;
            }
        } else if (filter instanceof Normal) {
            isSelectedFilter = true;
        }

        if (isSelectedFilter) {
            viewHolder.mFilterLayout.setSelected(true);
            viewHolder.mFilterMaskView.setVisibility(View.VISIBLE);

            int nameBackgroundColor = filter.getNameBackgroundColor();
            // Alpha 204 of 255 keeps the name background's color at about 80 percent opacity.
            viewHolder.mFilterMaskView.setBackgroundColor(Color.argb(204, Color.red(nameBackgroundColor), Color.green(nameBackgroundColor), Color.blue(nameBackgroundColor)));
        } else {
            // Unselected rows reset selection and overlay because holders are reused.
            viewHolder.mFilterLayout.setSelected(false);
            viewHolder.mFilterMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_filter_item,
                parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(view);
        return viewHolder;
    }

    public void setFastImageProcessing(FastImageProcessing fastImageProcessing) {
        this.mFastImageProcessing = fastImageProcessing;
    }

    public void setFilterItemWidth(float itemWidth) {
        mFilterItemWidth = itemWidth;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mFilterLayout;
        public SquareImageView mFilterIconView;
        public TextView mFilterNameView;
        public ImageView mFilterMaskView;
        public ImageView mFilterNewView;

        public FilterViewHolder(View itemView) {
            super(itemView);

            this.mFilterLayout = (RelativeLayout) itemView.findViewById(R.id.filter_item_layout);
            this.mFilterIconView = (SquareImageView) itemView.findViewById(R.id.filter_icon);
            this.mFilterNameView = (TextView) itemView.findViewById(R.id.filter_name);
            this.mFilterMaskView = (ImageView) itemView.findViewById(R.id.filter_mask);
            this.mFilterNewView = (ImageView) itemView.findViewById(R.id.filter_new);
        }
    }
}
