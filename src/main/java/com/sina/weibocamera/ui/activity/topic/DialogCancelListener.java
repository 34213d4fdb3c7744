/*
 * Dismisses a bottom dialog from its cancel view only while the dialog is showing and its activity
 * is not finishing, so taps after it has closed do nothing.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * The cancel button of a bottom dialog: closes it.
 */
class DialogCancelListener implements View.OnClickListener {

    private final Activity activity;
    private final Dialog dialog;

    DialogCancelListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
