/*
 * Asks the user to turn app notifications on, at most once per recorded version string, and opens
 * the best-matching settings screen for the device maker. requestNotifyPermission does nothing
 * when notifications are enabled. Otherwise it reads a JSON CheckRecord from preferences on a
 * computation thread, updates it, and emits true only when a prompt is due. On the main thread, a
 * true value shows a dialog that cannot be cancelled; its positive button calls
 * openPermissionSettings. That method builds a maker-specific intent and falls back to the general
 * settings screen if the launch throws.
 */
package com.sina.weibocamera.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppUtil;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.common.view.dialog.CommonDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

public class NotifyPermissionHelper {

    public static void requestNotifyPermission(Activity activity) {
        boolean isEnable = NotificationHelper.stance.areNotificationsEnabled();
        if (!isEnable) {
            //推送是否关闭先静默检查本地，除非某些条件触发，再打开系统配置页核对
            Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
                String value = PreferenceUtil2.getString("key_need_check");
                CheckRecord record = new CheckRecord();
                // The first call with notifications off only seeds the record with count 1; no
                // dialog is shown yet.
                if (TextUtils.isEmpty(value)) {
                    record.version = "4.5.2";
                    record.count = 1;
                    record.hasCheck = false;
                    PreferenceUtil2.putString("key_need_check", JsonUtils.toJson(record));
                    emitter.onComplete();
                } else {
                    try {
                        CheckRecord cr = JsonUtils.fromJson(value, CheckRecord.class);
                        if ("4.5.2".equals(cr.version)) {
                            // Trace: the seeded count of 1 goes to 2 here, hasCheck becomes true,
                            // the record is saved and true is emitted, so the dialog appears on
                            // the second call. Any later call sees hasCheck and completes without
                            // a dialog.
                            if ((cr.hasCheck ||
                                    cr.count >= 2)) {
                                emitter.onComplete();
                            } else {
                                cr.count++;
                                cr.hasCheck = cr.count >= 2;
                                PreferenceUtil2.putString("key_need_check", JsonUtils.toJson(cr));
                                emitter.onNext(true);
                            }
                        } else {
                            record.version = "4.5.2";
                            record.count = 1;
                            record.hasCheck = false;
                            PreferenceUtil2.putString("key_need_check", JsonUtils.toJson(record));
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        record = new CheckRecord();
                        record.version = "4.5.2";
                        record.count = 1;
                        record.hasCheck = false;
                        PreferenceUtil2.putString("key_need_check", JsonUtils.toJson(record));
                        emitter.onComplete();
                    }
                }

            }, BackpressureStrategy.DROP)
                   .compose(SchedulerTransformers.computationToMain())
                   .subscribe(needCheck -> {
                          if (needCheck) {
                              SpannableStringBuilder builder = new SpannableStringBuilder();
                              builder.append(activity.getString(R.string.notify_tip));
                              // start marks where the tip text begins, so the spans below style
                              // only that text and leave notify_tip as it is.
                              int start = builder.length();
                              String tips;
                              // The manufacturer strings are compared case-sensitively, and only
                              // these four exact values get the alternate tip text.
                              if (Build.MANUFACTURER.equals("Huawei") ||
                                      Build.MANUFACTURER.equals("Xiaomi") ||
                                      Build.MANUFACTURER.equals("vivo") ||
                                      Build.MANUFACTURER.equals("OPPO")) {
                                  tips = activity.getString(R.string.notify_open_tip_other);
                              } else {
                                  tips = activity.getString(R.string.notify_open_tip);
                              }
                              builder.append(tips);
                              int end = builder.length();
                              // The second argument true makes 11 a size in dp.
                              builder.setSpan(new AbsoluteSizeSpan(11, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                              builder.setSpan(new ForegroundColorSpan(0xFFBBBBBB), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                              CommonDialog.builder(activity)
                                          .setCancelable(false)
                                          .setTitle(R.string.notify_tip_title)
                                          .setMessage(builder, Gravity.CENTER)
                                          .setNegativeButton(R.string.not_open, (dialog, which) -> dialog.dismiss())
                                          .setPositiveButton(R.string.go_open, (dialog, which) -> {
                                              dialog.dismiss();
                                              openPermissionSettings(activity);
                                          })
                                          .build()
                                          .show();
                          }
                      }
                       , throwable -> {
                       }
                   );
        }
    }


    /**
     * Switches on the exact Build.MANUFACTURER string. Each listed maker gets an intent aimed at
     * its own permission or notification screen, with this package name passed in an extra. Makers
     * that are not listed, and the named ones that fall through to default, open the system
     * app-details page for this package.
     */
    private static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent();
        // NEW_TASK is set on this first intent as well as on the fallback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (Build.MANUFACTURER) {
            case "Huawei":
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                                      "com.huawei.permissionmanager.ui.MainActivity"
                ));
                intent.putExtra("packageName", "com.sina.weibocamera");
                break;
            case "Meizu":
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", "com.sina.weibocamera");
                break;
            case "Xiaomi":
                // For this maker, the value of the ro.miui.ui.version.name property picks the
                // screen: V6/V7 and V8/V9 open different editor classes, compared
                // case-insensitively. Any other value, including an empty one, opens the
                // app-details page.
                String rom = AppUtil.getSystemProperty("ro.miui.ui.version.name");
                if ("V6".equalsIgnoreCase(rom) ||
                        "V7".equalsIgnoreCase(rom)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter",
                                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                    );
                    intent.putExtra("extra_pkgname", "com.sina.weibocamera");
                } else if ("V8".equalsIgnoreCase(rom) ||
                        "V9".equalsIgnoreCase(rom)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter",
                                        "com.miui.permcenter.permissions.PermissionsEditorActivity"
                    );
                    intent.putExtra("extra_pkgname", "com.sina.weibocamera");
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", "com.sina.weibocamera", null);
                    intent.setData(uri);
                }
                break;
            case "Letv":
                intent.putExtra("packageName", "com.sina.weibocamera");
                intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                                                      "com.letv.android.letvsafe.PermissionAndApps"
                ));
                break;
            case "LG":
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("packageName", "com.sina.weibocamera");
                intent.setComponent(new ComponentName("com.android.settings",
                                                      "com.android.settings.Settings$AccessLockSummaryActivity"
                ));
                break;
            case "OPPO":
                intent.putExtra("pkg_name", "com.sina.weibocamera");
                intent.putExtra("app_name", activity.getString(R.string.app_name));
                intent.putExtra("class_name", "com.welab.notificationdemo.MainActivity");
                intent.setComponent(new ComponentName("com.coloros.notificationmanager",
                                                      "com.coloros.notificationmanager.AppDetailPreferenceActivity"
                ));
                break;
            case "Sony":
                intent.putExtra("packageName", "com.sina.weibocamera");
                intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
                break;
            case "samsung":
            case "Smartisan":
            case "vivo":
            case "LENOVO":
            case "ZTE":
            case "YuLong":
            default:
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.sina.weibocamera", null);
                intent.setData(uri);
                break;
        }
        // A vendor component may not exist on the device. If startActivity throws, the code logs a
        // warning and opens the general Settings screen instead.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.logWarning("NotifyPermissionManager", "Don't support jumping permission page in the os:" + Build.MANUFACTURER);
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * The persisted JSON shape of the check state. The SerializedName keys fix the stored field
     * names, so renaming the Java fields does not break saved records. A record built without a
     * stored count starts at 1.
     */
    public static class CheckRecord {
        @SerializedName("version")
        String  version;
        @SerializedName("hasCheck")
        boolean hasCheck;
        @SerializedName("count")
        int     count = 1;
    }
}
