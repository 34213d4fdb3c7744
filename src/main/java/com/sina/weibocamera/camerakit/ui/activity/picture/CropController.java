/*
 * Drives the image crop step of a host activity by working on a crop view that is looked up once
 * at construction. showCrop makes the view visible, hands it the two bitmaps and opens a crop
 * popup over the bottom of the edit menu. hideCrop closes that popup and hides the view, while
 * hideCropView hides only the view. The popup reference is shared state that the dismiss listener
 * resets, so a popup that has already closed is never dismissed twice.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.crop.CropPopup;
import com.sina.weibocamera.camerakit.ui.view.crop.CropView;
import com.sina.weibocamera.common.util.DensityUtil;

public class CropController {
    private Activity activity;
    private CropView cropView;
    private CropPopup.CropCallback callback;
    private CropPopup cropPopup;
    private String key;

    public CropController(Activity activity, String key, CropPopup.CropCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.key = key;
        initView();
    }

    private void initView() {
        // The activity's layout must already be set, or this lookup and the padding call that
        // follows fail.
        cropView = (CropView) activity.findViewById(R.id.clip_view);
        // Bottom padding of 180dp is applied to the crop view, and invalidate redraws it with the
        // new padding.
        cropView.setPadding(0, 0, 0, DensityUtil.dpToPx(180.0F));
        cropView.invalidate();
    }

    public void showCrop(Bitmap origin, Bitmap cropped){
        cropView.setVisibility(View.VISIBLE);
        // Images are set before showCropPopup, so the view already holds both bitmaps when crop
        // mode is switched on.
        cropView.setImages(origin, cropped);

        showCropPopup();
    }

    public void hideCrop(){
        if(cropPopup != null) {
            cropPopup.dismiss();
        }
        cropView.setVisibility(View.GONE);
    }

    public void hideCropView() {
        cropView.setVisibility(View.GONE);
    }

    public void setClipListener(CropView.CropCallback listener){
        cropView.setOnImageClippedListener(listener);
    }

    private void showCropPopup() {
        cropView.setCropMode(true);
        // A new popup is created on every show and replaces the field, so only the latest one can
        // be reached by hideCrop.
        cropPopup = new CropPopup(activity, cropView, callback);
        cropPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        cropPopup.showAtLocation((View) activity.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        cropPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field here lets hideCrop skip dismiss once the popup has closed by
                // other means.
                cropPopup = null;
            }
        });
    }

}
