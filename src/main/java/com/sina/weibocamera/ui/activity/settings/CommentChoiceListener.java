package com.sina.weibocamera.ui.activity.settings;

import android.content.DialogInterface;

import com.sina.weibocamera.model.request.RSetPrivateSwitches;

/**
 * A choice of who may comment: the chosen index (0 everyone, 1 people I follow) is sent with the
 * stored photo switch; the screen stores and shows it once the server confirms.
 */
class CommentChoiceListener implements DialogInterface.OnClickListener {

    private final SettingPrivacyAcitvity activity;

    CommentChoiceListener(SettingPrivacyAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.currentValue = String.valueOf(which);
        String hasShowGoodPhoto = PrivacyPrefs.isShowGoodPhoto(activity) ? "1" : "0";
        activity.getModel().performRequest(RSetPrivateSwitches.build(hasShowGoodPhoto, activity.currentValue));
    }
}
