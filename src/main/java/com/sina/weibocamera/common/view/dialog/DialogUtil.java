/*
 * Shows a Dialog from anywhere, choosing where it is hosted at call time. If the application's top
 * BaseActivity exists and is neither finishing nor destroyed, the dialog is wrapped in
 * GlobalDialogFragment and added through that activity's fragment manager. Otherwise the dialog's
 * window type is changed and the dialog is shown directly. Any throwable is logged and reported as
 * a false return.
 */
package com.sina.weibocamera.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.LogUtil2;

import java.lang.reflect.Field;

public class DialogUtil {

    public static boolean showDialog(Dialog dialog){
        boolean ret = true;
        BaseActivity activity = BaseApplication.instance.getTopActivity();
        try {
            if (activity != null && !activity.isFinishing() && !activity.isDestroy()) {
                showInActivity(activity,dialog);
            } else {
                // From KitKat on, the window type becomes TYPE_TOAST; on older releases it becomes
                // TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    showAsOverlay(dialog);
                } else {
                    showAsPhoneWindow(dialog);
                }
            }
        } catch (Throwable e) {
            ret = false;
            LogUtil2.logException(e);
        }
        return ret;
    }

    private static void showInActivity(Activity activity, Dialog dialog){
        GlobalDialogFragment fragment = new GlobalDialogFragment();
        fragment.dialog = dialog;
        fragment.showSafely(activity.getFragmentManager(),"GlobalDialog");
    }

    private static void showAsOverlay(Dialog dialog){
        Window window = dialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.show();
    }

    private static void showAsPhoneWindow(Dialog dialog){
        Window window = dialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    public static class GlobalDialogFragment extends DialogFragment{

        /**
         * Returned unchanged from onCreateDialog, so it must be assigned before the fragment is
         * added.
         */
        public Dialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }

        // Sets DialogFragment's internal shown state by reflection, then commits allowing state loss.
        public void showSafely(FragmentManager manager,String tag){
            try {
                // These are the two fields DialogFragment.show() sets before it commits. Setting
                // them here keeps the fragment's dismiss handling the same when the transaction is
                // committed directly. If a field lookup fails, the error is only logged and the
                // commit still goes ahead.
                Field field = DialogFragment.class.getDeclaredField("mDismissed");
                field.setAccessible(true);
                field.set(this,false);
                field = DialogFragment.class.getDeclaredField("mShownByMe");
                field.setAccessible(true);
                field.set(this,true);
            } catch (Exception e) {
                LogUtil2.logException(e);
            }
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this,tag);
            // commitAllowingStateLoss lets the add go ahead after the activity has saved its
            // state, where commit() would throw.
            transaction.commitAllowingStateLoss();
        }
    }

}
