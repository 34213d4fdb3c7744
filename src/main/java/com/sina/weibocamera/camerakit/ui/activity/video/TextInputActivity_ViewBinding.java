/*
 * Wires a TextInputActivity's edit field, color seek bar and root layout to views found under a
 * source view, then nulls those fields on unbind. The constructor fills them; unbind can succeed
 * only once.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;
import com.sina.weibocamera.camerakit.ui.view.colorpick.ColorSeekView;

public class TextInputActivity_ViewBinding implements Unbinder {
    private TextInputActivity target;

    public TextInputActivity_ViewBinding(TextInputActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has another type.
        target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEdit'", LimitEditText.class);
        target.mColorSeek = Utils.findRequiredViewAsType(source, R.id.color_seek_bar, "field 'mColorSeek'", ColorSeekView.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.text_input_root, "field 'mRootView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        TextInputActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call fail the check above.
        this.target = null;

        target.mEdit = null;
        target.mColorSeek = null;
        target.mRootView = null;
    }
}
