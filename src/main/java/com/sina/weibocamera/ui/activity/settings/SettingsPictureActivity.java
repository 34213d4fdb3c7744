/*
 * Settings screen with one checkbox that mirrors the picture-save preference kept in
 * SettingsPrefs; each toggle writes the new value straight back.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.BaseActivity;

public class SettingsPictureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.checkbox)
    CheckBox mCheckbox;

    public void onActionBarLeftButtonClick(View v) {
        // Nothing needs saving here, because every toggle has already been written to the
        // preference.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_picture_activity);
        ButterKnife.bind(this);

        // The listener is attached before the stored value is applied, so setChecked fires
        // onCheckedChanged whenever the stored value differs from the layout default, and that
        // writes the same value back.
        mCheckbox.setOnCheckedChangeListener(this);
        mCheckbox.setChecked(SettingsPrefs.isPictureSaveEnabled(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsPrefs.setPictureSaveEnabled(this, isChecked);
    }
}
