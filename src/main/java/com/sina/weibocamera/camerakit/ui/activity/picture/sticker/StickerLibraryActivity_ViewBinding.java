/*
 * Fills the four bound fields of StickerLibraryActivity with views found by id in the source view,
 * each checked to be present and of the expected type. unbind clears the same fields and drops the
 * target reference.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class StickerLibraryActivity_ViewBinding implements Unbinder {
    private StickerLibraryActivity target;

    public StickerLibraryActivity_ViewBinding(StickerLibraryActivity target, View source) {
        this.target = target;

        target.mLayout = Utils.findRequiredViewAsType(source, R.id.lay, "field 'mLayout'", LinearLayout.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.img1, "field 'mImageView'", ImageView.class);
        target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        StickerLibraryActivity target = this.target;
        // unbind works once; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayout = null;
        target.mImageView = null;
        target.mHorizontalScrollView = null;
        target.mViewPager = null;
    }
}
