/*
 * Debug screen that switches the app's API host between release and test, and shows a JSON string
 * of device identifiers that can be copied to the clipboard. onCreate marks the current host from
 * ApiHelper.isRelease and fills the info text from getDeviceInfo. It hides the copy button when
 * that result is null or empty. A host switch recreates the API services, logs the user out and
 * clears the task through the application context.
 */
package com.sina.weibocamera.ui.activity.debug;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.net.LoginApiManager;
import com.sina.weibocamera.common.network.request.ApiHelper;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.manager.net.ApiManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class TestHostActivity extends BaseActivity {
    @BindView(R.id.test_host)
    View mTestHostV;
    @BindView(R.id.release_host)
    View mReleaseHostV;
    @BindView(R.id.test_umeng_info)
    TextView mUmengInfo;
    @BindView(R.id.test_umeng_button)
    View mCopyButton;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_host);
        ButterKnife.bind(this);

        setTitle("调试功能");

        // Exactly one of the two host views is selected, matching the current host.
        if (ApiHelper.isRelease()) {
            mReleaseHostV.setSelected(true);
            mTestHostV.setSelected(false);
        } else {
            mReleaseHostV.setSelected(false);
            mTestHostV.setSelected(true);
        }

        String deviceInfo = getDeviceInfo(this);
        // getDeviceInfo returns null when any exception occurs, which lands in the else branch.
        if (!TextUtils.isEmpty(deviceInfo)) {
            mUmengInfo.setText(deviceInfo);
            mCopyButton.setVisibility(View.VISIBLE);
        } else {
            mUmengInfo.setText("获取设备信息失败");
            mCopyButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.test_host)
    public void onTestHostClick() {
        // Acts only when the host actually changes; tapping the option that is already selected
        // does nothing.
        if (ApiHelper.isRelease()) {
            switchHost(false);
            LoginManager.logout();
            CameraApplication.gContext.clearTask();
        }
    }

    @OnClick(R.id.release_host)
    public void onReleaseHostClick() {
        if (!ApiHelper.isRelease()) {
            switchHost(true);
            LoginManager.logout();
            CameraApplication.gContext.clearTask();
        }
    }

    /**
     * Called only from the two click handlers, and only when the requested host differs from the
     * current one. The host is changed first, then each of the three API managers recreates its
     * service.
     */
    private void switchHost(boolean isRelease) {
        ApiHelper.switchHost(isRelease);
        ApiManager.createService();
        CameraApiManager.createService();
        LoginApiManager.createService();
    }

    /**
     * Builds a JSON object with the keys mac and device_id. device_id falls back in order: the
     * telephony device id if READ_PHONE_STATE is granted, then the MAC, then Settings.Secure
     * ANDROID_ID. Example: if the permission is denied and the wlan0 address is readable,
     * device_id equals mac. Any exception yields null.
     */
    private static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = null;
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                // Stays null without the permission, so the fallbacks below take over.
                device_id = tm.getDeviceId();
            }
            String mac = null;
            FileReader fstream = null;
            try {
                // Tries wlan0 first, then eth0. If eth0 is missing too, mac stays null and the
                // device_id fallbacks apply.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                try {
                    fstream = new FileReader("/sys/class/net/eth0/address");
                } catch (FileNotFoundException e2) {
                    fstream = null;
                }
            }

            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line is read; an IOException leaves mac null.
                    mac = in.readLine();
                } catch (IOException e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Put before the fallbacks, so the JSON holds the real MAC or nothing. A null mac
            // leaves the key out, since JSONObject.put with a null value removes the mapping.
            json.put("mac", mac);

            // TextUtils.isEmpty treats null and an empty string alike, so an empty id also falls
            // through to the next source.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On API 23 and above, checkSelfPermission is called through reflection, and any reflection
     * failure counts as denied. Below 23, the PackageManager check against this app's own package
     * name is used instead. Returns true only on PERMISSION_GRANTED.
     */
    private static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    @OnClick(R.id.test_umeng_button)
    public void onUmentButtonClick(){
        // Copies whatever text is currently shown. That is the JSON whenever this button is
        // visible, since onCreate hides the button when retrieval fails.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", mUmengInfo.getText()));
        ToastUtils.showToast("复制到剪贴板");
    }
}
