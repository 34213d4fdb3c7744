/*
 * Feeds a RecyclerView with the tool filters that FilterManager2 returns when the adapter is
 * built, one fixed-width row each, and reports taps to the listener by position. Whether a row is
 * drawn selected depends on its kind: Dehaze and Enhance rows follow two flags the caller sets
 * through setFlag, and other rows ask the FilterManager given to setFastImageProcessing whether
 * that filter is active.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.FilterManager;
import com.sina.weibocamera.camerakit.process.filters.tool.Dehaze;
import com.sina.weibocamera.camerakit.process.filters.tool.Enhance;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {

    /**
     * Bit values, but setFlag and getFlag match one flag exactly, so a combined value such as 3
     * falls to the default and is ignored or read as false.
     */
    public static final int FLAG_USE_DEHAZE = 1;
    public static final int FLAG_USE_ENHANCE = 1 << 1;

    private FilterManager mFastImageProcess;

    private OnFilterItemListener mListener;
    private int mItemWidth;
    /**
     * Taken once when the adapter is built; nothing in this class replaces it.
     */
    private List<FilterExt> mTools = FilterManager2.getInstance().getAllFilters();
    private boolean mUseDehaze;
    private boolean mUseEnhance;

    public ToolsAdapter(OnFilterItemListener listener) {
        mListener = listener;
    }

    public void setFastImageProcessing(FilterManager fastImageProcess) {
        mFastImageProcess = fastImageProcess;
    }

    /**
     * Applied only in onCreateViewHolder, so it must be set before rows are created; rows already
     * made keep their width.
     */
    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    public void setFlag(int flag, boolean use) {
        switch (flag) {
            case FLAG_USE_DEHAZE:
                mUseDehaze = use;
                break;

            case FLAG_USE_ENHANCE:
                mUseEnhance = use;
                break;

            default:
                break;
        }
    }

    public boolean getFlag(int flag) {
        boolean res = false;
        switch (flag) {
            case FLAG_USE_DEHAZE:
                res = mUseDehaze;
                break;

            case FLAG_USE_ENHANCE:
                res = mUseEnhance;
                break;

            default:
                break;
        }
        return res;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vw_tool_item, parent, false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mItemWidth;
        view.setLayoutParams(layoutParams);

        return new ToolViewHolder(view);
    }

    /**
     * Binds icon and name, and on click passes the position and a null third argument to the
     * listener.
     */
    @Override
    public void onBindViewHolder(final ToolViewHolder holder, final int position) {

        FilterExt filterExt = mTools.get(position);
        holder.mToolIconView.setImageResource(filterExt.getIconResource());
        holder.mToolNameView.setText(filterExt.getName());
        holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemClick(holder, position, null);
                    }
                }
        );

        // Dehaze and Enhance return early with their flag's state, so the manager is never asked
        // about them; changing a flag redraws nothing by itself, and the caller must notify.
        if (filterExt instanceof Dehaze) {
            if (mUseDehaze) {
                holder.mView.setSelected(true);
            } else {
                holder.mView.setSelected(false);
            }
            return;
        } else if (filterExt instanceof Enhance) {
            if (mUseEnhance) {
                holder.mView.setSelected(true);
            } else {
                holder.mView.setSelected(false);
            }
            return;
        }

        // With no manager set, every one shows unselected.
        if (mFastImageProcess != null && mFastImageProcess.isFilterActive(filterExt)) {
            holder.mView.setSelected(true);
        } else {
            holder.mView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return mTools.size();
    }

    /**
     * Holds the row's icon and name views, found once by id.
     */
    public static class ToolViewHolder extends RecyclerView.ViewHolder {

        public View mView;
        public ImageView mToolIconView;
        public TextView mToolNameView;

        public ToolViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mToolIconView = (ImageView) itemView.findViewById(R.id.tool_icon);
            mToolNameView = (TextView) itemView.findViewById(R.id.tool_name);
        }
    }
}
