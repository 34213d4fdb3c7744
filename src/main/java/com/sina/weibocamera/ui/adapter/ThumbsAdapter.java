/*
 * Shows square thumbnails. Each cell is sized to mThumbItemWidth, and its image is loaded from the
 * thumbnail URI at that same size with a placeholder, mode 4 and radius 8. A tap reports the
 * position to the listener. setThumbItemWidth must be called before binding, since the width
 * starts at 0.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.Thumbnail;

import java.util.ArrayList;
import java.util.List;

public class ThumbsAdapter extends RecyclerView.Adapter<ThumbsAdapter.ThumbViewHolder> {

    private Context mContext;
    private List<Thumbnail> mThumbnails = new ArrayList<>();
    /**
     * Cell edge in pixels, rounded when used. It serves as both sides of the square and as the
     * requested image size.
     */
    private float mThumbItemWidth;

    private ItemClickListener mListener;

    public ThumbsAdapter(Context context, ItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_thumb_item, parent, false);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, final int position) {
        Thumbnail thumbnail = mThumbnails.get(position);
        holder.mThumbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The third argument is null; only the position is passed on.
                    mListener.onItemClick(holder, position, null);
                }
            }
        });
        // The cast requires the layout view to be the item root, since only direct RecyclerView
        // children carry RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.mThumbLayout.getLayoutParams();
        layoutParams.width = Math.round(mThumbItemWidth);
        layoutParams.height = Math.round(mThumbItemWidth);
        holder.mThumbLayout.setLayoutParams(layoutParams);

        com.garlavik.library.image.ImageLoader2.load(thumbnail.getUri().toString())
                .placeholder(R.drawable.camera_paster_default)
                .mode(4).radius(8)
                .size(new ImageSize(Math.round(mThumbItemWidth), Math.round(mThumbItemWidth))).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mThumbnails.size();
    }

    /**
     * Keeps the caller's list itself, not a copy. A null list would fail in getItemCount.
     */
    public void setThumbnails(List<Thumbnail> thumbnails) {
        mThumbnails = thumbnails;
        notifyDataSetChanged();
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mThumbLayout;
        public ImageView mImageView;

        public ThumbViewHolder(View view) {
            super(view);
            mThumbLayout = (RelativeLayout) view.findViewById(R.id.layout);
            mImageView = (ImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * Does not rebind, so call it before items are bound or notify afterwards.
     */
    public void setThumbItemWidth(float thumbItemWidth) {
        mThumbItemWidth = thumbItemWidth;
    }
}
