/*
 * Drives picture cropping in an image editor. The constructor binds the activity's clip_view
 * CropView. showClipTab makes that view visible with the original and texture bitmaps, then opens
 * a ClipPopupWindow at the bottom centre of edit_menu and passes it the caller's IClipListener.
 * clip() asks the crop view to crop only when it reports a change, and setOnImageClippedListener
 * registers the listener for the result. The popup field is cleared by the window's own dismiss
 * listener, so hideClipTab only dismisses a window that is still open.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.crop.ClipPopupWindow;
import com.sina.weibocamera.camerakit.ui.view.crop.CropView;
import com.sina.weibocamera.common.utils.PixelUtil;

public class PictureClipHelper {

    private Activity mContext;
    private CropView mCropView;

    private ClipPopupWindow.IClipListener mIClipListener;
    private ClipPopupWindow clipWindow;

    public PictureClipHelper(Activity context, ClipPopupWindow.IClipListener clipListener) {
        mContext = context;
        mIClipListener = clipListener;
        initView();
    }

    private void initView() {
        mCropView = (CropView) mContext.findViewById(R.id.clip_view);
        // The 180 dp bottom padding is applied once, when the helper is built, and invalidate
        // redraws the view with it.
        mCropView.setPadding(0, 0, 0, PixelUtil.dp2px(180.0F));
        mCropView.invalidate();
    }


    public void changeBitmap(Bitmap newBmp) {
        mCropView.changeImageBitmap(newBmp);
    }

    public void hideClipTab() {
        if (clipWindow != null) clipWindow.dismiss();
        mCropView.setVisibility(View.GONE);
    }

    /**
     * Unlike hideClipTab, this leaves any open clip popup showing.
     */
    public void hideClipView() {
        mCropView.setVisibility(View.GONE);
    }

    public boolean isChanged() {
        return mCropView.isChanged();
    }

    /**
     * Returns whether a crop was started; false means the crop view reported no change and its
     * clip() was not called.
     */
    public boolean clip() {
        boolean changed = mCropView.isChanged();
        if (changed) {
            mCropView.clip();
        }
        return changed;
    }

    public void setOnImageClippedListener(CropView.OnImageClippedListener listener) {
        mCropView.setOnImageClippedListener(listener);
    }

    public void showClipTab(Bitmap orginBmp, Bitmap textureBmp) {
        mCropView.setVisibility(View.VISIBLE);
        mCropView.setImageBitmap(orginBmp, textureBmp);
        showClipPopWindow();
    }


    private void showClipPopWindow() {
        mCropView.showAreaLine(true);
        // A new popup is built on every show, and the field refers only to the most recent one.
        clipWindow = new ClipPopupWindow(mContext, mCropView, mIClipListener);
        clipWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        clipWindow.showAtLocation(mContext.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
        clipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                clipWindow = null;
            }
        });
    }

}
