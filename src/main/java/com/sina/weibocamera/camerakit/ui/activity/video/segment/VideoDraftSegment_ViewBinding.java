/*
 * Binds the save-draft layout inside a given root view to a VideoDraftSegment field. The
 * constructor does the lookup, and unbind undoes it.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoDraftSegment_ViewBinding implements Unbinder {
    private VideoDraftSegment target;

    public VideoDraftSegment_ViewBinding(VideoDraftSegment target, View source) {
        this.target = target;

        // Binding fails here if the root view lacks this id or the view is not a LinearLayout.
        target.mSaveDraft = Utils.findRequiredViewAsType(source, R.id.save_draft, "field 'mSaveDraft'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VideoDraftSegment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSaveDraft = null;
    }
}
