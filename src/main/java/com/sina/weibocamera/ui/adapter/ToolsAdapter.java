/*
 * Lists the image tools from the FilterController singleton, with each cell showing the tool's
 * icon and name at a fixed width. A cell is marked selected when the attached FastImageProcessing
 * reports its tool as used, and a tap passes the position to the listener.
 */
package com.sina.weibocamera.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.FilterController;
import com.weibo.fastimageprocessing.FastImageProcessing;
import com.weibo.fastimageprocessing.tools.Tool;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {

    /**
     * Fetched once, when the adapter is built.
     */
    private List<Tool> mTools = FilterController.getInstance().getTools();
    private ItemClickListener mListener;
    private FastImageProcessing mFastImageProcessing;

    /**
     * Applied only when views are created, so setItemWidth must be called before the first layout;
     * holders created earlier keep the old width.
     */
    private int mItemWidth;


    public ToolsAdapter(ItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_tool_item, parent, false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mItemWidth;
        view.setLayoutParams(layoutParams);

        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ToolViewHolder holder, final int position) {
        final Tool tool = mTools.get(position);
        holder.mToolIconView.setImageResource(tool.getIcon());
        holder.mToolNameView.setText(tool.getName());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must be given
                // one.
                mListener.onItemClick(holder, position, null);
            }
        });
        // Without a processor, no tool is shown as selected; a rebind is needed after tool usage
        // changes.
        if (mFastImageProcessing != null && mFastImageProcessing.isToolUsed(tool)) {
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
     * Does not notify, so the caller must refresh the list for selection states to update.
     */
    public void setFastImageProcessing(FastImageProcessing fastImageProcessing) {
        mFastImageProcessing = fastImageProcessing;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView mToolIconView;
        public TextView mToolNameView;
        public ToolViewHolder(View view) {
            super(view);
            mView = view;
            mToolIconView = (ImageView) view.findViewById(R.id.tool_icon);
            mToolNameView = (TextView) view.findViewById(R.id.tool_name);
        }
    }
}
