/*
 * Lists video templates from ModelManager as RecyclerView cells with a thumbnail, a name and a
 * selection state. The first model is the default selection, and when selected it shows only a
 * border; any other selected model also shows a mask and a select icon. A click changes the
 * selection, refreshes all rows if the selection differs, and always reports the selected model to
 * the listener.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.ModelManager;
import com.sina.weibocamera.model.json.JsonModel;
import com.sina.weibocamera.ui.view.RectImageView;

import java.util.List;

public class VideoModelAdapter extends RecyclerView.Adapter<VideoModelAdapter.ModelViewHolder> {
    private Context mContext;
    private List<JsonModel> mModels;
    private ItemClickListener mOnItemClickListener;
    private float mModelItemWidth;
    private JsonModel mSelectedModel;

    public VideoModelAdapter(Context context, ItemClickListener listener) {
        mModels = ModelManager.getInstance().getModels();
        mContext = context;
        mOnItemClickListener = listener;
        // This needs a non-empty model list; the first entry is the default selection and the
        // fallback for setSelectedModel(null).
        mSelectedModel = mModels.get(0);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public void onBindViewHolder(final ModelViewHolder holder, final int position) {
        final JsonModel model = mModels.get(position);
        holder.mModelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-clicking the selected model skips the refresh but still calls the listener.
                if (!mSelectedModel.equals(model)) {
                    mSelectedModel = model;
                    notifyDataSetChanged();
                }
                mOnItemClickListener.onItemClick(holder, position, mSelectedModel);
            }
        });
        holder.mModelLayout.setLayoutParams(new RecyclerView.LayoutParams(Math.round(mModelItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (model.isValid()) {
            // Valid models load their imageThumb resource id through the image loader using the
            // drawable URI scheme, and other models set the resource directly on the view.
            com.garlavik.library.image.ImageLoader2.load(ImageDownloader.Scheme.DRAWABLE.wrap("" + model.imageThumb)).into(holder.mModelMask);
        } else {
            holder.mModelMask.setImageResource(model.imageThumb);
        }
        holder.mModelNameView.setText(model.name);
        // Selection is matched with equals, so it depends on how JsonModel defines equality.
        boolean isSelected = mSelectedModel != null ? mSelectedModel.equals(model) : false;
        if (isSelected) {
            holder.mModelLayout.setSelected(true);
            holder.mModelMask.setBorderVisible(true);
            // Position 0, the default entry, gets only the border when selected.
            if (position == 0) {
                holder.mModelSelect.setVisibility(View.GONE);
                holder.mModelMask.setMaskVisible(false);
            } else {
                holder.mModelSelect.setVisibility(View.VISIBLE);
                holder.mModelMask.setMaskVisible(true);
            }
        } else {
            holder.mModelLayout.setSelected(false);
            holder.mModelMask.setBorderVisible(false);
            holder.mModelMask.setMaskVisible(false);
            holder.mModelSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.vw_model_item, parent, false);
        return new ModelViewHolder(view);
    }

    /**
     * This sets the width of each model cell used in onBindViewHolder; it is 0 until called.
     */
    public void setFilterItemWidth(float modelItemWidth) {
        mModelItemWidth = modelItemWidth;
    }

    /**
     * This does not notify the adapter, so the highlight changes only when rows are next bound.
     */
    public void setSelectedModel(JsonModel model) {
        if (model == null) {
            mSelectedModel = mModels.get(0);
        } else {
            mSelectedModel = model;
        }
    }


    public static class ModelViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mModelLayout;
        public RectImageView mModelMask;
        public TextView mModelNameView;
        public ImageView mModelNewView, mModelSelect;

        public ModelViewHolder(View view) {
            super(view);
            mModelLayout = (RelativeLayout) view.findViewById(R.id.model_item_layout);
            mModelNameView = (TextView) view.findViewById(R.id.model_name);
            mModelNewView = (ImageView) view.findViewById(R.id.model_new);
            mModelMask = (RectImageView) view.findViewById(R.id.model_mask);
            mModelMask.setStyle(1);
            mModelSelect = (ImageView) view.findViewById(R.id.model_select);
        }
    }
}
