/*
 * Backs the gallery grid: an optional camera tile at position 0, then image tiles, each a square
 * of screen width divided by the span count. It owns the list of selected paths, enforces the
 * mMaxNum cap with a toast, and reports count changes through ImageSelectedListener. Taps go to
 * ItemClickListener with the raw grid position. When the selection reaches or leaves the cap,
 * position 0 is rebound so the camera tile shows its full state.
 */
package com.sina.weibocamera.ui.activity.camera.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.adapter.ItemClickListener;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册页面主要的适配器
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int TYPE_IMAGE = 1;
    public static int TYPE_CAMERA = 0;
    private LayoutInflater mInflater;
    /**
     * Square cell size. Each holder gets its own copy of these params.
     */
    private RecyclerView.LayoutParams mParams;
    private ArrayList<String> mImages = new ArrayList<>();

    private ItemClickListener mListener;
    /**
     * Selected paths in the order they were picked. The activity reads this same list through
     * getSelectedImages.
     */
    private ArrayList<String> mSelectedImages = new ArrayList<>();
    private boolean mShowCamera = true;//显示拍照页面
    private ImageSelectedListener mImageSelectedListener;

    private int mMaxNum;//总数量
    /**
     * Resource format string, filled with mMaxNum when the cap is hit.
     */
    private String mToastNum;//弹框


    public GalleryAdapter(Context context, int spanCount, int maxNum, ItemClickListener listener, ImageSelectedListener iListener) {
        mInflater = LayoutInflater.from(context);
        int w = context.getResources().getDisplayMetrics().widthPixels;
        mMaxNum = maxNum;
        mToastNum = context.getString(R.string.gallery_max_num);
        // Integer division gives the cell size: a 1080 px screen with 4 columns gives 270 px
        // cells.
        mParams = new RecyclerView.LayoutParams(w / spanCount, w / spanCount);
        mListener = listener;
        mImageSelectedListener = iListener;
    }

    public ArrayList<String> getImages() {
        return mImages;
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera tile when it is shown.
        return mShowCamera ? mImages.size() + 1 : mImages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mShowCamera) {
            return TYPE_CAMERA;
        } else {
            return TYPE_IMAGE;
        }
    }

    public ArrayList<String> getSelectedImages() {
        return mSelectedImages;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_IMAGE) {
            final ImageViewHolder holder = (ImageViewHolder) viewHolder;
            // Shifts past the camera tile when it is present.
            final String path = mImages.get(mShowCamera ? position - 1 : position);
            com.garlavik.library.image.ImageLoader2.load(ImageDownloader.Scheme.FILE.wrap(path))
                    .size(new ImageSize(mParams.width, mParams.height))
                    .placeholder(R.drawable.camera_paster_default)
                    .into(holder.mImage);
            // Selection is matched by path, so the same file listed in two folders shares one
            // selected state.
            holder.mSelectIcon.setSelected(mSelectedImages.contains(path));
            if (mSelectedImages.contains(path)) {
                holder.mMask.setVisibility(View.VISIBLE);
            } else {
                holder.mMask.setVisibility(View.INVISIBLE);
            }
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Sends the grid position captured at bind time. The activity removes the
                        // camera offset itself.
                        mListener.onItemClick(viewHolder, position, null);
                    }
                }
            });
            holder.mSelectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding: at the cap a toast is shown and nothing changes. Otherwise the path
                    // is appended.
                    if (!holder.mSelectIcon.isSelected() && !mSelectedImages.contains(path)) {
                        if (mSelectedImages.size() >= mMaxNum) {
                            ToastUtils.showShortTextToastCenterWindow(String.format(mToastNum, mMaxNum));
                            return;
                        }
                        mSelectedImages.add(path);
                        // When the count just reached the cap, the camera tile is rebound to show
                        // its full state.
                        if (mSelectedImages.size() == mMaxNum) {
                            notifyItemChanged(0);
                        }
                    } else {
                        // Checked before the removal, while the size still equals the cap, so the
                        // camera tile is rebound when it becomes available again.
                        if (mSelectedImages.size() == mMaxNum) {
                            notifyItemChanged(0);
                        }
                        mSelectedImages.remove(path);
                    }
                    if (mImageSelectedListener != null) {
                        mImageSelectedListener.onSelectedCountChanged(mSelectedImages.size());
                    }
                    // Rebinds this cell to refresh its icon and mask.
                    notifyItemChanged(position);
                }
            });

        } else {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) viewHolder;
            cameraViewHolder.mCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the cap the camera is refused with the same toast as images.
                    if (mSelectedImages.size() >= mMaxNum) {
                        ToastUtils.showShortTextToastCenterWindow(String.format(mToastNum, mMaxNum));
                        return;
                    }
                    if (mListener != null) {
                        mListener.onItemClick(viewHolder, position, null);
                    }
                }
            });
            if (mSelectedImages.size() >= mMaxNum) {
                cameraViewHolder.mCamera.setSelected(true);
            } else {
                cameraViewHolder.mCamera.setSelected(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA) {
            return new CameraViewHolder(mInflater.inflate(R.layout.item_gallery_camera, parent, false));
        } else {
            return new ImageViewHolder(mInflater.inflate(R.layout.item_gallery_image, parent, false));
        }
    }

    /**
     * Copies the given list and leaves the selection untouched.
     */
    public void setImages(List<String> images) {
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }


    /**
     * A null list is ignored. Otherwise the selection is replaced without calling
     * ImageSelectedListener.
     */
    public void setSelectedImages(ArrayList<String> images) {
        if (images != null) {
            mSelectedImages.clear();
            mSelectedImages.addAll(images);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list, so it must be set before items are shown, as the activity does.
     */
    public void setShowCamera(boolean showCamera) {
        mShowCamera = showCamera;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        ImageView mSelectIcon;
        ImageView mMask;

        public ImageViewHolder(View view) {
            super(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(mParams));
            mImage = (ImageView) view.findViewById(R.id.image);
            mSelectIcon = (ImageView) view.findViewById(R.id.select_icon);
            mMask = (ImageView) view.findViewById(R.id.mask);
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {
        public ImageView mCamera;

        public CameraViewHolder(View view) {
            super(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(mParams));
            mCamera = (ImageView) view.findViewById(R.id.camera);
        }
    }

    public interface ImageSelectedListener {
        void onSelectedCountChanged(int count);
    }
}
