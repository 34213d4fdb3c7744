/*
 * Runs a debug screen that shows which API host is active and switches between the release and
 * test hosts. A host switch stores the choice, rebuilds the API services, logs the user out and
 * finishes all activities. The screen also shows device identifiers as a JSON string, with a
 * copy-to-clipboard button when they could be read.
 */
package com.sina.weibocamera.ui.activity;

import com.sina.weibocamera.common.base.BaseApplication;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.common.network.request.ApiConfig;
import com.sina.weibocamera.common.util.AppUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.manager.api.ApiProvider;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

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
        // Exactly one of the two host views is marked selected, matching the current setting.
        if (ApiConfig.isReleaseHost()) {
            mReleaseHostV.setSelected(true);
            mTestHostV.setSelected(false);
        } else {
            mReleaseHostV.setSelected(false);
            mTestHostV.setSelected(true);
        }

        // When the info is null or empty, a failure message is shown and the copy button is
        // hidden.
        String info = getDeviceInfo();
        if (!TextUtils.isEmpty(info)) {
            mUmengInfo.setText(info);
            mCopyButton.setVisibility(View.VISIBLE);
        } else {
            mUmengInfo.setText("获取设备信息失败");
            mCopyButton.setVisibility(View.GONE);
        }
    }

    /**
     * The host flag is written before the three services are recreated, so the rebuild runs with
     * the new setting in place.
     */
    private void switchHost(boolean release) {
        ApiConfig.setReleaseHost(release);
        ApiProvider.initService();
        MusicApi.createService();
        UserApiHolder.initService();
    }

    @OnClick({R.id.test_host})
    public void onTestHostClick() {
        // Tapping the host that is already active does nothing; otherwise the switch, logout and
        // finishing of all activities follow in that order.
        if (ApiConfig.isReleaseHost()) {
            switchHost(false);
            UserSession.logout();
            BaseApplication.sInstance.finishAllActivities();
        }
    }

    @OnClick({R.id.release_host})
    public void onReleaseHostClick() {
        if (!ApiConfig.isReleaseHost()) {
            switchHost(true);
            UserSession.logout();
            BaseApplication.sInstance.finishAllActivities();
        }
    }

    @OnClick({R.id.test_umeng_button})
    public void onUmengButtonClick() {
        // Without a clipboard service nothing is copied and no toast is shown.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", mUmengInfo.getText());
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showToast("复制到剪贴板");
        }
    }

    /**
     * Builds a JSON string with "mac" and "device_id" and returns null if any exception escapes.
     * org.json drops a key put with a null value, so the "mac" key is absent when no address was
     * read.
     */
    private String getDeviceInfo() {
        try {
            JSONObject json = new JSONObject();
            FileReader fstream = null;
            String mac = null;
            String imei = AppUtil.getImei();
            try {
                // Reads wlan0 first and falls back to eth0. If both are missing, mac stays null
                // and the device_id fallbacks apply.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException fe) {
                try {
                    fstream = new FileReader("/sys/class/net/eth0/address");
                } catch (FileNotFoundException fe2) {
                    fstream = null;
                }
            }
            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line of the interface address file is read.
                    mac = in.readLine();
                } catch (IOException e) {
                    // mac stays null
                } finally {
                    // Both readers are closed, each in its own try, so a failure closing one does
                    // not skip the other.
                    try {
                        fstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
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
            json.put("mac", mac);
            // Prefer the IMEI, then the MAC address, then the Android ID
            String deviceId = TextUtils.isEmpty(imei) ? mac : imei;
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = AppUtil.getAndroidId();
            }
            json.put("device_id", deviceId);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
