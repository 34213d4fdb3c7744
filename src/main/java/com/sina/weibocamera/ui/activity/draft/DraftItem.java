/*
 * Renders one VideoDraft row: its message text and a thumbnail loaded from the draft's local video
 * file. It passes taps on the delete view, together with the row position, to a DeleteListener.
 * bindView attaches the views through ButterKnife before bindItem fills them for each draft.
 */
package com.sina.weibocamera.ui.activity.draft;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.view.IconImageView;

public class DraftItem implements AdapterItem<VideoDraft> {
    @BindView(R.id.draft_content)
    TextView draftContent;
    @BindView(R.id.draft_image)
    IconImageView draftImage;
    @BindView(R.id.delete_draft)
    TextView deleteDraft;

    /**
     * Becomes true after the first thumbnail load completes and is never reset. From then on,
     * rebinding skips the placeholder, so the previous picture stays visible until the new load
     * finishes.
     */
    private boolean imageLoaded = false;
    private DeleteListener deleteListener;

    @Override
    public int getLayoutRes() {
        return R.layout.item_draft;
    }

    @Override
    public void bindView(View rootView, ItemCreator<VideoDraft> creator) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void bindItem(VideoDraft data, int position) {
        // A null draft leaves the row showing whatever it was last bound to.
        if (null == data) {
            return;
        }
        draftContent.setText(data.message);
        if (!imageLoaded) {
            draftImage.setBackground(R.color.list_item_default_bg);
            draftImage.setIcon(R.drawable.icon_default);
        }
        // The path is wrapped in the file scheme so the image loader reads the local video. When
        // loading completes, the placeholder is replaced by the play icon and the background is
        // cleared.
        ImageLoader2.load(ImageDownloader.Scheme.FILE.wrap(data.videoPath))
                .listener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        draftImage.setIcon(R.drawable.play_icon);
                        draftImage.setBackground(null);
                        imageLoaded = true;
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                })
                .into(draftImage);

        // The click handler is reset on each bind, so it always reports the current position. With
        // no listener set, the tap does nothing.
        deleteDraft.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onDelete(v, position);
            }
        });
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Implemented in DraftActivity, which asks for confirmation before deleting the draft at the
     * reported position.
     */
    public interface DeleteListener {
        /**
         * 删除
         */
        void onDelete(View view, int position);
    }
}
