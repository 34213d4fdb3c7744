/*
 * Feeds the camera screen's horizontal strip: position 0 is a tools row with beautify, vague and
 * mask buttons, and each later position shows one filter from FilterController's camera filter
 * list, shifted by one. Filter rows read the filter in use from the CameraFastImageProcessing
 * given to setCameraFastImageProcessing, so that object has to be set before they bind, and take
 * their width from setFilterItemWidth. Tool state lives in mLevel, mUsedVague and mUsedMask: the
 * setters change it and rebind every row, while taps on the tools row write the two flags directly
 * and report them through ToolSelectedListener. Filter taps go to the ItemClickListener with the
 * adapter position.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.FilterCache;
import com.sina.weibocamera.controller.FilterController;
import com.sina.weibocamera.model.json.JsonFilter;
import com.sina.weibocamera.ui.view.SquareImageView;
import com.weibo.fastimageprocessing.CameraFastImageProcessing;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.filter.Normal;

import java.util.List;

public class CameraFiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TOOLS = 0;
    private static final int TYPE_FILTERS = 1;
    /**
     * Taken once when the adapter is built and never reassigned here, so the strip always follows
     * whatever this list reference holds at bind time.
     */
    private List<Filter> mFilters = FilterController.getInstance().getCameraFilters();
    private Context mContext;
    private float mFilterItemWidth;
    private ItemClickListener mListener;
    private ToolSelectedListener mIToolSelected;
    private CameraFastImageProcessing mCameraFastImageProcessing;
    /**
     * Callbacks from the tools row; the vague and mask callbacks carry the new on/off state, while
     * the beautify one only reports the tap.
     */
    public interface ToolSelectedListener{
        void onBeautifySelected();

        void onVagueChanged(boolean selected);

        void onMaskChanged(boolean selected);
    }

    /**
     * Beautify level shown as text on the tools row; any non-zero value marks the beautify button
     * selected, and it starts at 2.
     */
    private int mLevel = 2;
    private boolean mUsedVague;
    private boolean mUsedMask;

    public CameraFiltersAdapter(Context context, ItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the tools row at position 0, so 5 filters give 6 items.
        return mFilters.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOOLS : TYPE_FILTERS;
    }

    /**
     * True only when vague and mask are both on, whereas isUsedMaskOrVague needs just one of them.
     */
    public boolean isUsedMaskAndVague() {
        return mUsedVague && mUsedMask;
    }

    public boolean isUsedMaskOrVague() {
        return mUsedVague || mUsedMask;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_TOOLS:
                ToolsViewHolder toolsViewHolder = (ToolsViewHolder) viewHolder;
                // Every bind restores the tools row from the adapter fields, so the rebind after a
                // setter shows the new values.
                toolsViewHolder.mCameraMask.setSelected(mUsedMask);
                toolsViewHolder.mCameraVague.setSelected(mUsedVague);

                toolsViewHolder.mBeautifyLevel.setText(String.valueOf(mLevel));
                toolsViewHolder.mCameraBeauty.setSelected(mLevel != 0);
                break;
            case TYPE_FILTERS:
                FilterViewHolder filterViewHolder = (FilterViewHolder) viewHolder;

                // Filter positions start one past the tools row, so position 1 maps to filter
                // index 0.
                final Filter filter = mFilters.get(position - 1);

                // Badges come from cached metadata: tag_type "1" shows its badge only until the
                // filter has been seen, "2" and "3" always show theirs, and any other value or a
                // missing entry clears the image with resource 0 so a reused holder loses an old
                // badge.
                JsonFilter jsonFilter = FilterCache.getInstance().getJsonFilter(filter.getId());
                if (jsonFilter != null) {
                    if ("1".equals(jsonFilter.tag_type) && !FilterController.getInstance().hasSeenFilter(filter)) {
                        filterViewHolder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_new);
                    } else if ("2".equals(jsonFilter.tag_type)) {
                        filterViewHolder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_hot);
                    } else if ("3".equals(jsonFilter.tag_type)) {
                        filterViewHolder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_recommed);
                    } else {
                        filterViewHolder.mFilterNewView.setImageResource(0);
                    }
                } else {
                    filterViewHolder.mFilterNewView.setImageResource(0);
                }

                // The click reports the position captured at this bind and passes no extra data.
                filterViewHolder.mFilterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(viewHolder, position, null);
                    }
                });

                // Width is the float from setFilterItemWidth rounded to whole pixels, so 72.6
                // becomes 73; height wraps the content.
                filterViewHolder.mFilterLayout.setLayoutParams(new AbsListView.LayoutParams(Math.round(mFilterItemWidth), AbsListView.LayoutParams.WRAP_CONTENT));

                ImageLoader2.load(filter.getIconUrl()).placeholder(R.drawable.defaultpics_filter_200).into(filterViewHolder.mFilterIconView);

                filterViewHolder.mFilterNameView.setText(filter.getName());
                filterViewHolder.mFilterNameView.setTextColor(Color.WHITE);
                filterViewHolder.mFilterNameView.setBackgroundColor(filter.getNameBackgroundColor());

                // The used filter is matched by reference; the Normal entry also counts as
                // selected when nothing is in use or when any Normal instance is in use.
                Filter usedFilter = mCameraFastImageProcessing.getUsedFilter();
                if (filter == usedFilter || (filter instanceof Normal && usedFilter == null) || (filter instanceof Normal && usedFilter instanceof Normal)) {
                    filterViewHolder.mFilterLayout.setSelected(true);
                    filterViewHolder.mFilterMaskView.setVisibility(View.VISIBLE);

                    int nameBackgroundColor = filter.getNameBackgroundColor();
                    // The overlay keeps the name background's red, green and blue but sets alpha
                    // to 204 of 255, about 80 percent opaque.
                    filterViewHolder.mFilterMaskView.setBackgroundColor(Color.argb(204, Color.red(nameBackgroundColor), Color.green(nameBackgroundColor), Color.blue(nameBackgroundColor)));
                } else {
                    // Unselected rows reset both selection and overlay because holders are reused
                    // across positions.
                    filterViewHolder.mFilterLayout.setSelected(false);
                    filterViewHolder.mFilterMaskView.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Handles the two row types from getItemViewType, each inflating its own layout without
        // attaching it to the parent.
        switch (viewType) {
            case TYPE_TOOLS:
                View toolView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_camera_tool_item,
                        parent, false);
                viewHolder = new ToolsViewHolder(toolView);
                break;
            case TYPE_FILTERS:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_camera_filter_item,
                        parent, false);
                viewHolder = new FilterViewHolder(view);
                break;
        }
        return viewHolder;
    }

    public void setCameraFastImageProcessing(CameraFastImageProcessing cameraFastImageProcessing) {
        mCameraFastImageProcessing = cameraFastImageProcessing;
    }

    public void setFilterItemWidth(float itemWidth) {
        mFilterItemWidth = itemWidth;
    }

    public void setIToolSelected(ToolSelectedListener IToolSelected) {
        this.mIToolSelected = IToolSelected;
    }

    /**
     * Changing any tool state rebinds every row, which refreshes the tools row from the fields.
     */
    public void setUsedBeautify(int level) {
        mLevel = level;
        notifyDataSetChanged();
    }

    public void useMask(boolean usedMask) {
        mUsedMask = usedMask;
        notifyDataSetChanged();
    }

    public void useVague(boolean usedVague) {
        mUsedVague = usedVague;
        notifyDataSetChanged();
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

    /**
     * Not static because its click handlers write the adapter's vague and mask flags and read its
     * listener.
     */
    public class ToolsViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mCameraBeauty;
        public RelativeLayout mCameraVague;
        public RelativeLayout mCameraMask;
        public TextView mBeautifyLevel;

        public ToolsViewHolder(View itemView) {
            super(itemView);

            this.mCameraBeauty = (RelativeLayout) itemView.findViewById(R.id.camera_beautify);
            this.mCameraVague = (RelativeLayout) itemView.findViewById(R.id.camera_vague);
            this.mCameraMask = (RelativeLayout) itemView.findViewById(R.id.camera_mask);
            this.mBeautifyLevel = (TextView) itemView.findViewById(R.id.beautify_level);

            mCameraBeauty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The beautify tap changes no state here; a new level only arrives through
                    // setUsedBeautify.
                    if(mIToolSelected != null){
                        mIToolSelected.onBeautifySelected();
                    }
                }
            });

            mCameraVague.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the view's selected state first, then copies it into the adapter flag
                    // so later binds and isUsedMaskOrVague agree, then reports the new value; no
                    // rebind is triggered.
                    mCameraVague.setSelected(!mCameraVague.isSelected());
                    mUsedVague = mCameraVague.isSelected();
                    if(mIToolSelected != null){
                        mIToolSelected.onVagueChanged(mCameraVague.isSelected());
                    }
                }
            });

            mCameraMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle, store and report sequence as the vague button, applied to the
                    // mask flag.
                    mCameraMask.setSelected(!mCameraMask.isSelected());
                    mUsedMask = mCameraMask.isSelected();
                    if(mIToolSelected != null){
                        mIToolSelected.onMaskChanged(mCameraMask.isSelected());
                    }
                }
            });
        }
    }

}
