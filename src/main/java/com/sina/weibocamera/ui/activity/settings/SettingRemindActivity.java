/*
 * Lets the user turn three push notification options on or off. Each checkbox is first set from
 * its stored preference and then given a listener. On every later toggle, that listener saves the
 * new state through SettingsPrefs and reports a statistics event whose "click" value names the
 * option and whether it was opened or closed.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.view.ActionBar;

import java.util.HashMap;
import java.util.Map;

public class SettingRemindActivity extends BaseActivity {

    @BindView(R.id.actionbar)
    ActionBar mTitleBar;
    @BindView(R.id.checkbox1)
    CheckBox mAdPushCheck;
    @BindView(R.id.checkbox2)
    CheckBox mMessagePushCheck;
    @BindView(R.id.checkbox3)
    CheckBox mNewFanPushCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_remind_activity);
        ButterKnife.bind(this);
        // This must run after ButterKnife.bind, because it uses the bound checkboxes.
        setupListeners();
    }
    
    private void setupListeners(){
        // The saved state is applied before the listener is attached, so restoring it neither
        // rewrites the preference nor logs an event.
        mAdPushCheck.setChecked(SettingsPrefs.isAdPushEnabled(this));
        mAdPushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setAdPushEnabled(SettingRemindActivity.this, isChecked);
                // A fresh map is built for each toggle with the single "click" key. The two ids
                // passed to onEvent are the same for all three options, so this value is what
                // tells them apart.
                Map<String,String> maps = new HashMap<String,String>();
                if(isChecked){
                    maps.put("click", "openpush");
                }else{
                    maps.put("click", "closepush");
                }
                StatisticsManager.onEvent("30000006", "848", maps);
            }
        });
        
        mMessagePushCheck.setChecked(SettingsPrefs.isMessagePushEnabled(this));
        mMessagePushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setMessagePushEnabled(SettingRemindActivity.this, isChecked);
                Map<String,String> maps = new HashMap<String,String>();
                if(isChecked){
                    maps.put("click", "openinteraction");
                }else{
                    maps.put("click", "closeinteraction");
                }
                StatisticsManager.onEvent("30000006", "848", maps);
            }
        });
        
        mNewFanPushCheck.setChecked(SettingsPrefs.isNewFanPushEnabled(this));
        // This follows the same pattern as the two above: checking gives "opennewfans" and
        // unchecking gives "closenewfans".
        mNewFanPushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setNewFanPushEnabled(SettingRemindActivity.this, isChecked);
                Map<String,String> maps = new HashMap<String,String>();
                if(isChecked){
                    maps.put("click", "opennewfans");
                }else{
                    maps.put("click", "closenewfans");
                }
                StatisticsManager.onEvent("30000006", "848", maps);
            }
        });
    }
    
    /**
     * Closes the screen; nothing more is saved here because each toggle was stored when it
     * happened.
     */
    public void onActionBarLeftButtonClick(View view) {
        finish();
    }
}
