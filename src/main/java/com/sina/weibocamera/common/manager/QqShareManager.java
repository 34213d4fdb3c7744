/*
 * Wraps the Tencent SDK to share images and web pages to QQ and to publish to Qzone. A lazily
 * created, synchronized singleton holds one Tencent instance built with the application context.
 * Each share method packs its arguments into a Bundle under the SDK's keys and hands it to that
 * instance with the caller's IUiListener. ShareListener is a ready-made listener that shows a
 * toast for success, failure or cancel.
 */
package com.sina.weibocamera.common.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class QqShareManager {

    private static QqShareManager instance;

    private Tencent tencent;

    private QqShareManager() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.instance);
    }

    public synchronized static QqShareManager getInstance() {
        if (instance == null) {
            instance = new QqShareManager();
        }
        return instance;
    }

    public static boolean isQqInstalled() {
        boolean result = false;
        // Scans every installed package and returns true on the first match of either package
        // name; a null list yields false.
        List<PackageInfo> packageInfos = BaseApplication.instance.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pkgName = packageInfos.get(i).packageName;
                if ("com.tencent.mobileqq".equals(pkgName) || "com.tencent.tim".equals(pkgName)) {
                    return true;
                }
            }
        }
        return result;
    }

    public void openQq(Context context) {
        try {
            // Launches one fixed activity by explicit component, so it only works when that
            // package is installed; any failure to start it is ignored.
            ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.SplashActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // Needed because context may be a non-Activity context, which cannot start an activity
            // without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void shareImageToQq(Activity activity, String imagePath, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
        // imagePath goes in as a local file path under imageLocalUrl, and the SDK reports the
        // outcome through listener.
        tencent.shareToQQ(activity, params, listener);
    }

    public void shareWebToQq(Activity activity, String title, String description, String url, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        tencent.shareToQQ(activity, params, listener);
    }

    public void shareWebToQzone(Activity activity, String title, String description, String url, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        ArrayList<String> list = new ArrayList<>(1);
        list.add(imageUrl);
        // Qzone takes imageUrl as a list, unlike the single string used for QQ, so the one url is
        // wrapped in a one-element list.
        params.putStringArrayList("imageUrl", list);
        tencent.shareToQzone(activity, params, listener);
    }

    public void publishImageToQzone(Activity activity, String description, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", description);
        ArrayList<String> list = new ArrayList<>(1);
        list.add(imageUrl);
        params.putStringArrayList("imageUrl", list);
        tencent.publishToQzone(activity, params, listener);
    }

    public static class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            ToastUtils.showToast(R.string.share_success);
        }

        @Override
        public void onError(UiError e) {
            // Logs the SDK's error message before the failure toast.
            LogUtil2.logWarning("QQManager", "QQ/Qzone share error: " + e.errorMessage);
            ToastUtils.showToast(R.string.share_failed);
        }

        @Override
        public void onCancel() {
            ToastUtils.showToast(R.string.share_cancel);
        }
    }
}
