/*
 * Copies the action bar and three text views (version, score and official) of
 * SettingsAboutActivity's layout into the activity's fields. Each id is fetched as a required view
 * from the source and cast to the field's type. bind returns the unbinder made by the overridable
 * createUnbinder. Calling unbind on it only clears that unbinder's target reference, so the four
 * fields stay assigned.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SettingsAboutActivity$$ViewBinder<T extends SettingsAboutActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        SettingsAboutActivityUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.actionbar, "field 'mActionBar'");
        target.mActionBar = finder.castView(view, R.id.actionbar, "field 'mActionBar'");

        view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
        target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");

        // The score and official views are the ones the activity makes clickable, and its onClick
        // tells them apart by these same ids.
        view = finder.findRequiredView(source, R.id.score, "field 'mScore'");
        target.mScore = finder.castView(view, R.id.score, "field 'mScore'");

        view = finder.findRequiredView(source, R.id.official, "field 'mOfficial'");
        target.mOfficial = finder.castView(view, R.id.official, "field 'mOfficial'");

        return unbinder;
    }

    /** Creates the unbinder for the bound fields. */
    protected SettingsAboutActivityUnbinder<T> createUnbinder(T target) {
        return new SettingsAboutActivityUnbinder<>(target);
    }

    protected static class SettingsAboutActivityUnbinder<T extends SettingsAboutActivity> implements Unbinder {
        private T target;

        /** Initializes unbinding instance with its target. */
        protected SettingsAboutActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }
}
