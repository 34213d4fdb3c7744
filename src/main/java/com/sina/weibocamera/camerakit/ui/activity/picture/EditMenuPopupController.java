/*
 * Wraps a single beauty adjuster popup that is built once from the host's filter pipeline and a
 * filter config string. The popup can then be shown over the bottom of the edit menu and dismissed
 * any number of times. When it closes, the host is told through onPopupDismissed.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.process.FilterManager;
import com.sina.weibocamera.camerakit.ui.view.BeautyAdjusterPopup;

public class EditMenuPopupController {

    public interface EditMenuHost {
        FilterManager getPipeline();
        void onPopupDismissed();
    }

    private Activity activity;
    private BeautyAdjusterPopup dismiss;
    private EditMenuHost host;

    public EditMenuPopupController(Activity activity, String filterConfig, EditMenuHost host) {
        this.activity = activity;
        this.host = host;
        FilterManager pipeline = host.getPipeline();
        // The pipeline is fetched from the host only once, here, so later changes to the host's
        // pipeline do not reach this popup.
        dismiss = new BeautyAdjusterPopup(activity, filterConfig, pipeline, () -> EditMenuPopupController.this.host.onPopupDismissed());
    }

    public void show() {
        dismiss.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is anchored at the bottom centre of the edit menu view, with zero offsets.
        dismiss.showAtLocation((View) activity.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void hide() {
        if (dismiss != null) {
            dismiss.dismiss();
        }
    }

}
