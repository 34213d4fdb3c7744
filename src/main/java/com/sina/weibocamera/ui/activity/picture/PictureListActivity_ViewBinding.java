/*
 * Binds six views of the picture browser layout into PictureListActivity fields and clears them
 * again. The constructor searches a source view for each id and assigns the result. unbind nulls
 * the stored target first and then every bound field, so it can run only once per binding.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.ControlViewPager;

public class PictureListActivity_ViewBinding implements Unbinder {
    private PictureListActivity target;

    public PictureListActivity_ViewBinding(PictureListActivity target) {
        // With no explicit source, the activity's decor view is searched, so every id must be
        // somewhere in its window.
        this(target, target.getWindow().getDecorView());
    }

    public PictureListActivity_ViewBinding(PictureListActivity target, View source) {
        this.target = target;

        // A missing id, or a view of a different class, stops binding with an exception that names
        // the field.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pics, "field 'mViewPager'", ControlViewPager.class);
        target.numText = Utils.findRequiredViewAsType(source, R.id.pic_num, "field 'numText'", TextView.class);
        target.mGet = Utils.findRequiredViewAsType(source, R.id.detail_get, "field 'mGet'", ImageView.class);
        target.mSave = Utils.findRequiredViewAsType(source, R.id.detail_save, "field 'mSave'", ImageView.class);
        target.mPlayAgainTip = Utils.findRequiredViewAsType(source, R.id.detail_tip, "field 'mPlayAgainTip'", TextView.class);
        target.mBottom = Utils.findRequiredViewAsType(source, R.id.detail_bottom_bar, "field 'mBottom'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        PictureListActivity target = this.target;
        // A second unbind on the same binding throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.numText = null;
        target.mGet = null;
        target.mSave = null;
        target.mPlayAgainTip = null;
        target.mBottom = null;
    }
}
