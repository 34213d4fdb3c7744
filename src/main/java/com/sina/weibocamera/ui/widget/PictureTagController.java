/*
 * Hides a picture's tag overlays while its PhotoView is zoomed or panned and shows them again when
 * the image returns to its original position. attachListener registers this object for matrix
 * changes and records the display rect at that moment as the reference. Each onMatrixChanged call
 * compares the new rect with that reference and flips the visibility of the tag frames only when
 * the state changes. Tag frames are found among the PictureItem's children by their view id.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.ui.view.picture.PictureItem;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片标签
 */

public class PictureTagController implements PhotoViewAttacher.OnMatrixChangedListener {

    private PictureItem pictureItem;
    private Pic pic;
    private Context context;

    private static final int padding = DensityUtil.dpToPx(16);
    /**
     * Holds the reference rect in the order right, top, left, bottom. If the display rect was null
     * at attach time it stays all zeros, so any non-zero rect counts as moved.
     */
    private float[] photoBounds = new float[4];

    private boolean tagsVisible = false;
    private int tagCount = 0;

    public PictureTagController(Context context, PictureItem pictureItem, Pic pic) {
        this.context = context;
        this.pictureItem = pictureItem;
        this.pic = pic;
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        // The edges are compared after rounding, so sub-pixel drift does not hide the tags. Any
        // edge differing by a whole pixel counts as moved.
        boolean visible = Math.round(rect.right) != Math.round(photoBounds[0]) ||
                Math.round(rect.top) != Math.round(photoBounds[1]) ||
                Math.round(rect.left) != Math.round(photoBounds[2]) ||
                Math.round(rect.bottom) != Math.round(photoBounds[3]);
        // Visibility is only toggled on a state change, which avoids walking the children on every
        // matrix update.
        if (visible && tagsVisible) {
            tagsVisible = false;
            setTagsVisible(tagsVisible);
        } else if (!visible && !tagsVisible) {
            tagsVisible = true;
            setTagsVisible(tagsVisible);
        }
    }

    public void attachListener() {
        pictureItem.getPhotoView().setOnMatrixChangeListener(this);
        RectF displayRect = pictureItem.getPhotoView().getDisplayRect();
        if (displayRect != null) {
            photoBounds[0] = displayRect.right;
            photoBounds[1] = displayRect.top;
            photoBounds[2] = displayRect.left;
            photoBounds[3] = displayRect.bottom;
        }
        tagCount = pic.tags.size();
        // Assumes the tags are showing when attached, so the first change away from the reference
        // hides them.
        tagsVisible = true;
    }

    private void setTagsVisible(boolean visible) {
        int topViewCount = pictureItem.getChildCount();
        for (int i = 0; i < topViewCount; i++) {
            View view = pictureItem.getChildAt(i);
            if (view instanceof FrameLayout) {
                for (int j = 0; j < tagCount; j++) {
                    int frameIndex = j + 1;
                    // The tag with index j is the FrameLayout whose id is (j + 1) << 2; with 3
                    // tags the ids are 4, 8 and 12.
                    if ((frameIndex << 2) == view.getId()) {
                        if (visible) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }
}
