package com.sina.weibocamera.ui.activity.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.LogUtil2;

/**
 * Shows the app's version name.
 */
public class AboutActivity extends BaseActivity {

    private TextView mVersion;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mVersion = findViewById(R.id.version);
        setTitle(R.string.about);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersion.setText(getString(R.string.format_about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.logException(e);
        }
    }
}
