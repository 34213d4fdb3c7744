/*
 * Backs a three-column grid of gallery folders, each row showing a cover image, the folder name
 * and its filtered image count. The constructor derives the cover cell height from the screen
 * width and a smaller square decode size for the image loader. setFolders replaces the list
 * contents and refreshes the grid. getView reuses FolderViewHolder tags and starts an asynchronous
 * cover load on each bind.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.GalleryFolder;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Owned by the adapter: setFolders copies entries into this list instead of keeping the
     * caller's list.
     */
    private List<GalleryFolder> folders = new ArrayList<>();

    /**
     * Example: a 1080 px wide screen gives (1080 - 60) / 3 = 340 px per column.
     */
    private int itemWidth;

    private com.nostra13.universalimageloader.core.assist.ImageSize imageSize;

    public FolderAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        // Subtracts 20 px for each of three gaps before splitting the width across three columns.
        itemWidth = (ScreenUtil.getScreenWidth() - 20 * 3) / 3;

        // Decodes covers smaller than the cell: 340 / 1.3 is about 261.5, truncated to a 261 by
        // 261 ImageSize.
        int width = (int) (itemWidth / 1.3);
        imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(width, width);
    }

    /**
     * Clearing before addAll means a call with an empty list leaves the grid empty, and a null
     * list throws from addAll.
     */
    public void setFolders(List<GalleryFolder> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }

    /**
     * The argument is not read; every row is rebound.
     */
    public void onFolderChanged(GalleryFolder folder) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public GalleryFolder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vw_image_folder_item, parent, false);
            holder = new FolderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        GalleryFolder folder = folders.get(position);
        // Wraps the folder's first filtered image path as a file-scheme URI for the loader.
        String url = com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(folder.getFilteredFirstImageUrl());
        // Resets the placeholder icon and background first so a recycled row does not keep the
        // previous folder's cover while the new one loads.
        holder.coverView.setIcon(R.drawable.icon_default);
        holder.coverView.setBackground(R.color.list_item_default_bg);
        // A separate local gives the anonymous listener a variable that is effectively final.
        FolderViewHolder finalHolder = holder;
        com.garlavik.library.image.ImageLoader2.load(url)
                .cache(true)
                .size(imageSize)
                .listener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Once the bitmap arrives the placeholder icon and background are cleared
                        // so only the loaded cover shows.
                        finalHolder.coverView.setIcon(null);
                        finalHolder.coverView.setBackground(null);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                })
                .into(holder.coverView);
        holder.nameView.setText(folder.getName());
        holder.countView.setText(String.valueOf(folder.getFilterdCount()));

        return convertView;
    }

    /**
     * An inner, non-static class, so the constructor can read the adapter's itemWidth.
     */
    public class FolderViewHolder {
        RelativeLayout folderLayout;
        SquareImageView coverView;
        TextView nameView;
        TextView countView;

        public FolderViewHolder(View view) {
            folderLayout = (RelativeLayout) view.findViewById(R.id.folder_layout);
            coverView = (SquareImageView) view.findViewById(R.id.cover);
            nameView = (TextView) view.findViewById(R.id.name);
            countView = (TextView) view.findViewById(R.id.count);

            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            // Sets the cover height to one column width so each cell is as tall as it is wide.
            lp.height = itemWidth;
            coverView.setLayoutParams(lp);
        }
    }
}
