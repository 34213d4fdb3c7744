/*
 * Shows a beauty-adjustment popup over an image-editing activity and relays its result. The
 * constructor gets an image processor from the callback, builds the popup around it, and forwards
 * the popup's OK and cancel clicks to that same callback. showBeautyLayout opens the popup at the
 * bottom centre of the activity's edit_menu view, and hideBeautyLayout dismisses it.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.process.ImageProcessExt;
import com.sina.weibocamera.camerakit.ui.view.BeautyAdjusterPopupWindow;

public class PictureBeautyHelper {
    private Activity mContext;
    private IProcessBeautyCallBack mCallBack;
    private BeautyAdjusterPopupWindow mPopupWindow;


    public PictureBeautyHelper(Activity context, IProcessBeautyCallBack callback) {
        mContext = context;
        mCallBack = callback;
        // The callback is asked for its processor while the helper is being built, so it must
        // already be able to supply one at construction time.
        ImageProcessExt fastImageProcessor = mCallBack.getFastImageProcessing();
        mPopupWindow =
                new BeautyAdjusterPopupWindow(mContext, fastImageProcessor, new BeautyAdjusterPopupWindow.IBeautyAdjustedListener() {
                    @Override
                    public void onClickOk() {
                        mCallBack.onOkClicked();
                    }

                    @Override
                    public void onClickCancel() {
                        mCallBack.onCancelClicked();
                    }
                });
    }

    public interface IProcessBeautyCallBack {
        void onOkClicked();

        void onCancelClicked();

        ImageProcessExt getFastImageProcessing();
    }

    public void hideBeautyLayout() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void showBeautyLayout() {
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is positioned relative to the window of edit_menu, so that view must be in the
        // activity's current layout before this is called.
        mPopupWindow.showAtLocation((View) mContext.findViewById(R.id.edit_menu), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
