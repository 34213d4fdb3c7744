package com.sina.weibocamera.ui.activity.topic;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.sina.weibocamera.R;

/**
 * The confirm button of the shield dialog: tells the user the change is made.
 */
class ShieldClickListener implements View.OnClickListener {

    private final Activity activity;

    ShieldClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity, R.string.topic_shield_done, Toast.LENGTH_SHORT).show();
    }
}
