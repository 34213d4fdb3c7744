/*
 * Adapter for a list or grid of gallery folders, where each row shows a cover image, the folder
 * name and its filtered image count. setFolders copies the given folders into the adapter's own
 * list and redraws. getView binds one folder into a recycled or newly inflated row through a
 * ViewHolder. The cover is loaded asynchronously from the folder's first filtered image file, at a
 * decode size computed once in the constructor from the screen width.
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

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.GalleryFolder;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {

    private List<GalleryFolder> mFolders = new ArrayList<>();

    private LayoutInflater mInflater;
    private int mSizeValue;
    private ImageSize mImageSize;

    public GalleryFolderAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // On a 1080-pixel-wide screen, mSizeValue is (1080 - 60) / 3 = 340 and the decode size is
        // (int)(340 / 1.3) = 261, so bitmaps are requested smaller than the 340-pixel-high cover
        // view they fill.
        mSizeValue = (ScreenUtil.getScreenWidth() - 60) / 3;
        int s = (int) (mSizeValue / 1.3);
        mImageSize = new ImageSize(s, s);
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public GalleryFolder getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a folder after setFolders reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated and tagged with a new ViewHolder only when no view is passed in to
        // reuse; otherwise the holder stored by that earlier inflate is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vw_image_folder_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GalleryFolder directory = mFolders.get(position);
        String imageUrl = ImageDownloader.Scheme.FILE.wrap(directory.getFilteredFirstImageUrl());
        // The placeholder is reset on every bind because a recycled row may still show another
        // folder's cover; the listener clears it only once the new bitmap has loaded.
        holder.coverImageView.setIcon(R.drawable.icon_default);
        holder.coverImageView.setBackground(R.color.list_item_default_bg);
        ImageLoader2.load(imageUrl).cache(true).size(mImageSize).listener(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.coverImageView.setIcon(null);
                holder.coverImageView.setBackground(null);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        }).into(holder.coverImageView);

        holder.nameTextView.setText(directory.getName());
        holder.countTextView.setText(String.valueOf(directory.getFilterdCount()));

        return convertView;
    }

    /**
     * This is an inner class rather than a static one because its constructor reads the adapter's
     * mSizeValue to fix the cover height.
     */
    public class ViewHolder {
        RelativeLayout folderLayout;
        SquareImageView coverImageView;
        TextView nameTextView;
        TextView countTextView;

        public ViewHolder(View view) {
            folderLayout = (RelativeLayout) view.findViewById(R.id.folder_layout);
            coverImageView = (SquareImageView) view.findViewById(R.id.cover);
            nameTextView = (TextView) view.findViewById(R.id.name);
            countTextView = (TextView) view.findViewById(R.id.count);

            ViewGroup.LayoutParams lp = coverImageView.getLayoutParams();
            lp.height = mSizeValue;
            coverImageView.setLayoutParams(lp);
        }
    }

    public void setFolders(List<GalleryFolder> folders) {
        // Passing null fails at addAll after the list has already been emptied.
        mFolders.clear();
        mFolders.addAll(folders);
        notifyDataSetChanged();
    }

    public void setSelectedFolder(GalleryFolder folder) {
        notifyDataSetChanged();
    }
}
