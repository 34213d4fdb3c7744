/*
 * Closes a choice dialog from its cancel button; the tap does nothing once the activity holding
 * the dialog is finishing, so the dialog is then left as it is.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The cancel button of a choice dialog: closes it.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
