/*
 * Binds StickerTextInputActivity's four annotated view fields to views found by id under a source
 * view, and clears them again on unbind. ButterKnife.bind(this) in the activity builds an instance
 * of this class. The constructor must run before any field is used, and unbind may be called only
 * once.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class StickerTextInputActivity_ViewBinding implements Unbinder {
    private StickerTextInputActivity target;

    /**
     * Each findRequiredViewAsType call throws if the id is missing or the view has a different
     * type, so a layout without one of these four views fails here at bind time.
     */
    public StickerTextInputActivity_ViewBinding(StickerTextInputActivity target, View source) {
        this.target = target;

        target.mCountTextView = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCountTextView'", TextView.class);
        target.mMaxCountTextView = Utils.findRequiredViewAsType(source, R.id.max_count, "field 'mMaxCountTextView'", TextView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEditText'", EditText.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.text_input_root, "field 'mRootView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        StickerTextInputActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw the IllegalStateException above
        // instead of silently nulling the fields again.
        this.target = null;

        target.mCountTextView = null;
        target.mMaxCountTextView = null;
        target.mEditText = null;
        target.mRootView = null;
    }
}
