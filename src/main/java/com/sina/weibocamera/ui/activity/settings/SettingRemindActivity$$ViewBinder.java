/*
 * Copies the action bar and three checkboxes of SettingRemindActivity's layout into the activity's
 * fields. Each id is fetched as a required view from the source and cast to the field's type. The
 * unbinder comes from the overridable createUnbinder and is returned by bind. Its unbind only
 * releases the unbinder's reference to the target and leaves the four fields set.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SettingRemindActivity$$ViewBinder<T extends SettingRemindActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        SettingRemindActivityUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.actionbar, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.actionbar, "field 'mTitleBar'");

        // The three checkbox ids map in order to the ad, message and new-fan push switches, which
        // the activity reads from and writes to its preferences.
        view = finder.findRequiredView(source, R.id.checkbox1, "field 'mAdPushCheck'");
        target.mAdPushCheck = finder.castView(view, R.id.checkbox1, "field 'mAdPushCheck'");

        view = finder.findRequiredView(source, R.id.checkbox2, "field 'mMessagePushCheck'");
        target.mMessagePushCheck = finder.castView(view, R.id.checkbox2, "field 'mMessagePushCheck'");

        view = finder.findRequiredView(source, R.id.checkbox3, "field 'mNewFanPushCheck'");
        target.mNewFanPushCheck = finder.castView(view, R.id.checkbox3, "field 'mNewFanPushCheck'");

        return unbinder;
    }

    /** Creates the unbinder for the bound fields. */
    protected SettingRemindActivityUnbinder<T> createUnbinder(T target) {
        return new SettingRemindActivityUnbinder<>(target);
    }

    protected static class SettingRemindActivityUnbinder<T extends SettingRemindActivity> implements Unbinder {
        private T target;

        /** Initializes unbinding instance with its target. */
        protected SettingRemindActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
